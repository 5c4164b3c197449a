package it.seat.gialloemergenza.app.model;

import it.seat.gialloemergenza.app.model.SSO.UserResponse;

/**
 * La sessione dell'utente business, tenuta in memoria: il token di accesso e il profilo
 */
public class UserLogin {

    private static UserLogin _instance;

    private String mAccessToken;
    private UserResponse mUserResponse;

    public static UserLogin getInstance() {
        if (_instance == null) {
            _instance = new UserLogin();
        }
        return _instance;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public UserResponse getUserResponse() {
        return mUserResponse;
    }

    public void setUserResponse(UserResponse userResponse) {
        mUserResponse = userResponse;
    }

    /**
     * Logged in with both the token and the profile
     */
    public boolean isFullyLoggedIn() {
        return mAccessToken != null && mUserResponse != null;
    }

    /**
     * Clears token and profile, so the next login asks for the profile again
     */
    public void logout() {
        mAccessToken = null;
        mUserResponse = null;
    }
}
