/*
 * Base activity that starts Google sign-in through GoogleLoginHelper with a
 * LoginActivityGoogleCallback. When the result with request code 9001 comes back, it passes the
 * result to the helper with a new callback, which logs into the account SDK on success.
 */
package com.renvozo.meitupic.framework.account;

import android.content.Intent;

import com.renvozo.MTActivity;

/**
 * Base of the sign-in screens: signs in with Google and hands the id token to the account SDK.
 */
public abstract class AbsLoginActivity extends MTActivity {
    private final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();

    /**
     * Package-level, so LoginActivityGoogleCallback can log under this class's tag.
     */
    static String getLogTag() {
        return "AbsLoginActivity";
    }

    protected void loginWithGoogle() {
        googleLoginHelper.startSignIn(this, new LoginActivityGoogleCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 9001 go to the helper; results for any other code are left to
        // super.
        if (requestCode == 9001) {
            googleLoginHelper.handleSignInResult(data, new LoginActivityGoogleCallback(this));
        }
    }
}
