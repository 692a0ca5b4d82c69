/*
 * Shows archive items as a filterable list: the full list stays in m_all and the visible subset in
 * m_filtered, which getCount and getItem read. The Filter keeps items whose textKey value contains
 * the lowercased query, ignoring case. publishResults copies the matches into m_filtered and
 * refreshes the base adapter. notifyDataSetChanged reruns the last query, so changes to the full
 * list still pass through the filter.
 */
package ru.prinolix.vos.radio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveMainAdapter extends SimpleAdapter {

    private Filter m_Filter;
    /**
     * The caller's list itself, not a copy, so items added to it later are seen the next time the
     * filter runs.
     */
    private List<Map<String, ?>> m_all;
	/**
	 * A list separate from m_all, so clearing it in publishResults never empties the source.
	 */
	private List<Map<String, ?>> m_filtered;
    /**
     * Lowercased query of the last filtering run, or null before any query.
     */
    private CharSequence lastFil = null;
    // The first key of from is shown in the first view of to, spoken and filtered on.
    private String textKey;
    private int textView;

    public ArchiveMainAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

        m_all = (List<Map<String, ?>>)data;
        textKey = from[0];
        textView = to[0];
		m_filtered = new ArrayList<Map<String,?>>(data);
	}

	@Override
	public int getCount() {
		return m_filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return m_filtered.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The base class binds by position from the constructor's list, so the text, description
		// and tag are set again below from the filtered item at that position.
		View mView = super.getView(position, convertView, parent);

		if (mView != null) {

			HashMap<String, ?> item = (HashMap<String, ?>) getItem(position);
            mView.setContentDescription(this.clearPodcast((String)item.get(textKey)));

            TextView title=(TextView)mView.findViewById(textView);
            title.setText((String)item.get(textKey));
            mView.setTag(item.get("href"));
		}
		return mView;
	}

	private String clearPodcast(String input)
	{
		// Drops the fixed two-word prefix, each word followed by one or more whitespace
		// characters, only at the start; the shown title keeps it.
		return input.replaceFirst("^Подкаст-лента\\s{1,}программы\\s{1,}", "");
	}
	
	private void notifyBaseDataSetChanged()
	{
		super.notifyDataSetChanged();	
	}

    // Re-applies the last filter; the filter itself refreshes the base adapter.
    @Override
    public void notifyDataSetChanged() {
        getFilter().filter(lastFil);
    }
	
    @Override
    public Filter getFilter() {
        if (m_Filter == null)
            m_Filter = new Filter() {
                @SuppressWarnings("unchecked")
				@Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    if (constraint != null) {
                        // A query like News becomes news and matches text such as Daily NEWS.
                        constraint = constraint.toString().toLowerCase();
                    }

                    lastFil = constraint;
                    FilterResults result = new FilterResults();

                    // A null or empty query returns m_all itself, so every item shows.
                    if ((constraint == null) || (constraint.toString().length() <= 0))
                    {
                        result.values = m_all;
                        result.count = m_all.size();
                    }
                    else
                    {
                    	List<Map> founded=new ArrayList<Map>();
                        for (Map t: m_all)
                        {
                           // Every item needs a non-null value under textKey, or filtering throws.
                           if (((String)t.get(textKey) ).toLowerCase().contains(constraint) )
                            founded.add(t);
                        }

                        result.values = founded;
                        result.count = founded.size();
                    }

                    return result;
                }

                @SuppressWarnings("unchecked")
				@Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    m_filtered.clear();

                    for (Object o: (List<Object>)results.values) {
                        m_filtered.add((Map<java.lang.String, ?>) o);
                    }

                    notifyBaseDataSetChanged();
                }
            };

        return m_Filter;
    }

}
