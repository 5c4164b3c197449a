/*
 * Shows one contact's detail by placing a ContactDetailFragment, built from the contact, category
 * and location extras, into the content container once views are bound.
 */
package it.seat.gialloemergenza.app.ui;

import android.support.v4.app.FragmentTransaction;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.ui.fragment.ContactDetailFragment;
import it.seat.gialloemergenza.app.ui.fragment.ContactDetailFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_empty)
public class ContactDetailActivity extends InternalActivity {

    @Extra("contact")
    public ContactPG mContact;

    private ContactDetailFragment mDetailFragment;

    @AfterViews
    @Override
    public void init() {
        // super.init sets the action bar title and background from mCategory, so the category
        // extra must be present.
        super.init();

        mDetailFragment = ContactDetailFragment_.builder().mCategory(mCategory).mContact(mContact)
                .mLocation(mLocation).build();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, mDetailFragment);
        ft.commit();

    }

    @Override
    public void onBackPressed() {
        // Back first asks the fragment to collapse its map; if collapseMap reports it did, the
        // press is consumed and the activity stays open.
        if (mDetailFragment != null && mDetailFragment.collapseMap()) {
            return;
        }
        super.onBackPressed();
    }
}
