/*
 * Lists the results of a listing response as rows with name, address, distance and a call button.
 * getView fills the row through the static contactToView, which can be used without an adapter
 * instance. It then attaches a handler that passes the tapped result to the call listener. A null
 * result list gives an empty list, and in that case getItem returns null.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.ListingPG;
import it.seat.gialloemergenza.app.model.ListingPG.Result;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.utils.Strings;

public class EmergencyListAdapter extends CallableBaseAdapter {

	private ListingPG mListingPGResponse;

	private Context mContext;

	public EmergencyListAdapter(final BaseActionActivity pContext,
			final ListingPG response) {
		super(pContext);
		mContext = pContext;
		mListingPGResponse = response;
	}

	@Override
	public int getCount() {
		return mListingPGResponse.results == null ? 0 : mListingPGResponse.results
				.size();
	}

	@Override
	public Result getItem(final int position) {
		return mListingPGResponse.results == null ? null : mListingPGResponse.results
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final Result r = getItem(position);

		// contactToView inflates list_item_emergency only when no row is recycled, then overwrites
		// every field and the call button visibility, so recycled rows carry no stale values.
		final View view = contactToView(mContext, convertView, parent, r);
		
		//pulsanti
		final ImageButton callButton = ViewHolder.get(
				view, R.id.callButton);
		// A new handler is set on each bind, so the tap uses this row's current position.
		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mCallButtonClickListener.onCallButtonClick(getItem(position));
			}
		});

		return view;
	}
	
	public static View contactToView(Context mContext, View convertView, ViewGroup parent, ContactPG r){
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_emergency, parent, false);
		}
		final TextView textName = ViewHolder.get(
				convertView, R.id.textTitle);
		final TextView textAddress = ViewHolder.get(
				convertView, R.id.textAddress);
		final TextView textDistance = ViewHolder.get(
				convertView, R.id.textDistance);

		textName.setText(r.getName());
		textAddress.setText(r.getAddress());
		textDistance.setText(Strings.metersToNiceDistance(r
				.getDistance()));
		// A contact with no phones cannot be called, so the button is removed from the layout. A
		// recycled row shows it again for a contact with phones.
		if (r.getPhones() == null
				|| r.getPhones().size() == 0) {
			ViewHolder.get(convertView, R.id.callButton).setVisibility(
					View.GONE);
		} else {
			ViewHolder.get(convertView, R.id.callButton).setVisibility(
					View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void setCallButtonClickListener(
			final CallButtonClickListener callButtonClickListener) {
		// Replaces the listener the call handlers use; they read the field at click time, so rows
		// already on screen use the new listener too.
		mCallButtonClickListener = callButtonClickListener;
	}

	public ListingPG getResponse() {
		return mListingPGResponse;
	}

}
