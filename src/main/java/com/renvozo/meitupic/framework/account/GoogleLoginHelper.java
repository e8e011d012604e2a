/*
 * Runs a Google sign-in flow that yields an ID token. startSignIn lazily builds a GoogleApiClient
 * auto-managed by the activity and launches the sign-in activity; the caller must pass the
 * returned intent to handleSignInResult, which reports through LoginCallback. After success the
 * client is signed out, at once if connected or after a pending connection completes. Connection
 * failures reach the callback given when the client was built.
 */
package com.renvozo.meitupic.framework.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.renvozo.library.account.util.AccountSdkLog;

import java.lang.ref.WeakReference;

public class GoogleLoginHelper {
    /**
     * Built on the first startSignIn and reused afterwards, so later calls keep the first activity
     * and failure callback.
     */
    private GoogleApiClient mGoogleSignInClient;
    private final String webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID";


    public GoogleLoginHelper(){
    }

    public interface LoginCallback{
        void onLoginFailed();
        void onLoginError(String errorCode);
        void onLoginSuccess(String idToken);
    }

    /**
     * If the client is neither connected nor connecting, nothing is signed out.
     */
    private void disconnectClient() {
        if (mGoogleSignInClient != null) {
            if (mGoogleSignInClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleSignInClient);
            }else if(mGoogleSignInClient.isConnecting()){
                // Sign-out is deferred until the pending connection completes.
                mGoogleSignInClient.registerConnectionCallbacks(new GoogleReconnectCallback(mGoogleSignInClient));
            }
        }
    }

    private void buildClient(FragmentActivity activity, final LoginCallback loginCallback) {
        // The failure listener reads the callback through this weak reference and skips reporting
        // once it has been collected.
        final WeakReference<LoginCallback> listenerRef = new WeakReference<>(loginCallback);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        GoogleApiClient.Builder builder  = new GoogleApiClient.Builder(activity);
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle.
        mGoogleSignInClient = builder.enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                if (connectionResult != null && listenerRef != null ) {
                    LoginCallback loginCallback = listenerRef.get();
                    if(loginCallback != null) {
                        AccountSdkLog.error("google sign in failed:" + connectionResult.getErrorMessage());
                        loginCallback.onLoginError(connectionResult.getErrorMessage());
                    }
                }
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso ).build();

    }

    /**
     * start google sign in
     * @param activity
     */
    public void startSignIn(FragmentActivity activity, LoginCallback loginCallback) {
        // Does nothing for a null or finishing activity.
        if(activity != null && !activity.isFinishing()) {
            if (mGoogleSignInClient == null) {
                buildClient(activity, loginCallback);
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient);
            if(signInIntent != null) {
                // 9001: request code of the sign-in activity
                activity.startActivityForResult(signInIntent, 9001);
            }
        }
    }

    /**
     * handle the result intent of the google sign in activity
     * @param data
     */
    public void handleSignInResult(Intent data, LoginCallback loginCallback) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Nothing is reported when the intent yields no result or no callback is given.
        if(result != null && loginCallback != null) {
            AccountSdkLog.debug("handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) { // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();
                // A null account reports nothing, but the client is still signed out below.
                if (acct != null) {
                    loginCallback.onLoginSuccess(acct.getIdToken());
                }
                disconnectClient();
            } else {
                // Signed out or not authenticated
                AccountSdkLog.debug("Sign out or unauthenticated:" + result.getStatus().getStatusCode() + result.getStatus().getStatusMessage());
                loginCallback.onLoginFailed();
            }
        }
    }

    /**
     * Holds the client weakly and signs it out once it connects.
     */
    private static final class GoogleReconnectCallback implements GoogleApiClient.ConnectionCallbacks {
        private WeakReference<GoogleApiClient> clientRef;
       public GoogleReconnectCallback(GoogleApiClient client){
           clientRef = new WeakReference<>(client);
       }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            if (clientRef != null) {
                GoogleApiClient client = clientRef.get();
                if(client != null){
                       Auth.GoogleSignInApi.signOut(client);
                }
            }
        }
    }
}
