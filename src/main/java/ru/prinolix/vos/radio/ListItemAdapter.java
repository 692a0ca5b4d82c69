/*
 * Binds rows whose spoken description comes from timeSpeech and whose title joins time and name,
 * with the start in bold. An optional accessibility delegate is attached to every bound row.
 * Refreshes are wrapped in lockEvents and unlockEvents when that delegate is an
 * AccessibilityAssistant.
 */
package ru.prinolix.vos.radio;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.prinolix.vos.radio.misc.AccessibilityAssistant;

public class ListItemAdapter extends SimpleAdapter {

    private View.AccessibilityDelegate accessibilityHelper;

	public ListItemAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource, String[] from,
                           int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mView = super.getView(position, convertView, parent);

		if (mView != null) {

			@SuppressWarnings("unchecked")
			HashMap<String, ?> item = (HashMap<String, ?>) getItem(position);
			mView.setContentDescription((String)item.get("timeSpeech"));

			SpannableString st=new SpannableString(item.get("time") + " " + item.get("name"));
			// Bolds the first six characters: for time 10:00 that is the time and the space after
			// it; setSpan throws if the text is shorter than six.
			st.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView title=(TextView)mView.findViewById(R.id.item_text);
			title.setText(st);

            // Applied on each bind, so recycled views pick it up too.
            if(this.accessibilityHelper!=null)
                mView.setAccessibilityDelegate(this.accessibilityHelper);
		}
		return mView;
	}

    /**
     * Returns this for chaining; only views bound afterwards get the new delegate.
     */
    public ListItemAdapter setAccessibilityHelper(View.AccessibilityDelegate accessibilityHelper)
    {
        this.accessibilityHelper = accessibilityHelper;
        return this;
    }

    @Override
    public void notifyDataSetChanged() {

        if(this.accessibilityHelper!=null && this.accessibilityHelper instanceof AccessibilityAssistant)
        {
            ((AccessibilityAssistant)this.accessibilityHelper).lockEvents();
            super.notifyDataSetChanged();
            ((AccessibilityAssistant)this.accessibilityHelper).unlockEvents();
        }
        else
            super.notifyDataSetChanged();

    }
}
