/*
 * Shows a category's subcategories as fixed-width tiles with an icon and a name. The constructor
 * derives the tile width from the parent width and a per-category count resource, and getView
 * applies that width to each newly inflated tile. When a listener is given, tapping a tile reports
 * the subcategory and its position to it.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.adapter.CategoryAdapter.CategoryClickListener;

public class SubcategoryAdapter extends BaseAdapter {

	private final Category mCategory;

	private final Context mContext;
	private final CategoryClickListener mCategoryClickListener;
	private int mItemWidth;
	
	public SubcategoryAdapter(final Context pContext,
			final Category pCategory,
			final CategoryClickListener pCategoryClickListener, int parentWidth) {
		mContext = pContext;
		mCategory = pCategory;
		mCategoryClickListener = pCategoryClickListener;		
		// The dimen resource is read as a raw float, so a fractional count can be used. For
		// example, a parent 1080 wide and a value of 4.5 give tiles 240 wide, and the int cast
		// truncates any remainder.
		TypedValue outValue = new TypedValue();
		mContext.getResources().getValue(R.dimen.epg_subcategories_per_category, outValue, true);		
		mItemWidth = (int)(parentWidth / outValue.getFloat());
	}

	@Override
	public int getCount() {
		// Requires getChild() to return a non-null child list.
		return mCategory.getChild().getCategories().size();
	}

	@Override
	public Category getItem(final int position) {
		return mCategory.getChild().getCategories().get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final Category cat = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_subcategory, parent, false);
			// The width is set only on inflation; recycled tiles keep it, since it is the same for
			// every tile.
			convertView.getLayoutParams().width = mItemWidth;
		}

		// Finds the icon by drawable name in this app's package; getIdentifier gives 0 when the
		// name matches no drawable.
		final int resId = mContext.getResources().getIdentifier(cat.getIconResourceName(), "drawable", mContext.getPackageName());
		final ImageView imageView = ViewHolder.get(
				convertView, android.R.id.icon1);
		imageView.setImageResource(resId);

		final TextView textName = ViewHolder.get(
				convertView, android.R.id.text1);
		textName.setText(getItem(position).getName());
		
		// Without a listener no click handler is attached; with one, each bind replaces the
		// handler so the tap reports this tile's position.
		if (mCategoryClickListener != null) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					mCategoryClickListener.onCategoryClick(getItem(position),
							position, false);
				}
			});
		}

		return convertView;
	}

}
