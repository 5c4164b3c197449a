/*
 * Base for the category screens: reads the category, location and utils-flag extras, picks the
 * theme in onCreate and styles the action bar in init.
 */
package it.seat.gialloemergenza.app.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.Category;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class InternalActivity extends BaseActionActivity {

    public static final String EXTRA_IS_UTILS = "is-utils";

    @Extra("category-activity")
    public Category mCategory;

    @Extra(EXTRA_IS_UTILS)
    public boolean mIsUtils;

    @Extra("Location")
    public Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-utils screens get the inverse internal theme; the flag is read from the intent
        // directly here.
        if (!getIntent().getBooleanExtra(EXTRA_IS_UTILS, false))
            setTheme(R.style.AppTheme_Internal_Inverse);
    }

    @Override
    protected void init() {
        super.init();

        ActionBar ab = getSupportActionBar();

        // Hyphens are stripped from the category name, so "A-B" is shown as "AB"; mCategory must
        // not be null here.
        ab.setTitle(mCategory.getName().replaceAll("-", ""));

        if (!mIsUtils) {
            int resId = getResources().getIdentifier(mCategory.getMainCategory().getHeaderBgImg(), "drawable",
                    getPackageName());
            ab.setBackgroundDrawable(getResources().getDrawable(resId));
        }

    }

}
