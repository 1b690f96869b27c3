/*
 * Lists contact groups from ContactUtils.queryGroups, or a filtered set after refresh, with each
 * row labelled "account_name : title" and given a colored icon. The icon color comes from a
 * GroupRow stored through CallerDao for the group id, and groups without a stored row show a gray
 * bullet. Tapping the title or the icon creates a GroupRow on the first tap, then cycles its
 * stored value with ColorCycler. One Cursor is shared by every method, and each method repositions
 * it before reading.
 */
package fr.aldetra.android.callerid.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.GroupRow;
import fr.aldetra.android.callerid.drawable.ColorCycler;

public class GroupAdapter extends BaseAdapter {

    private Context context;

    private Cursor cursor;

    private CallerDao store;

    public GroupAdapter(Context context) {
	this.context = context;
	this.cursor = ContactUtils.queryGroups(context);
	this.store = new CallerDao(context);
    }

    /**
     * The old cursor is closed before it is replaced. The query uses the context passed here, and
     * nothing notifies the list of the change.
     */
    public void refresh(Context context, String filter) {
	this.cursor.close();
	this.cursor = ContactUtils.queryGroupsFiltered(context, filter);
    }

    @Override
    public int getCount() {
	return this.cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
	this.cursor.moveToPosition(position);
	// This returns the shared cursor itself, so the result is valid only until the next move.
	return this.cursor;
    }

    @Override
    public long getItemId(int position) {
	this.cursor.moveToPosition(position);
	return this.cursor.getLong(this.cursor.getColumnIndex("_id"));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	this.cursor.moveToPosition(position);
	int groupId = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
	if (convertView == null) {
	    convertView = LayoutInflater.from(this.context).inflate(R.layout.group_item, null);
	    final GroupHolder holder = new GroupHolder();
	    // groupId is also reassigned at the end of every bind, and that field is what the click
	    // handlers read.
	    holder.groupId = groupId;
	    holder.title = (TextView) convertView.findViewById(R.id.GIName);
	    holder.title.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    GroupAdapter.this.cursor.moveToPosition(position);
		    // The tag holds the GroupRow found at bind time, or null for a group with no stored
		    // row.
		    GroupRow grow = (GroupRow) holder.icon.getTag();
		    if (grow == null) {
			grow = new GroupRow();
			// A new row starts the cycler at 5 and advances it once before saving.
			ColorCycler gcc = new ColorCycler(5);
			gcc.next();
			grow.hide = gcc.getValue();
			grow.idGroup = holder.groupId;
			GroupAdapter.this.store.saveGroup(grow);
			// The saved row is reloaded into the tag, so the next tap takes the update branch
			// below.
			holder.icon.setTag(GroupAdapter.this.store.findGroup(String.valueOf(holder.groupId)));
			holder.icon.setImageDrawable(GroupAdapter.this.context.getResources().getDrawable(gcc.getDrawableId()));
		    } else if (grow != null) {
			// Later taps advance from the stored value and persist it with updateGroup.
			ColorCycler gcc = new ColorCycler(grow.hide);
			gcc.next();
			grow.hide = gcc.getValue();
			GroupAdapter.this.store.updateGroup(grow);
			holder.icon.setImageDrawable(GroupAdapter.this.context.getResources().getDrawable(gcc.getDrawableId()));
		    }
		}
	    });
	    holder.icon = (ImageView) convertView.findViewById(R.id.GICB);
	    // Same handling as the title, so either view cycles the group.
	    holder.icon.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    GroupAdapter.this.cursor.moveToPosition(position);
		    GroupRow grow = (GroupRow) holder.icon.getTag();
		    if (grow == null) {
			grow = new GroupRow();
			ColorCycler gcc = new ColorCycler(5);
			gcc.next();
			grow.hide = gcc.getValue();
			grow.idGroup = holder.groupId;
			GroupAdapter.this.store.saveGroup(grow);
			holder.icon.setTag(GroupAdapter.this.store.findGroup(String.valueOf(holder.groupId)));
			holder.icon.setImageDrawable(GroupAdapter.this.context.getResources().getDrawable(gcc.getDrawableId()));
		    } else if (grow != null) {
			ColorCycler gcc = new ColorCycler(grow.hide);
			gcc.next();
			grow.hide = gcc.getValue();
			GroupAdapter.this.store.updateGroup(grow);
			holder.icon.setImageDrawable(GroupAdapter.this.context.getResources().getDrawable(gcc.getDrawableId()));
		    }
		}
	    });
	    convertView.setTag(holder);
	    // The tag is refreshed on every bind, so a recycled row works on the group it now shows.
	    holder.icon.setTag(this.store.findGroup(String.valueOf(groupId)));
	} else {
	    final GroupHolder holder = (GroupHolder) convertView.getTag();
	    holder.icon.setTag(this.store.findGroup(String.valueOf(groupId)));
	}
	final GroupHolder holder = (GroupHolder) convertView.getTag();
	holder.title.setText(this.cursor.getString(this.cursor.getColumnIndex("account_name")) + " : " + this.cursor.getString(this.cursor.getColumnIndex("title")));
	// findGroup always takes the id as a string, here read directly from the cursor column.
	if (this.store.findGroup(this.cursor.getString(this.cursor.getColumnIndex("_id"))) != null) {
	    ColorCycler gcc = new ColorCycler(this.store.findGroup(String.valueOf(groupId)).hide);
	    holder.icon.setImageDrawable(this.context.getResources().getDrawable(gcc.getDrawableId()));
	} else {
	    holder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.gray_bullet));
	}
	holder.groupId = groupId;
	// Odd positions get the alternate background and even positions stay transparent.
	convertView.setBackgroundColor((position & 1) == 1 ? this.context.getResources().getColor(R.color.LISTBACKGROUNDALT) : Color.TRANSPARENT);
	return convertView;
    }

    static class GroupHolder {
	protected TextView title;
	protected ImageView icon;
	protected int groupId;
    }

}
