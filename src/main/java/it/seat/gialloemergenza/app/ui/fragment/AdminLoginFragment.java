/*
 * Drives the administrator login form in the drawer. init registers on the bus, loads the shared
 * preferences and routes the keyboard Go action to doLogin, then onReload fills in the username
 * saved by the last attempt. doLogin checks both fields, locks the form, sends the SSO login
 * request and stores the remember choice and the username. onLoginResponse unlocks the form on a
 * rejected login or an HTTP error, showing a dialog or the network error fragment; any other
 * response leaves the form locked.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.SSO.LoginResponse;
import it.seat.gialloemergenza.app.network.HTTPError;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.jraf.android.backport.switchwidget.Switch;

import timber.log.Timber;

@EFragment
public class AdminLoginFragment extends ADrawerFragment implements NetworkErrorFragment.OnReloadListener {

    @ViewById(R.id.edit_username)
    EditText editUsername;

    @ViewById(R.id.edit_password)
    EditText editPassword;

    @ViewById(R.id.btn_login)
    Button btnLogin;

    @ViewById(R.id.tglShowPassword)
    ToggleButton tglShowPassword;

    @ViewById(R.id.tglRemember)
    Switch tglRemember;

    /**
     * Child 0 shows while the form is enabled and child 1 while it is locked; see setEnabledForm.
     */
    @ViewById(R.id.viewSwitcher)
    ViewSwitcher viewSwitcher;

    /**
     * Assigned in init before onReload reads it, so onReload must not run any earlier.
     */
    private SharedPreferences mPrefs;

    public AdminLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_admin_login, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.login);
    }

    @AfterViews
    public void init() {
        // attach to broadcast buffer
        BusProvider.getBus().register(this);

        // get pref instance once
        mPrefs = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        // external input hook: emulate login button press
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action logs in; returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doLogin();
                    handled = true;
                }
                return handled;
            }
        });

        // initialize views
        onReload(0);
    }

    @Click(R.id.tglShowPassword)
    public void doToggleShowHidePassword() {
        if (tglShowPassword.isChecked()) {
            // setInputType can move the cursor, so the selection is read first and restored after
            // the switch; the two branches differ only in the text variation.
            int start = editPassword.getSelectionStart();
            int end = editPassword.getSelectionEnd();

            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editPassword.setSelection(start, end);
        }
        else {
            int start = editPassword.getSelectionStart();
            int end = editPassword.getSelectionEnd();

            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPassword.setSelection(start, end);
        }
    }

    @Click(R.id.btn_login)
    public void doLogin() {
        // Disabled first so a second tap cannot send the request twice; the empty-field path
        // enables it again.
        btnLogin.setEnabled(false);

        // Only the username is trimmed. For example, "  " with "secret" gives a username of length
        // 0, so the toast shows and nothing is sent, while spaces inside a password are kept and
        // count.
        String username = editUsername.getText().toString().trim();
        String password = editPassword.getText().toString();

        if ((0 < username.length()) && (0 < password.length())) {
            setEnabledForm(false);
            // The request goes out before the preferences are written, and the username is saved
            // whether or not remember is on.
            NetworkService.reqSSOLogin(username, password);

            // update prefs
            mPrefs
                    .edit()
                    .putBoolean(Constants.PREFS_REMEMBER_PASSWORD, tglRemember.isChecked())
                    .putString(Constants.PREFS_LOGIN_NAME, username)
                    .commit();

            // Without remember, any stored login token is removed, while the saved username stays.
            if(!tglRemember.isChecked()) mPrefs.edit().remove(Constants.PREFS_LOGIN_TOKEN).commit();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.login_error_empty_field), Toast.LENGTH_LONG).show();
            setEnabledForm(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getBus().unregister(this);
        }
        catch (Exception ignored) {}
    }

    /**
     * The generated subclass clears the injected views after this, so the form is re-enabled here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setEnabledForm(true);
    }

    private void setEnabledForm(boolean enabled) {
        editPassword.setEnabled(enabled);
        editUsername.setEnabled(enabled);
        btnLogin.setEnabled(enabled);
        tglRemember.setEnabled(enabled);
        viewSwitcher.setDisplayedChild(enabled ? 0 : 1);
    }

    @Subscribe
    public void onLoginResponse(LoginResponse pLoginResponse) {
        Timber.d("SSO TOKEN: %s", pLoginResponse.accessToken);

        // A non-null auth_result takes this branch, and only KO acts. Other values, such as the
        // LOGOUT posted by the logout button, are ignored. With no activity the dialog is skipped
        // and the form stays locked.
        if (pLoginResponse.auth_result != null) {
            if (pLoginResponse.auth_result.equals("KO") && (getActivity() != null)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.login_error_title))
                        .setMessage(getString(R.string.login_error))
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                setEnabledForm(true);
            }
        }
        else if (pLoginResponse.errorCode.responseCode != 200){

            Timber.d("LoginResponseError = %d, %s", pLoginResponse.errorCode.responseCode, pLoginResponse.errorCode.description);
            ((BaseActionActivity) getActivity()).onNetworkError(getId(), this, new HTTPError(HTTPError.STATUS_CODE_UNKOWN), 0, true,
                                                                BaseActionActivity.DRAWER_NETWORK_ERROR_FRAGMENT);
            setEnabledForm(true);
        }
    }

    @Override
    public void onReload(int targetRequestCode) {
        // The current text is the default, so with no saved name the field keeps what it already
        // holds.
        editUsername.setText(mPrefs.getString(Constants.PREFS_LOGIN_NAME, editUsername.getText().toString()));
    }
}
