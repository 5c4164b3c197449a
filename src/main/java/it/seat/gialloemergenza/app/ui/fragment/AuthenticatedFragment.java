/*
 * Hosts the authenticated part of the drawer and picks what fills its content area from the
 * UserLogin state: the login form, a progress view while the profile is requested, or the location
 * list for the user. It listens on the bus for LoginResponse and UserResponse events. A
 * UserResponse received while the fragment is not resumed is kept in mUserResponse and replayed by
 * onResume. The logout button does not log out by itself; it posts a LoginResponse marked LOGOUT
 * with a 401 code on the bus.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.SSO.LoginResponse;
import it.seat.gialloemergenza.app.model.SSO.UserResponse;
import it.seat.gialloemergenza.app.model.UserLogin;
import it.seat.gialloemergenza.app.network.HTTPError;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.ui.MainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment
public class AuthenticatedFragment extends Fragment implements NetworkErrorFragment.OnReloadListener {

    @ViewById(R.id.btn_back)
    public Button btnBack;

    @ViewById(R.id.btn_logout)
    public Button btnLogout;

    /**
     * Set once the login form or the location list fills the content area; from then on
     * onLoginResponse leaves errors to that child.
     */
    private boolean hasSons;

    private SharedPreferences mPrefs;
    /**
     * UserResponse held until the next onResume; cleared once it is shown or when it has no id.
     */
    private UserResponse mUserResponse;

    public AuthenticatedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate with the drawer theme instead of the activity theme
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Drawer);
        // Inflated without a parent, so the root layout parameters are not resolved against the
        // container.
        return getActivity().getLayoutInflater().cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_authenticated, null);
    }

    @AfterViews
    public void init() {
        mPrefs = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        onReload(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUserResponse != null) {
            onUserResponse(mUserResponse);
        }
    }

    @Override
    public void onReload(int targetRequestCode) {
        // Registers on every reload, including retries from the network error fragment, because
        // onLoginResponse unregisters before showing that fragment.
        BusProvider.getBus().register(this);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Fully logged in opens the list at once. An access token but no user yet requests the
        // profile and shows progress. Any other state shows the login form.
        if (UserLogin.getInstance().isFullyLoggedIn()) onUserResponse(UserLogin.getInstance().getUserResponse());
        else if ((UserLogin.getInstance().getAccessToken() != null) && (UserLogin.getInstance().getUserResponse() == null)) {
            // The profile reply is handled by onUserResponse once a UserResponse is posted on the
            // bus; the progress fragment holds the content area until then.
            NetworkService.reqSSOProfile();
            transaction.replace(R.id.authenticated_content, new ProgressFragment()).commit();
        }
        else {
            // hasSons is set here, so errors from the login request are left to the form.
            hasSons = true;
            Fragment newFragment = new AdminLoginFragment_();
            transaction.replace(R.id.authenticated_content, newFragment).commit();
        }
    }

    @Click(R.id.btn_logout)
    public void logoutClick() {
        // The 401 code keeps this fragment's own onLoginResponse from showing the error fragment
        // for the logout event.
        LoginResponse lr = new LoginResponse(new HTTPError(401));
        lr.auth_result = "LOGOUT";
        BusProvider.getBus().post(lr);
    }

    @Click(R.id.btn_back)
    public void backClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getBus().unregister(this);
        }
        catch (Exception ignored) {}
    }

    @Subscribe
    public void onLoginResponse(LoginResponse pLoginResponse) {
        // Errors show only while no child fills the content area, which is during the profile
        // request; 200 and 401 never count as errors here.
        if (!hasSons &&
                (pLoginResponse.errorCode.responseCode != 200) &&
                (pLoginResponse.errorCode.responseCode != 401)) {
            BusProvider.getBus().unregister(this);
            Timber.d("LoginResponseError = %d, %s", pLoginResponse.errorCode.responseCode, pLoginResponse.errorCode.description);
            ((MainActivity) getActivity()).onNetworkError(R.id.authenticated_content, this, pLoginResponse.errorCode, 0, true,
                                                          MainActivity.DRAWER_NETWORK_ERROR_FRAGMENT);
        }
    }

    @Subscribe
    public void onUserResponse(UserResponse pUserResponse) {
        // A response that arrives while the fragment is not resumed is stored for onResume instead
        // of changing the content area now.
        if (isResumed()) {
            // A profile without an id counts as having no data: the user is logged out and shown a
            // warning.
            if (pUserResponse.getId() == null) {
                // Cleared so onResume does not log out again.
                mUserResponse = null;
                logoutClick();
                alertDataError();
            }
            else {
                Timber.d("SSO USERNAME = %s", pUserResponse.getName());

                Fragment newFragment = AdminLocationListFragment_.builder().mUser(pUserResponse).build();

                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.authenticated_content, newFragment)
                        .commit();

                btnLogout.setEnabled(true);
                btnLogout.setVisibility(View.VISIBLE);
                // Clearing the stored response stops onResume from replacing the list again, and
                // hasSons passes later login errors to the list.
                mUserResponse = null;
                hasSons = true;
            }
        }
        else {
            mUserResponse = pUserResponse;
        }
    }

    private void alertDataError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.login_error_title)).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.login_error_nodata).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Fills the content area with a centred, indeterminate, large progress bar built in code,
     * shown while the profile request runs.
     */
    public static class ProgressFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setGravity(Gravity.CENTER);

            layout.setLayoutParams(
                    new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
            pb.setIndeterminate(true);

            layout.addView(pb);

            return layout;
        }
    }
}
