/*
 * Shows the contacts of a category search result as list rows of five view types. getView asks
 * getItemViewType for the row type. It then fills the row through the static contactTypeToView,
 * which can be used without an adapter instance, and wires the call button of keyword rows to the
 * call listener. The type choice reads shared state: mFirstNotAvailableFound, which setData
 * resets, and mRanking, which setRanking sets. Header-style rows appear only for group categories
 * on ranking 0 and page 0. Tapping a likes label toggles a tooltip through LikesClickListener.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.SearchCategory.Content.Contact;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.utils.Strings;

public class CategoryResultAdapter extends CallableBaseAdapter {

	/**
	 * Types 0 to 2 are keyword rows and types 3 to 4 are listing rows; contactTypeToView relies on
	 * this order when it compares viewType with VIEW_TYPE_CONTACT_FIRST_LISTING.
	 */
	public static final int VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE = 0;	
	private static final int VIEW_TYPE_CONTACT_KEYWORD_FIRST_STANDBY = 1;
	public static final int VIEW_TYPE_CONTACT_KEYWORD_STANDBY = 2;
	private static final int VIEW_TYPE_CONTACT_FIRST_LISTING = 3;
	public static final int VIEW_TYPE_CONTACT_LISTING = 4;
	/**
	 * Returned by getViewTypeCount, so it must stay one above the highest type value, as Android
	 * list views require types from 0 to count minus 1.
	 */
	private static final int VIEW_TYPE_COUNT = 5;

	private SearchCategory mSearchCategory;

	private final Category mCategory;
	
	/**
	 * Position of the first unavailable keyword contact as classified by getItemViewType, or -1
	 * after setData.
	 */
	private int mFirstNotAvailableFound;
	/**
	 * Header-style rows are only chosen while this is 0.
	 */
	private int mRanking = 0;
	
	private Context mContext;
	
	private ToolTipRelativeLayout mTooltipframelayout;
	
	public CategoryResultAdapter(final BaseActionActivity pContext,
			final Category category, final SearchCategory pSearchCategory, final ToolTipRelativeLayout toolTipRelativeLayout) {
		super(pContext);
		mContext = pContext;
		mCategory = category;
		mTooltipframelayout = toolTipRelativeLayout;
		mCallButtonClickListener.setFromListato(true);
		setData(pSearchCategory);
	}

	public void setData(final SearchCategory searchCategory) {

		mSearchCategory = searchCategory;
		// Cleared so the first-standby header is worked out afresh for the new data.
		mFirstNotAvailableFound = -1;

		this.notifyDataSetChanged();

	}
	
	public SearchCategory getSearchCategory(){
		return mSearchCategory;
	}

	@Override
	public int getCount() {
		return mSearchCategory != null && mSearchCategory.content != null
				&& mSearchCategory.content.contacts != null ? mSearchCategory.content.contacts
				.size() : 0;
	}

	@Override
	public Contact getItem(final int position) {
		return mSearchCategory.content.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int position) {
		final Contact item = getItem(position);
		int result;
		// Example for a group category, ranking 0 and page 0, with contacts [available keyword,
		// unavailable keyword, unavailable keyword, listing]: position 0 gives KEYWORD_AVAILABLE;
		// position 1 follows an available contact, so it gives KEYWORD_FIRST_STANDBY and is
		// recorded; position 2 gives KEYWORD_STANDBY; position 3 follows a keyword contact, so it
		// gives FIRST_LISTING.
		if (item.isProntoIntervento()) {
			if (item.isAvailable()) {
				result = VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE;
			} else if (mCategory.isGroup()
					&& mRanking == 0
					&& mSearchCategory.content.response.numPagina == 0
					&& (mFirstNotAvailableFound == position
							|| position == 0
							|| (position > 0 && getItem(position - 1)
									.isAvailable()))) {
				// Recorded so that a later call for the same position still returns the header
				// type.
				mFirstNotAvailableFound = position;
				result = VIEW_TYPE_CONTACT_KEYWORD_FIRST_STANDBY;
			} else {
				result = VIEW_TYPE_CONTACT_KEYWORD_STANDBY;
			}
		} else {
			// A listing contact gets the header type when it is the first row or follows a keyword
			// contact; on other pages or rankings every listing row is plain.
			result = mCategory.isGroup()
					&& mRanking == 0
					&& mSearchCategory.content.response.numPagina == 0
					&& (position == 0 || (position > 0 && getItem(position - 1).isProntoIntervento())) ? VIEW_TYPE_CONTACT_FIRST_LISTING
					: VIEW_TYPE_CONTACT_LISTING;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final Contact c = getItem(position);
		final int viewType = getItemViewType(position);
		final View view = contactTypeToView(mContext, viewType, convertView, parent, c, mCategory, mTooltipframelayout);
		final ImageButton callButton = ViewHolder.get(
				view, R.id.callButton);
		// Listing rows get no call handler, because their button is inflated invisible in
		// contactTypeToView.
		if (viewType != VIEW_TYPE_CONTACT_FIRST_LISTING
				&& viewType != VIEW_TYPE_CONTACT_LISTING) {
			callButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The contact is fetched again by position at click time, so the tap uses the
					// data held at that moment.
					mCallButtonClickListener.onCallButtonClick(getItem(position));
				}
			});
		}
	
		return view;
	}
	
	@SuppressWarnings("deprecation")
	public static View contactTypeToView(Context mContext, int viewType, View convertView,
			ViewGroup parent, ContactPG c, Category mCategory, ToolTipRelativeLayout tooltipframelayout){
		View view;
		// A new row is inflated only when no view is recycled, and a recycled view is taken to
		// match viewType because the list recycles per view type. This is why the per-type
		// visibility settings below are made only once per row view.
		if (convertView == null) {
			switch (viewType) {
			case VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_contact_available, parent, false);
				break;
			case VIEW_TYPE_CONTACT_KEYWORD_FIRST_STANDBY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_contact_standby, parent, false);
				// Only the first standby row shows the unavailable label, which makes it a section
				// header.
				convertView.findViewById(R.id.labelUnavailable).setVisibility(
						View.VISIBLE);
				break;
			case VIEW_TYPE_CONTACT_KEYWORD_STANDBY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_contact_standby, parent, false);
				break;
			case VIEW_TYPE_CONTACT_FIRST_LISTING:
				// The first listing row reuses the standby layout as a header, with the label text
				// replaced by contacts_unavailable_free and the keyword-only widgets hidden.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_contact_standby, parent, false);
				((TextView) ViewHolder.get(convertView,
						R.id.labelUnavailable))
						.setText(R.string.contacts_unavailable_free);
				convertView.findViewById(R.id.callButton).setVisibility(
						View.INVISIBLE);
				convertView.findViewById(R.id.labelUnavailable).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.imageAvailability).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.textLikes).setVisibility(
						View.GONE);
				break;
			default:
				// Plain listing rows hide the label as well, leaving just the contact fields.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_contact_standby, parent, false);
				convertView.findViewById(R.id.callButton).setVisibility(
						View.INVISIBLE);
				convertView.findViewById(R.id.labelUnavailable).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.imageAvailability).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.textLikes).setVisibility(
						View.GONE);	
				break;
			}
		}
		view = convertView;
		// Values 3 and 4 match no case here and go straight to the shared fields below.
		switch (viewType) {
		case VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE:
			final TextView textETA = ViewHolder.get(
					view, R.id.textETA);
			// Only available rows have an ETA, and the missing break lets them also run the
			// keyword steps.
			textETA.setText(Strings
					.minutesToNiceTime(c.getETA()));
			// No break;
		case VIEW_TYPE_CONTACT_KEYWORD_FIRST_STANDBY:
		case VIEW_TYPE_CONTACT_KEYWORD_STANDBY:
			// The availability image is hidden for contacts of keyword type and shown for every
			// other type.
			ViewHolder.get(view, R.id.imageAvailability)
					.setVisibility(
							c.getType()
									.equals(Contact.TYPE_CONTACT_KEYWORD) ? View.GONE
									: View.VISIBLE);
			final TextView textLikes = ViewHolder.get(view,
					R.id.textLikes);
			// The likes label is shown and clickable only with at least one like; its text is set
			// either way.
			if (c.getLikes() > 0) {
				textLikes.setVisibility(View.VISIBLE);
				textLikes.setOnClickListener(new LikesClickListener(tooltipframelayout, c));
			} else {
				textLikes.setVisibility(View.GONE);
			}
			textLikes.setText(mContext.getString(
					R.string.contact_likes, c.getLikes()));
			break;
		}
		// Listing rows show the detail button for every contact type except the free one.
		if (viewType >= VIEW_TYPE_CONTACT_FIRST_LISTING) {
			ViewHolder.get(view, R.id.detailButton)
					.setVisibility(
							!c.getType()
									.equals(Contact.TYPE_CONTACT_FREE) ? View.VISIBLE
									: View.GONE);
		}
		final TextView textDistance = ViewHolder.get(view,
				R.id.textDistance);
		textDistance.setText(Strings.metersToNiceDistance(c
				.getDistance()));
		final TextView textTitle = ViewHolder.get(view,
				R.id.textTitle);
		textTitle.setText(c.getName());
		
		final TextView textInsegna = ViewHolder.get(view,
				R.id.textInsegna);
		// Casts to Contact, so callers must pass a Contact here; a null insegna hides the field.
		textInsegna.setVisibility(((Contact) c).getInsegna() == null ? View.GONE : View.VISIBLE);
		textInsegna.setText((((Contact) c).getInsegna()));
		
		final TextView textAddress = ViewHolder.get(view,
				R.id.textAddress);
		textAddress.setText(c.getAddress());
		final TextView textCategory = ViewHolder.get(view,
				R.id.textCategory);
		textCategory.setText(Html.fromHtml(mContext.getString(
				R.string.contact_category, c.getCategory())));		
		
		// With a null or empty phone list there is nothing to call, so the button is removed from
		// the layout. A recycled keyword row shows it again for a contact with phones.
		if (c.getPhones() == null
				|| c.getPhones().size() == 0) {
			ViewHolder.get(view, R.id.callButton).setVisibility(
					View.GONE);
		} else if (viewType < VIEW_TYPE_CONTACT_FIRST_LISTING) {
			// Listing rows with phones are left alone here and keep the invisible button set at
			// inflation.
			ViewHolder.get(view, R.id.callButton).setVisibility(
					View.VISIBLE);
		}
		
		return view;
	}

	public void setRanking(final int ranking) {
		mRanking = ranking;
	}

	public int getRanking() {
		return mRanking;
	}
	
	/**
	 * Toggles a tooltip with the contact's like count on the shared tooltip layout.
	 */
	public static class LikesClickListener implements OnClickListener {

		private ToolTipRelativeLayout mToolTipRelativeLayout;
		private ContactPG mContact;

		public LikesClickListener(ToolTipRelativeLayout toolTipRelativeLayout, ContactPG contact) {
			mToolTipRelativeLayout = toolTipRelativeLayout;
			mContact = contact;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Any child means a tooltip is open, possibly one from another row, so the tap closes
			// it instead of opening a new one.
			if (mToolTipRelativeLayout.getChildCount() > 0) {
				mToolTipRelativeLayout.removeAllViews();
			} else {
				// The like count selects the plural form and is also filled into it; the result is
				// parsed as HTML.
				ToolTip toolTip = new ToolTip()
						.withText(
								Html.fromHtml(v
										.getResources()
										.getQuantityString(
												R.plurals.likes_tooltip,
												mContact.getLikes(),
												mContact.getLikes())))
						.withAnimationType(ToolTip.AnimationType.NONE)
						.withTextColor(
								v.getResources().getColor(
										android.R.color.white))
						.withColor(
								v.getResources().getColor(
										R.color.epg_drawerBg));
				mToolTipRelativeLayout.showToolTipForView(toolTip, v);
			}
		}
	}

}
