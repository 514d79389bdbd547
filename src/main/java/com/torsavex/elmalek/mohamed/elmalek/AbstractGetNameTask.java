package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Google sign-in: gets an OAuth token for the account (how is left to the subclass), reads the
 * profile JSON with it into GOOGLE_USER_DATA and opens RegistrationActivity prefilled.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The last profile read, as JSON text; RegistrationActivity parses it.
     */
    public static String GOOGLE_USER_DATA;

    protected LoginBaseActivity mActivity;
    protected String mScope;
    protected String mEmail;

    AbstractGetNameTask(LoginBaseActivity activity, String email, String scope) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
    }

    /**
     * Returns the OAuth token for mEmail and mScope, or null when none is given.
     */
    protected abstract String fetchToken() throws IOException;

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String token = fetchToken();
            if (token == null) {
                return false;
            }
            URL url = new URL(mActivity.getString(R.string.GOOGLE_PROFILE) + token);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            GOOGLE_USER_DATA = sb.toString();
            return true;
        } catch (IOException e) {
            Log.e("GoogleSignIn", "profile not read", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        mActivity.alph.setVisibility(RelativeLayout.GONE);
        mActivity.gif.setVisibility(RelativeLayout.GONE);
        if (done) {
            Intent intent = new Intent(mActivity, RegistrationActivity.class);
            intent.putExtra("COME_FROM", "GOOGLE");
            intent.putExtra("email_id", mEmail);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }
}
