/*
 * Robolectric tests of three view classes on a w1080dp screen: the column grid layout manager, a
 * RecyclerView that drops its adapter when detached, and a checkbox preference whose bound title
 * is made to wrap. Each test attaches views to a plain Activity and idles the main looper so that
 * posted layout work runs before the assertions.
 */
package com.mivorio.dev230101.app279706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp")
public class ControlsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theGridPicksItsColumnsOnceTheWidthIsKnown() {
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
        DetachingRecyclerView list = showList();
        list.setLayoutManager(grid);
        // Before the first layout pass the grid keeps the span count it was built with.
        assertEquals(2, grid.getSpanCount());
        // Runs the pending layout, which measures the list at the screen's width.
        shadowOf(Looper.getMainLooper()).idle();
        // 600dp over 2 columns aims at 300px: 1080px / 4 = 270px is the closest
        assertEquals(4, grid.getSpanCount());

        // attached again, as on returning to the screen, the same width keeps the same columns
        ((ViewGroup) list.getParent()).removeView(list);
        // Attaching the same list again starts a fresh layout pass at an unchanged width.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getSpanCount());
    }

    @Test
    public void theListDropsItsAdapterWhenDetached() {
        DetachingRecyclerView list = showList();
        // The list must be attached and laid out first, so that removing it really detaches it.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) list.getParent()).removeView(list);
        // removeView detaches the list at once, so no idle is needed before this check.
        assertNull(list.getAdapter());
    }

    @Test
    public void theCheckboxTitleWrapsWhenBound() {
        CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("A title long enough to wrap");
        preference.setChecked(true);
        // Builds a row holding only the title and checkbox ids that binding looks up.
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(android.R.id.title);
        // Starts single-line, so the test can see binding turn wrapping on.
        title.setSingleLine(true);
        row.addView(title);
        CheckBox checkbox = new CheckBox(activity);
        checkbox.setId(android.R.id.checkbox);
        row.addView(checkbox);

        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        assertEquals("A title long enough to wrap", title.getText().toString());
        assertTrue(checkbox.isChecked());
        assertFalse(title.isSingleLine());

        // With no title view in the row, binding must still update the checkbox rather than fail.
        row.removeView(title);
        preference.setChecked(false);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        assertFalse(checkbox.isChecked());
    }

    private DetachingRecyclerView showList() {
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        // An adapter with no items: the tests need an adapter to drop, and with zero items
        // onCreateViewHolder is never called.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        activity.setContentView(list);
        return list;
    }
}
