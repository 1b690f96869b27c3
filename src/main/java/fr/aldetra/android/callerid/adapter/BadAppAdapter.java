/*
 * Shows the apps returned by ContactUtils.listOutgoingApps as a list, one row per entry, each
 * labelled with the entry's label. Tapping a row passes that entry's package name to the
 * BadAppListener given at construction. A null listener, or an exception thrown by the listener,
 * is only logged. Rows are recycled, and each row's TextView is cached in a BadAppHolder kept in
 * the view tag.
 */
package fr.aldetra.android.callerid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.info.AppEntry;

import java.util.List;

public class BadAppAdapter extends BaseAdapter {

	private Context context;

	private List<AppEntry> items;

	private BadAppListener listener;

	public BadAppAdapter(Context context, BadAppListener listener) {
		this.context = context;
		// The app list is loaded once here and never reloaded, so the row count stays fixed for
		// the adapter's life.
		this.items = ContactUtils.listOutgoingApps(this.context);
		this.listener = listener;
	}

	/**
	 * Exceptions from the listener are caught and logged by message, so a failing callback does
	 * not escape the click handler.
	 */
	private void onAppSelected(String appName) {
		try {
			if (listener != null) {
				listener.onAppSelected(appName);
			} else {
				ContactUtils.log("Bad app listener null");
			}
		} catch (Exception e) {
			ContactUtils.log(e.getMessage());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, which works because the list never changes after
		// construction.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		BadAppHolder holder;

		if (convertView == null) {
			holder = new BadAppHolder();

			convertView = inflater.inflate(R.layout.badapp_item, null);
			holder.appName = (TextView) convertView.findViewById(R.id.bai_app);
			convertView.setTag(holder);
		} else {
			holder = (BadAppHolder) convertView.getTag();
		}
		// the listener is set on every bind so a recycled row reports its current app
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appName = items.get(position).packageName;
				onAppSelected(appName);
			}
		});

		// set layout data
		holder.appName.setText(items.get(position).label);

		return convertView;
	}

	public interface BadAppListener {
		void onAppSelected(String appPackage);
	}

	/**
	 * Caches the label view so a recycled row does not repeat findViewById.
	 */
	static class BadAppHolder {
		protected TextView appName;
	}

}
