/*
 * Shows the already loaded search results as points on a web-based map. The contacts arrive as a
 * fragment argument; when the map page has loaded, onMapLoad turns them into JSON and hands them
 * to the page. Taps reported by the page reach onItemClick on the JavaScript bridge thread, and
 * onPointAction, run on the UI thread, uses the tapped position to look up the contact in
 * getContacts and either starts a call or opens the detail screen.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.adapter.CallableBaseAdapter;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.ui.ContactDetailActivity_;
import it.seat.gialloemergenza.app.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

/**
 * I risultati della ricerca sulla mappa. Il tap su un punto (o sul suo pulsante di chiamata)
 * apre il dettaglio del contatto (o la scelta del numero), come nella lista.
 */
@EFragment
@OptionsMenu(R.menu.contacts_map)
public class ContactsMapFragment extends AMapFragment implements AdapterView.OnItemClickListener {

    @FragmentArg("category-activity")
    public Category mCategory;

    @FragmentArg("address")
    public String mAddress;

    /**
     * The same result object the list used; it may lack content or contacts, which getContacts
     * treats as no points.
     */
    @FragmentArg("contact-list")
    public SearchCategory mContactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_contacts_map, container, false);
        initMap(savedInstanceState);
        return mRootView;
    }

    @AfterViews
    public void init() {
        // The page reports taps through the "Android" interface: id 0 detail, id 1 call
        if (mJSJava != null) {
            // Without the bridge object no listener is set, so taps on points are not reported.
            mJSJava.setItemClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.mappa);
    }

    private List<SearchCategory.Content.Contact> getContacts() {
        // A missing content or contact list gives a new empty list, so the page receives "[]" and
        // taps never index a null list.
        if (mContactList.content == null || mContactList.content.contacts == null) {
            return new ArrayList<SearchCategory.Content.Contact>();
        }
        return mContactList.content.contacts;
    }

    @Override
    protected void onMapLoad(View view) {
        super.onMapLoad(view);
        // Same serialization as the detail map; the page's point index is the list position
        String data = new GsonBuilder()
                .registerTypeAdapter(SearchCategory.Content.Contact.class, new SearchCategory.ContactSerializer())
                .create().toJson(getContacts());
        // The current state of the GPS toggle is passed to the page along with the points.
        mJavaJS.addEmergencyPoints(data, btnToggleGps.isChecked(), mCategory.getMarkerPrefix(), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called on the JavaScript bridge thread
        onPointAction(position, id);
    }

    @UiThread
    void onPointAction(int position, long id) {
        // The fragment may have been detached before the UI thread runs this, and then there is no
        // activity to start from.
        if (getActivity() == null) {
            return;
        }
        SearchCategory.Content.Contact contact = getContacts().get(position);
        // Any id other than the call action opens the detail screen.
        if (id == ContactPG.CONTACT_ACTION_CALL) {
            new CallableBaseAdapter.DefaultCallButtonClickListener((BaseActionActivity) getActivity())
                    .onCallButtonClick(contact);
        } else {
            ContactDetailActivity_.intent(getActivity()).mCategory(mCategory).mLocation(mLocation)
                    .mContact(contact).start();
        }
    }
}
