/*
 * Base activity that ties lifecycle callbacks to an event bus, a shared foreground tracker and
 * statistics, and shows a network error fragment when asked. onResume resumes the bus and then
 * posts ON_START; onPause posts ON_STOP and then pauses it. Subclasses call init to record the
 * statistics source and reset the progress spinner, which is reference counted.
 */
package it.seat.gialloemergenza.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.network.HTTPError;
import it.seat.gialloemergenza.app.ui.event.ActivityEvent;
import it.seat.gialloemergenza.app.ui.fragment.NetworkErrorFragment_;
import it.seat.gialloemergenza.app.utils.ActivityHelper;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.WindowFeature;

import timber.log.Timber;

/**
 * Android base activity. All other activities should extend this one.
 **/
@EActivity
@WindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
public class BaseActionActivity extends ActionBarActivity {

    public static final String DRAWER_NETWORK_ERROR_FRAGMENT = "DRAWER_NETWORK_ERROR_FRAGMENT";
    public static final String NETWORK_ERROR_DIALOG = "NETWORK_ERROR_DIALOG";
    @Extra("source")
    public String mFonte;
    private final BusProvider mBusProvider = new BusProvider();
    private int mLoadingCount = 0;
    private boolean mIsResumed = false;

    public BaseActionActivity() {
        super();
    }

    /**
     * @return The event bus instance
     */
    public BusProvider getBus() {
        return mBusProvider;
    }

    protected void init() {
        checkSetFonte();
        setSupportProgressBarIndeterminateVisibility(false);
    }

    protected void checkSetFonte() {
        // A missing or empty source extra falls back to the LANCIO source.
        if (mFonte == null || mFonte.isEmpty()) {
            Statistics.getInstance().setFonte(Statistics.Fonte.LANCIO.name());
        } else {
            Timber.d("Set fonte:" + mFonte);
            Statistics.getInstance().setFonte(mFonte);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // send stat here if back from background
        if (ActivityHelper.getInstance().isComingFromBackground()) {
            Timber.i("BACK FROM BACKGROUND");
            Statistics.getInstance().sendStatStart(false, getIntent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.getInstance().onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.getInstance().onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().post(ActivityEvent.ON_STOP);
        getBus().paused();
        mIsResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().resumed();
        getBus().post(ActivityEvent.ON_START);
        mIsResumed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home finishes the activity only when a parent activity is declared; otherwise
                // the case falls through to the default handling.
                if (NavUtils.getParentActivityIntent(this) != null) {

                    finish();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        // Example: two show calls bring the count to 2; one hide leaves 1 and the spinner visible;
        // a second hide gives 0 and hides it. Extra hides are clamped at zero, so an unmatched
        // hide cannot stop a later show from displaying.
        mLoadingCount += visible ? 1 : -1;

        if (mLoadingCount < 1)
            mLoadingCount = 0;

        super.setSupportProgressBarIndeterminateVisibility(mLoadingCount != 0);
    }

    public void onNetworkError(int fragmentId, Fragment listener, HTTPError pHTTPError, int reqCode,
                               boolean addToBackStack, String tag) {

        Fragment f = NetworkErrorFragment_.builder().error(pHTTPError).build();
        f.setTargetFragment(listener, reqCode);
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction().setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Any fragment already holding this tag is removed first, so a repeated error replaces the
        // previous error fragment instead of stacking on it.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            ft.remove(getSupportFragmentManager().findFragmentByTag(tag));
        }
        ft.add(fragmentId, f, tag);

        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // When the listener is not resumed, state may already be saved and a plain commit would
        // throw, so the commit allows state loss.
        if (listener.isResumed()) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }

    }

    public void onNetworkError(Fragment listener, HTTPError pHTTPError, int reqCode) {
        // Places the error fragment in the listener's own container, under NETWORK_ERROR_DIALOG,
        // without adding to the back stack.
        onNetworkError(listener.getId(), listener, pHTTPError, reqCode, false, NETWORK_ERROR_DIALOG);
    }

    public void onNetworkError(Fragment listener, HTTPError pHTTPError) {
        // Request code 0 is passed to the target fragment.
        onNetworkError(listener, pHTTPError, 0);
    }

    public boolean isVisible() {
        return mIsResumed;
    }
}
