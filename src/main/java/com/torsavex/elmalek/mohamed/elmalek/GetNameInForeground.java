/*
 * Supplies the token for the sign-in task. It scans the device's "com.google" accounts for one
 * whose name equals mEmail exactly and asks AccountManager for a token of mScope. It runs inside
 * doInBackground, off the main thread, as the blocking call requires.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;

import java.io.IOException;

/**
 * Gets the token from the framework's AccountManager, for the "com.google" account named mEmail.
 */
public class GetNameInForeground extends AbstractGetNameTask {

    public GetNameInForeground(LoginBaseActivity activity, String email, String scope) {
        super(activity, email, scope);
    }

    @Override
    protected String fetchToken() throws IOException {
        AccountManager accountManager = AccountManager.get(mActivity);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].name.equals(mEmail)) {
                try {
                    // A cancelled or failed request is logged and the loop moves on; an
                    // IOException goes up to doInBackground, which turns it into false.
                    return accountManager.blockingGetAuthToken(accounts[i], mScope, true);
                } catch (OperationCanceledException e) {
                    Log.e("GoogleSignIn", "token request cancelled", e);
                } catch (AuthenticatorException e) {
                    Log.e("GoogleSignIn", "token request failed", e);
                }
            }
        }
        // Reached when no account matches or the request failed; the task then reports false and
        // opens no registration.
        return null;
    }
}
