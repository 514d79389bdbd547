/*
 * Runs the login screen, which offers three ways to sign in. The email and password form posts to
 * a server URL and saves the returned user array in shared preferences before opening
 * HomeActivity. A hidden Facebook LoginButton is clicked from a visible button, and its mCallback
 * fetches the profile and hands it to RegistrationActivity. The Google path starts a
 * GetNameInForeground task for the first Google account on the device. Every path shows the alph
 * and gif overlays while it waits and hides them when it finishes or fails. Results from the
 * network arrive off the main thread and are moved back to it before any view is touched.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Key for the raw JSON array text that the login server returns; ProfileActivity reads the
     * same key and takes element 0 as the signed-in user.
     */
    private static final String PREFS_USER_DATA = "USER_ME";
    /**
     * Set to true only after a non-empty login reply has been stored; nothing in this class reads
     * it back.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME";
    Typeface custom_font, custom_font2;
    ScrollView view;
    Button mLogin;
    Button mNewLogin;
    Button mFacebook;
    private CallbackManager callbackManager;
    private Toolbar toolbar;
    private OkHttpClient  httpClient;
    AccountManager mAccountManager;
    /**
     * Passed with the first Google account name into the task built by getTask.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    TextView toolbarTitle;
    SharedPreferences prefs;
    /**
     * alph and gif form the overlay shown during a sign-in. Registering this activity as their
     * click listener makes them clickable, so while visible they take taps meant for the form;
     * onClick has no case for their ids, so those taps do nothing.
     */
    RelativeLayout alph;
    RelativeLayout gif;
    Button mGoogle;
    /**
     * Loaded from a string resource in onCreate; login() posts the email and password form to this
     * URL.
     */
    String FACEBOOK_LINK;
    EditText mUserName,mPassword;
    TextView mOr;

    /**
     * Kept GONE in onCreate and only clicked from code, through mFacebook's branch in onClick.
     */
    LoginButton fb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Starts as an empty string so the equals check below works when the intent carries no
        // COME_FROM extra.
        String comeFrom = "";
        Intent intent = getIntent();
        if(intent.hasExtra("COME_FROM"))
        {
            comeFrom =intent.getStringExtra("COME_FROM");

        }
        // "REG" selects the right-side enter animation; any other value, including a missing
        // extra, selects the left-side one.
        if(comeFrom.equals("REG"))
        {

            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


        }
        else
        {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        }



        FACEBOOK_LINK = getString(R.string.FACEBOOK_LINK);
        // Must exist before registerCallback in onClick and before onActivityResult forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle("");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");
        mUserName =(EditText) findViewById(R.id.edit_username);
        mPassword =(EditText) findViewById(R.id.edit_password);
        mLogin = (Button) findViewById(R.id.btn_login);
        fb = (LoginButton) findViewById(R.id.btn_fb);
        fb.setVisibility(View.GONE);
        mFacebook = (Button) findViewById(R.id.btn_facebook);
        mGoogle = (Button) findViewById(R.id.btn_google);
        toolbarTitle =(TextView) findViewById(R.id.toolbar_title);
        mOr =(TextView) findViewById(R.id.txt_or);
        mNewLogin =(Button) findViewById(R.id.btn_new_login);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);
        toolbarTitle.setTypeface(custom_font2);
        mNewLogin.setTypeface(custom_font);
        mOr.setTypeface(custom_font);
        mUserName.setTypeface(custom_font);
        mPassword.setTypeface(custom_font);
        mLogin.setTypeface(custom_font);
        mFacebook.setTypeface(custom_font);
        mGoogle.setTypeface(custom_font);
        mUserName.setTypeface(custom_font);

        mLogin.setOnClickListener(this);
        mNewLogin.setOnClickListener(this);
        mFacebook.setOnClickListener(this);
        fb.setOnClickListener(this);
        mGoogle.setOnClickListener(this);

        view = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view takes focus before its children, so a touch on it can pull focus out of
        // the text fields.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false lets the ScrollView still handle the touch for scrolling after
                // taking focus.
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Routes each button to its sign-in path; the login, Facebook and Google branches check the
     * network first and open the retry dialog when it is down.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login:
                if (isNetworkAvailable())
                    login();
                else
                    showAlert(mLogin);
                break;
            case R.id.btn_fb:
                // This runs when the hidden LoginButton is clicked, which the btn_facebook branch
                // does through callOnClick, so the permissions and mCallback are set again on each
                // such click.
                fb.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends,user_location,user_work_history"));
                fb.registerCallback(callbackManager, mCallback);
                    break;
            case R.id.btn_facebook:
                if (isNetworkAvailable()) {
                    // Clears the current Facebook access token and profile so the attempt does not
                    // reuse the previous session.
                    LoginManager.getInstance().logOut();
                    fb.callOnClick();


                    alph.setVisibility(RelativeLayout.VISIBLE);
                    gif.setVisibility(RelativeLayout.VISIBLE);
                } else

                    showAlert(mFacebook);
                    // The else covers only showAlert; this break ends the case on both branches.
                    break;
            case R.id.btn_google:
                if (isNetworkAvailable())
                    loginWithGPlus();
                else
                    showAlert(mGoogle);
                break;
            case R.id.btn_new_login:
                Intent RegIntent = new Intent(this, RegistrationActivity.class);
                RegIntent.putExtra("COME_FROM","NON");
                startActivity(RegIntent);
                // Finishing here means Back from the registration screen does not return to this
                // one.
                finish();
                break;
        }
    }

    /**
     * Rechecks the network, validates the fields with checkText, then posts them asynchronously.
     * When checkText fails nothing is sent and the overlay stays hidden. An exception thrown while
     * building or sending the request is caught and dropped.
     */
    private void login() {

        if (isNetworkAvailable()) {
            try {
                httpClient = new OkHttpClient();
                if (checkText()) {

                    alph.setVisibility(RelativeLayout.VISIBLE);
                    gif.setVisibility(RelativeLayout.VISIBLE);

                    String email = mUserName.getText().toString();
                    String password = mPassword.getText().toString();
                    // The two field values are sent exactly as typed; checkText only rejects empty
                    // strings, so spaces are sent as they are.
                    RequestBody formBody = new FormEncodingBuilder()
                            .add("Email", email)
                            .add("Password", password)
                            .build();
                    Request request = new Request.Builder()
                            .addHeader("Content-Type","application/json; charset=utf-8")
                            .url(FACEBOOK_LINK)
                            .post(formBody)
                            .build();
                    Call call = httpClient.newCall(request);
                    // OkHttp runs these callbacks on a background thread, so each view change
                    // below is posted through runOnUiThread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A transport failure goes to the same dialog as having no network,
                            // and its retry button clicks mLogin again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(mLogin);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                String responseText = response.body().string();
                                JSONArray users = new JSONArray(responseText);
                                // An empty array means no user matched, e.g. the reply "[]" gives
                                // a length of 0 and the error_user_password toast.
                                if (users.length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alph.setVisibility(RelativeLayout.GONE);
                                            gif.setVisibility(RelativeLayout.GONE);
                                            Toast.makeText(getApplicationContext(), getString(R.string.error_user_password), Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }
                                else {
                                    // commit writes synchronously, so the stored record is on disk
                                    // before end() opens HomeActivity.
                                    prefs.edit().putString(PREFS_USER_DATA, responseText).commit();
                                    prefs.edit().putBoolean(PREFS_LOGIN, true).commit();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alph.setVisibility(RelativeLayout.GONE);
                                            gif.setVisibility(RelativeLayout.GONE);
                                            end();
                                        }
                                    });
                                }


                            } catch (JSONException e) {
                                // A reply that is not a JSON array, such as an error page, lands
                                // here and shows the server_error toast.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alph.setVisibility(RelativeLayout.GONE);
                                        gif.setVisibility(RelativeLayout.GONE);
                                        Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }


                        }
                    });
                }
            } catch (Exception e) {

            }


        }
        else
            showAlert(mLogin);
    }

    /**
     * Offers to retry the action of the given button. The positive button shows the overlay again
     * and re-runs onClick for that button, which repeats its network check.
     */
    private void showAlert(final Button button)
    {
        // A retry that finds no network again comes back here: the form must not stay covered.
        alph.setVisibility(RelativeLayout.GONE);
        gif.setVisibility(RelativeLayout.GONE);
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alph.setVisibility(RelativeLayout.VISIBLE);
                    gif.setVisibility(RelativeLayout.VISIBLE);
                    // For mLogin this calls login() again with whatever the fields hold now.
                    button.callOnClick();

                }
            });
            // Cancelling only closes the dialog, since the overlay was already hidden above.
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet),null);

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Shows the overlay first, because syncGoogleAccount only hides it on its own failure
     * branches; otherwise the task it starts is left to deal with it.
     */
    private void loginWithGPlus() {
        alph.setVisibility(RelativeLayout.VISIBLE);
        gif.setVisibility(RelativeLayout.VISIBLE);
        syncGoogleAccount();

    }
    /**
     * On success it asks the Graph API for the "me" object; when that completes it passes the JSON
     * to RegistrationActivity with COME_FROM set to "FACEBOOK" and closes this screen. Cancel and
     * error only hide the overlay.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            loginResult.getAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),

                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Profile.getCurrentProfile();
                            Log.v("LoginActivity", response.toString());
                            // The JSON is sent as a string in the FACEBOOK_DATA extra, so the
                            // registration screen gets every field the Graph API returned.
                            JSONObject fbUser = response.getJSONObject();
                            Intent RegIntent = new Intent(LoginBaseActivity.this, RegistrationActivity.class);
                            RegIntent.putExtra("COME_FROM","FACEBOOK");
                            RegIntent.putExtra("FACEBOOK_DATA",fbUser.toString());
                            alph.setVisibility(RelativeLayout.GONE);
                            gif.setVisibility(RelativeLayout.GONE);
                            startActivity(RegIntent);
                            finish();

                            }
                    }) ;
            Bundle parameters = new Bundle();
            // The comma-separated list of profile fields requested from the me endpoint.
            parameters.putString("fields", "id,email,name,gender, birthday,first_name,last_name,link,picture,education,work,friends,religion,location");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            alph.setVisibility(RelativeLayout.GONE);
            gif.setVisibility(RelativeLayout.GONE);
        }

        @Override
        public void onError(FacebookException error) {
            alph.setVisibility(RelativeLayout.GONE);
            gif.setVisibility(RelativeLayout.GONE);
        }
    } ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers the login result through this forwarding; without it,
        // mCallback is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the names of every account of type "com.google", in the order AccountManager gives
     * them; the array is empty when there are none.
     */
    private String[] getAccountNames() {
        mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType(
                "com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    private AbstractGetNameTask getTask(
            LoginBaseActivity activity, String email, String scope) {
        return new GetNameInForeground(activity,
                email, scope);
    }

    /**
     * Uses only the first Google account, e.g. with two accounts it runs the task for
     * accountNames[0]. With no network or no account it hides the overlay and shows a short toast.
     */
    public void syncGoogleAccount() {
        if (isNetworkAvailable()) {
            String[] accountNames = getAccountNames();
            if (accountNames.length > 0) {
                AbstractGetNameTask task = getTask(LoginBaseActivity.this, accountNames[0], SCOPE);
                task.execute();
            } else {
                alph.setVisibility(RelativeLayout.GONE);
                gif.setVisibility(RelativeLayout.GONE);
                Toast.makeText(this, "No Google Account Sync!", Toast.LENGTH_SHORT).show();

            }
        } else {
            alph.setVisibility(RelativeLayout.GONE);
            gif.setVisibility(RelativeLayout.GONE);
            Toast.makeText(this, "No Network Service!", Toast.LENGTH_SHORT).show();
        }


    }
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }
    /**
     * Checks both fields on every call, so both errors can show at once, and clears an old error
     * from any field that is now filled. It returns true only when neither field is empty.
     */
    public boolean checkText() {
        int errorCount = 0;
        if (mUserName.getText().toString().isEmpty()) {
            errorCount++;
            mUserName.setError(getString(R.string.E_email));
        } else
            mUserName.setError(null);


        if (mPassword.getText().toString().isEmpty()) {
            errorCount++;
            mPassword.setError(getString(R.string.E_password));
        } else
            mPassword.setError(null);

        if (errorCount == 0)
            return true;
        else
            return false;

    }

    /**
     * Finishing here means Back from HomeActivity does not return to the login form.
     */
    private void end()
    {
        startActivity(new Intent(LoginBaseActivity.this, HomeActivity.class));
        finish();
    }
}
