/*
 * Shows help entries as title and description pairs, read from two string-array resources and
 * matched by index. The count comes from the titles array, so the descriptions array must be at
 * least as long or binding a row throws ArrayIndexOutOfBoundsException. Rows are recycled through
 * a HelpHolder kept in the view tag.
 */
package fr.aldetra.android.callerid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.aldetra.android.callerid.R;

public class HelpAdapter extends BaseAdapter {

    private Context context;

    private String[] titles;

    private String[] descriptions;

    public HelpAdapter(Context context) {
	this.context = context;
	this.titles = context.getResources().getStringArray(R.array.HELP_TITLE);
	this.descriptions = context.getResources().getStringArray(R.array.HELP_DESC);
    }

    @Override
    public int getCount() {
	return this.titles.length;
    }

    @Override
    public Object getItem(int position) {
	return this.titles[position];
    }

    @Override
    public long getItemId(int position) {
	// Positions serve as ids, since the resource arrays are fixed once loaded.
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	LayoutInflater inflater = LayoutInflater.from(this.context);
	HelpHolder holder;
	if (convertView == null) {
	    holder = new HelpHolder();
	    convertView = inflater.inflate(R.layout.help_item, null);
	    holder.titleView = (TextView) convertView.findViewById(R.id.HITVTitle);
	    holder.descriptionView = (TextView) convertView.findViewById(R.id.HITVDesc);
	    convertView.setTag(holder);
	} else {
	    holder = (HelpHolder) convertView.getTag();
	}
	holder.titleView.setText(this.titles[position]);
	holder.descriptionView.setText(this.descriptions[position]);
	return convertView;
    }

    /**
     * Caches both text views so a recycled row skips the lookups.
     */
    static class HelpHolder {
	protected TextView titleView;
	protected TextView descriptionView;
    }

}
