package com.mivorio.dev230101.app279706;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Similar to a GridLayoutManager, but it automatically chooses the number of columns.
 * The view width is divided by a target column width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * A weak reference keeps the manager from holding a detached RecyclerView alive. It is null
     * while detached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    /**
     * Tracks the last count passed to setSpanCount.
     */
    protected int spanCount;

    /**
     * The count given to the constructor. Recomputes start from it, never from the last result,
     * so the count follows the width and never goes below this base.
     */
    protected final int baseSpanCount;

    public ColumnGridLayoutManager(Context context, int baseSpanCount) {
        super(context, baseSpanCount);
        this.baseSpanCount = baseSpanCount;
    }

    protected final int computeSpanCount(int baseSpanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return baseSpanCount;
        }

        int width = recyclerView.getWidth(); 
        // The width is 0 before the first layout. The listener recomputes once the view is laid
        // out.
        if (width == 0) {
            // width isn't known yet
            // add a listener so we can get the width later, but for now just return something
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return baseSpanCount;
        } else {
	        Context context = recyclerView.getContext();
	        if (ScreenUtils.hasTargetGridWidth(context)) {
		        // aim for a column width close to the target, never using fewer columns than the base span count
		        int expectedTargetWidth = ScreenUtils.getTargetGridWidth(context) / baseSpanCount;
		
		        // Tries base to base+8 columns and keeps the count whose column width is closest
		        // to the target, stopping once the difference rises. For example, width 1080,
		        // target grid width 600 and base 2 give a target of 300: 2→540, 3→360, 4→270,
		        // 5→216 (getting worse), so the result is 4.
		        int lowest_difference = Integer.MAX_VALUE;
		        int best_span_count = baseSpanCount;
		        int last_difference = Integer.MAX_VALUE;
		        for (int i = 0; i < 9; i++) {
		            int span_count = baseSpanCount + i;
		            int actual_column_width = (width / span_count);
		            int this_difference = (Math.abs(actual_column_width - expectedTargetWidth));
		            if (this_difference < lowest_difference) {
		                lowest_difference = this_difference;
		                best_span_count = span_count;
		            } else if (this_difference > last_difference) {
		                // getting worse than before now
		                // so we can stop searching
		                break;
		            }
		            last_difference = this_difference;
		        }
		        return best_span_count;
	        } else {
	        	return baseSpanCount;
	        }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Remember the new view and size the columns for it.
        recyclerViewRef = new WeakReference<RecyclerView>(view);

        setSpanCount(computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Before API 16 only removeGlobalOnLayoutListener exists. The listener removes itself
            // so it runs once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(baseSpanCount));
        }
    }
}
