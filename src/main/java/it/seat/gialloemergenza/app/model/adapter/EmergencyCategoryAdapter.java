/*
 * Lists the branches of an emergency result, each row showing a name and an icon found by drawable
 * name at runtime. getView reuses a recycled row or inflates list_item_category, then fills it
 * from getItem. A null branch list yields an empty list.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.EmergencyCategory.EmergencyResult;
import it.seat.gialloemergenza.app.model.EmergencyCategory.EmergencyResult.EmergencyBranch;

public class EmergencyCategoryAdapter extends BaseAdapter {

	private EmergencyResult mEmergencyResult;

	private Context mContext;

	public EmergencyCategoryAdapter(final Context pContext,
			final EmergencyResult emergencyResult) {
		mContext = pContext;
		mEmergencyResult = emergencyResult;
	}	

	@Override
	public int getCount() {
		return mEmergencyResult.getBranches() == null ? 0 : mEmergencyResult
				.getBranches().size();
	}

	@Override
	public EmergencyBranch getItem(final int position) {
		return mEmergencyResult.getBranches().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_category, parent, false);
		}
		final TextView textName = ViewHolder.get(
				convertView, android.R.id.text1);
		final ImageView imageView = ViewHolder.get(
				convertView, android.R.id.icon1);

		final EmergencyBranch r = getItem(position);

		textName.setText(r.getName());
		// Looks up the drawable by its name in this app's package; Resources.getIdentifier returns
		// 0 when no such drawable exists.
		final int resId = mContext.getResources().getIdentifier(r.getResourceName(), "drawable", mContext.getPackageName());
		imageView.setImageResource(resId);		

		return convertView;
	}

}
