/*
 * Shows contacts for a category and address, starting with a list fragment and switching to a map
 * fragment built from the list's current results. The map is added on top of the hidden list and
 * pushed to the back stack, so the list menu action only has to pop that entry to bring the list
 * back.
 */
package it.seat.gialloemergenza.app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.ui.fragment.ContactListFragment;
import it.seat.gialloemergenza.app.ui.fragment.ContactListFragment_;
import it.seat.gialloemergenza.app.ui.fragment.ContactsMapFragment;
import it.seat.gialloemergenza.app.ui.fragment.ContactsMapFragment_;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_empty)
public class ContactListActivity extends InternalActivity {

    private ContactListFragment mContactListFragment;
    @Extra("address")
    public String mAddress;

    @AfterViews
    @Override
    public void init() {
        super.init();
        getSupportActionBar().setSubtitle(mAddress);
        gotoList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so getIntent() returns it; no fragment is rebuilt here.
        setIntent(intent);
    }

    @OptionsItem(R.id.action_map)
    public void gotoMapClick(MenuItem mi) {
        gotoMap();
    }

    @OptionsItem(R.id.action_list)
    public void gotoListClick(MenuItem mi) {
        // Popping the back stack undoes the map transaction, removing the map and showing the list
        // again; with nothing on the stack it does nothing.
        getSupportFragmentManager().popBackStack();
    }

    private void gotoList() {
        mContactListFragment = ContactListFragment_.builder().mCategory(mCategory).mAddress(mAddress)
                .mLocation(mLocation).build();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, mContactListFragment);
        ft.commit();
    }

    private void gotoMap() {
        // Does nothing until the list fragment exists and has an adapter, since both the map's
        // contacts and the statistic come from that adapter.
        if (mContactListFragment == null || mContactListFragment.getContactAdapter() == null)
            return;
        ContactsMapFragment mapFragment = ContactsMapFragment_.builder().mCategory(mCategory).mAddress(mAddress)
                .mLocation(mLocation).mContactList(mContactListFragment.getContactAdapter().getSearchCategory())
                .build();

        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(mContactListFragment)
                .add(R.id.content, mapFragment).addToBackStack(null).commit();

        //statistics: send stat listing
        Statistics.getInstance().sendStatListing(Statistics.ActionListing.NAVIGA_MP, this.mCategory,
                mAddress, mContactListFragment.getContactAdapter());
    }


}
