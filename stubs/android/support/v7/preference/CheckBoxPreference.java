package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's checkbox preference, with the bind step under the short name
 * that the app's code overrides. It hands on to the framework's CheckBoxPreference, which keeps
 * the title and checked state and binds them to a row.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * Binds the title and the checked state into the holder's row.
     */
    public void a(f holder) {
        onBindView(holder.itemView);
    }
}
