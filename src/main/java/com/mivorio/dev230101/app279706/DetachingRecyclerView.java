/*
 * A RecyclerView that sets its adapter to null each time it is detached from the window, so after
 * a reattach it shows nothing until an adapter is set again.
 */
package com.mivorio.dev230101.app279706;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that drops its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true also removes and recycles the views currently shown.
        swapAdapter(null, true);
    }
}
