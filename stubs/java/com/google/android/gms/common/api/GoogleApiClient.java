// Stand-in for Play services' GoogleApiClient (sign-in is not rebuilt): a client signs in as the
// account it is given, else as the first Google account on the device; with none it fails.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient {
    private final Context context;
    private final String account;
    private String signedIn;

    /** account: the Google account to sign in as, or null for the device's first one. */
    public GoogleApiClient(Context context, String account) {
        this.context = context.getApplicationContext();
        this.account = account;
    }

    /** Signs in and tells whether it succeeded. */
    public boolean connect() {
        signedIn = account;
        if (signedIn == null) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) signedIn = accounts[0].name;
        }
        return signedIn != null;
    }

    public void disconnect() {
        signedIn = null;
    }

    public boolean isConnected() {
        return signedIn != null;
    }

    public String getAccountName() {
        return signedIn;
    }

    public Context getContext() {
        return context;
    }
}
