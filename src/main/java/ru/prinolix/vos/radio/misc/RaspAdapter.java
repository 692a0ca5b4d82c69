/*
 * Lists schedule items for display, keeping the full list in all and the visible subset in
 * filtered. Every data change reruns the filter with the last filter text. Its results are copied
 * into filtered on the UI thread, and only then are the views refreshed, with accessibility events
 * locked if the delegate is an AccessibilityAssistant. getCount and getItem both read filtered, so
 * positions refer to the filtered list.
 */
package ru.prinolix.vos.radio.misc;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import ru.prinolix.vos.radio.R;

public class RaspAdapter extends ArrayAdapter<RaspReaderItem> {

    /**
     * Set on every row view; when it is an AccessibilityAssistant, it is also locked during
     * refreshes.
     */
    private View.AccessibilityDelegate accessibilityHelper;

    private Filter mfilter;

    private ArrayList<RaspReaderItem> all = new ArrayList<>();
    private ArrayList<RaspReaderItem> filtered = new ArrayList<>();

    /**
     * Lower-cased text of the last filter run, which each notifyDataSetChanged reapplies; null
     * means no filtering.
     */
    private CharSequence lastFilter;

    public RaspAdapter(@NonNull Context context) {

        super(context, R.layout.list_item);
    }

    @Override
    public void add(@Nullable RaspReaderItem object) {
        // Appends to all without notifying, so the item appears only after the next
        // notifyDataSetChanged or filter call.
        all.add(object);
    }

    @Override
    public void addAll(@NonNull Collection<? extends RaspReaderItem> collection) {
        // Replaces the contents. clear also empties filtered before the new items are added. all
        // is replaced, not changed, so a filter still running on its worker thread keeps its list.
        clear();
        all = new ArrayList<>(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public void clear() {
        // The visible rows empty at once; the filter run started by notifyDataSetChanged then
        // publishes from the new empty list.
        all = new ArrayList<>();
        filtered.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RaspReaderItem elm = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item, null);
        }

        // Screen readers announce the pronounced time and name instead of the visible text.
        convertView.setContentDescription(elm.getsPronounce());

        SpannableString st = new SpannableString(elm.getsTime() + " " + elm.getsText());
        // sTime comes from the HH:mm format and has five characters, so the bold span from 0 to 6
        // covers the time and the following space; for "09:30 Новости" it bolds "09:30 ".
        st.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) convertView.findViewById(R.id.item_text)).setText(st);

        if (accessibilityHelper != null) {
            convertView.setAccessibilityDelegate(accessibilityHelper);
        }

        return convertView;
    }

    public RaspAdapter setAccessibilityHelper(View.AccessibilityDelegate accessibilityHelper) {
        this.accessibilityHelper = accessibilityHelper;
        return this;
    }

    private void notifyBaseDataSetChanged() {
        if (accessibilityHelper != null && accessibilityHelper instanceof AccessibilityAssistant) {
            //Отключение событий доступности
            ((AccessibilityAssistant) accessibilityHelper).lockEvents();
            super.notifyDataSetChanged();

            ((AccessibilityAssistant) accessibilityHelper).unlockEvents();
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Every change reruns the filter with the last text. The results arrive asynchronously,
        // and publishResults then notifies through notifyBaseDataSetChanged.
        getFilter().filter(lastFilter);
    }

    @Nullable
    @Override
    public RaspReaderItem getItem(int position) {
        return filtered.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (mfilter == null) {
            mfilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    if (constraint != null) {
                        constraint = constraint.toString().toLowerCase();
                    }
                    // Stored here so the next notifyDataSetChanged, which passes lastFilter,
                    // repeats this search.
                    lastFilter = constraint;
                    FilterResults result = new FilterResults();
                    // A null or empty text selects all items. Otherwise an item matches when its
                    // lower-cased name contains the text, so "нов" matches "Новости".
                    if (!(constraint == null || constraint.toString().length() <= 0)) {
                        ArrayList<RaspReaderItem> founded = new ArrayList<>();
                        for (RaspReaderItem t : all) {
                            if (t.getsText().toLowerCase().contains(constraint)) {
                                founded.add(t);
                            }
                        }

                        result.values = founded;
                        result.count = founded.size();
                    } else {
                        result.values = all;
                        result.count = all.size();
                    }
                    return result;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Copies the results into the existing filtered list on the UI thread; when no
                    // text was given the results are all itself, and copying keeps filtered a
                    // separate list.
                    filtered.clear();
                    for (Object o : (ArrayList<RaspReaderItem>) results.values) {
                        filtered.add((RaspReaderItem) o);
                    }
                    notifyBaseDataSetChanged();
                }
            };
        }
        return mfilter;
    }
}
