/*
 * Shows a list of NumberRow entries, each with its number, the photo of the contact that
 * ContactUtils.lookupContact finds for that number, and an icon chosen by ColorCycler from the
 * row's hide value. Tapping the number or the icon advances hide to the cycler's next value, saves
 * the row through CallerDao.updateNumber and redraws the icon. The list is the same one handed to
 * ArrayAdapter, so a change made through either is seen by both.
 */
package fr.aldetra.android.callerid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.callerid.drawable.ColorCycler;

import java.util.List;

public class NumberAdapter extends ArrayAdapter<NumberRow> {

	private final Context context;

	/**
	 * This is the same list given to super, and holder.position indexes into it.
	 */
	private final List<NumberRow> numbers;

	private CallerDao store;

	private Drawable placeholder;

	public NumberAdapter(Context context, List<NumberRow> numbers) {
		super(context, R.layout.number_item, numbers);
		this.numbers = numbers;
		this.context = context;
		store = new CallerDao(context);
	}

	static class NumberHolder {
		protected TextView nameView;
		protected ImageView iconView;
		protected QuickContactBadge photoBadge;
		/**
		 * Updated on every bind, so the handlers, which are created once per inflated row, use the
		 * row currently shown.
		 */
		protected int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.number_item, null);
			final NumberHolder holder = new NumberHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.NITVNumber);
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tag and numbers.get(holder.position) are the same object, since both
					// come from the list at the bound position; changing num.hide therefore
					// changes the row that is then saved.
					NumberRow num = (NumberRow) holder.iconView.getTag();

					ColorCycler ncc = new ColorCycler(numbers.get(holder.position).hide);
					ncc.next();
					num.hide = ncc.getValue();

					// Saves the modified row so the new value persists.
					store.updateNumber(numbers.get(holder.position));

					holder.iconView.setImageDrawable(NumberAdapter.this.context.getResources().getDrawable(ncc.getDrawableId()));

				}
			});

			holder.photoBadge = (QuickContactBadge) convertView.findViewById(R.id.NIQCB);

			holder.iconView = (ImageView) convertView.findViewById(R.id.NICB);
			// This repeats the number handler, so either view cycles the same row.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					NumberRow num = (NumberRow) holder.iconView.getTag();

					ColorCycler ncc = new ColorCycler(numbers.get(holder.position).hide);
					ncc.next();
					num.hide = ncc.getValue();

					store.updateNumber(numbers.get(holder.position));

					holder.iconView.setImageDrawable(NumberAdapter.this.context.getResources().getDrawable(ncc.getDrawableId()));

				}
			});

			convertView.setTag(holder);
			// The tag is refreshed on every bind, here and in the else branch, so a recycled row
			// updates its current entry.
			holder.iconView.setTag(numbers.get(position));
		} else {
			final NumberHolder holder = (NumberHolder) convertView.getTag();
			holder.iconView.setTag(numbers.get(position));
		}

		final NumberHolder holder = (NumberHolder) convertView.getTag();

		holder.photoBadge.setImageDrawable(placeholder);

		// For a number with a photo, lookupContact is called twice: once to test photoId and again
		// to get the id, which is parsed as a long for openContactPhoto.
		if (ContactUtils.lookupContact(context, numbers.get(position).number).photoId != null) {
			holder.photoBadge.setDrawingCacheEnabled(true);
			holder.photoBadge.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

			Bitmap bmp = BitmapFactory.decodeStream(ContactUtils.openContactPhoto(context, Long.parseLong(ContactUtils.lookupContact(context, numbers.get(position).number).id)));

			holder.photoBadge.setImageBitmap(bmp);
		} else {
			holder.photoBadge.setDrawingCacheEnabled(true);
			holder.photoBadge.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
			holder.photoBadge.setImageDrawable(placeholder);
		}

		holder.nameView.setText(numbers.get(position).number);

		// The icon is drawn from the stored hide value without advancing, so it matches what the
		// handlers last saved.
		final ColorCycler ncc = new ColorCycler(numbers.get(position).hide);
		holder.iconView.setDrawingCacheEnabled(true);
		holder.iconView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		holder.iconView.setImageDrawable(context.getResources().getDrawable(ncc.getDrawableId()));

		holder.position = position;
		// Odd positions get the alternate background and even positions stay transparent.
		convertView.setBackgroundColor((position & 1) == 1 ? this.context.getResources().getColor(R.color.LISTBACKGROUNDALT) : Color.TRANSPARENT);

		return convertView;
	}

}
