/*
 * A checkbox preference whose title may wrap onto several lines instead of being cut to one; the
 * four constructors only pass their arguments on to the matching CheckBoxPreference constructors.
 */
package com.mivorio.dev230101.app279706;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

	public CustomCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckboxPreference(Context context) {
		super(context);
	}

	// lets the title wrap over several lines when the view is bound
	@Override
	public final void onBindViewHolder(
			PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		
		// The title is looked up after super has bound the row, and a layout without the standard
		// title id is left as it is.
		TextView titleView = (TextView) holder.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setSingleLine(false);
		}
	}
}
