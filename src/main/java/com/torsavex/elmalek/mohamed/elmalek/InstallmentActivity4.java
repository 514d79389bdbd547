/*
 * Shows a car installment summary passed in through the starting Intent and, when the next button
 * is tapped, posts the chosen car and answers as a form to a server address held in a string
 * resource. onResume reads the login flag and user id from the default shared preferences, and
 * refresh() depends on both, so it must run after onResume. The OkHttp callback runs off the main
 * thread and hands every view change back through runOnUiThread. A reply whose first object says
 * "done" ends in a dialog that opens the home screen. Any other reply, a parse error or a network
 * failure offers a dialog whose button calls refresh() again.
 */
package com.torsavex.elmalek.mohamed.elmalek;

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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the next button and both overlay layouts, and overrides
 * onFailedResult from the BaseActivity hierarchy.
 */
public class InstallmentActivity4 extends BaseActivity implements View.OnClickListener {
    /**
     * Set only in onResume from the stored user JSON; stays null until a login with readable user
     * data has been seen.
     */
    String userId;
    SharedPreferences prefs;
    /**
     * Keys in the default shared preferences: a boolean login flag and a JSON array string whose
     * first object carries the user's id.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME";
    private static final String PREFS_USER_DATA = "USER_ME";
    /**
     * Boxed; it is filled in onResume, which the Android lifecycle runs before any click can reach
     * refresh(), so the check there sees a value.
     */
    Boolean login;
    /**
     * A new client is built for each request in refresh(); the field holds only the latest one.
     */
    private OkHttpClient httpClient;
    Typeface custom_font, custom_font2;
    /**
     * All are copied from Intent extras in onCreate. brandType, carId, downPayment, workId,
     * systemType and the three questions are posted by refresh(); carPrice, carName and
     * monthlyInstallment are only displayed.
     */
    String brandType, carId, carPrice, carName, monthlyInstallment, downPayment, workId, question1, question2, question3, systemType;
    TextView carNameText, carPriceText, monthlyInstallmentText, downPaymentText;
    RelativeLayout alph, gifLayout;
    private Toolbar toolbar;
    Spinner type1, type2;
    String value, ratio, years;
    TextView toolbarTitle;
    Button typeButton1, typeButton2, typeButton3, typeButton4, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment4);
        // Slides in from the left; onBackPressed plays the matching right-hand transition on the
        // way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");
        // The same preferences object is read again on every onResume, so login changes made
        // elsewhere are picked up.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // createFromAsset throws if either font file is missing from assets, so both files must
        // ship with the app.
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was just installed; its home arrow is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(custom_font2);

        // getStringExtra returns null for any key the caller did not put, and a null passed to
        // setText shows as empty text.
        Intent i = getIntent();
        brandType = i.getStringExtra("TYPE_BRAND");
        carId = i.getStringExtra("CAR_ID");
        carPrice = i.getStringExtra("CAR_PRICE");
        carName = i.getStringExtra("CAR_NAME");
        monthlyInstallment = i.getStringExtra("CAR_RESULT");
        downPayment = i.getStringExtra("CAR_START_PRICE");
        workId = i.getStringExtra("WORK_ID");
        question1= i.getStringExtra("Q1");
        question2= i.getStringExtra("Q2");
        question3= i.getStringExtra("Q3");
        systemType=i.getStringExtra("SYSTEM");
        type1 = (Spinner) findViewById(R.id.spinner_type1);
        type2 = (Spinner) findViewById(R.id.spinner_type2);
        carNameText = (TextView) findViewById(R.id.text_car_name);
        carPriceText = (TextView) findViewById(R.id.text_car_price);
        monthlyInstallmentText = (TextView) findViewById(R.id.text_car_inst);
        downPaymentText = (TextView) findViewById(R.id.text_car_price_start);
        downPaymentText.setTypeface(custom_font);
        carPriceText.setTypeface(custom_font);
        carNameText.setTypeface(custom_font);
        monthlyInstallmentText.setTypeface(custom_font);
        typeButton1 = (Button) findViewById(R.id.button_type1);
        typeButton2 = (Button) findViewById(R.id.button_type2);
        typeButton3 = (Button) findViewById(R.id.button_type3);
        typeButton4 = (Button) findViewById(R.id.button_type4);
        next = (Button) findViewById(R.id.button_next);
        // Only the next button gets a listener; the four type buttons are only given the font.
        next.setOnClickListener(this);
        typeButton1.setTypeface(custom_font);
        typeButton2.setTypeface(custom_font);
        typeButton3.setTypeface(custom_font);
        typeButton4.setTypeface(custom_font);
        next.setTypeface(custom_font);
        // The texts are shown as received from the Intent, with no formatting or parsing.
        downPaymentText.setText(downPayment);
        carPriceText.setText(carPrice);
        carNameText.setText(carName);
        monthlyInstallmentText.setText(monthlyInstallment);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gifLayout = (RelativeLayout) findViewById(R.id.gif_layout);
        alph.setOnClickListener(this);
        gifLayout.setOnClickListener(this);

    }

    /**
     * The login state is read on every return, so a user who signed in from the login screen
     * offered by refresh() can send the request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to false, so a device that never logged in sees the login dialog from
        // refresh().
        login = prefs.getBoolean(PREFS_LOGIN, false);

        if (login) {
            try {
                // An empty default skips parsing and leaves userId unchanged.
                String userData = prefs.getString(PREFS_USER_DATA, "");
                if (!userData.isEmpty()) {
                    // Expects a string like [{"id":"12",...}]; only the first element is read, and
                    // its "id" becomes the agentid form field.
                    JSONArray jarray = new JSONArray(userData);
                    JSONObject object = jarray.getJSONObject(0);
                    userId = object.getString("id");
                }
            } catch (Exception e) {
            }
        }
    }

    private void refresh() {
        if (login) {
            // The request is built only with an active connection; otherwise the method returns
            // with no visible change.
            if (isNetworkAvailable()) {
                // The overlay and the loading layout both have this activity as their click
                // listener, and onClick ignores their ids. So while they are visible they swallow
                // taps meant for the button underneath. They are hidden again by the response
                // handlers and by onFailedResult.
                alph.setVisibility(View.VISIBLE);
                gifLayout.setVisibility(View.VISIBLE);
                // A fresh client per call, so nothing is shared between a request and its retry.
                httpClient = new OkHttpClient();
                // Form-encoded in the order added, e.g.
                // action=add&agentid=12&jobid=4&downpayment=50000&...; every value comes from the
                // Intent except agentid, which comes from onResume.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("action", "add")
                        .add("agentid", userId)
                        .add("jobid", workId)
                        .add("downpayment", downPayment)
                        .add("typebrandid", brandType)
                        .add("carid", carId)
                        .add("systemtitle",systemType)
                        .add("q1", question1)
                        .add("q2",question2)
                        .add("q3",question3)
                        .build();
                // The endpoint address lives in the GET_CAR_NOW string resource.
                final Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .url(getString(R.string.GET_CAR_NOW))
                        .post(formBody)
                        .build();

                // Nothing is sent until enqueue below; the Call is used once.
                final Call call = httpClient.newCall(request);
                final Callback callback = new Callback() {
                    // A network error hides the overlay and offers the retry dialog.
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onFailedResult();
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        Log.d("Test", "FB http call success + request success = " + request.toString());
                        // Only JSONException is caught here; a parse error hides the overlay and
                        // offers the retry dialog, as a network error does.
                        try {
                            String responseText = response.body().string();
                            Log.v("Dataaa", responseText);
                            // The body must be a JSON array whose first object has a "save" key.
                            // For [{"save":"done"}] the success branch runs, and for
                            // [{"save":"failed"}] the error branch runs. A missing key or a
                            // non-array body throws JSONException and ends in onFailedResult.
                            JSONArray jarray = new JSONArray(responseText);
                            JSONObject object = jarray.getJSONObject(0);
                            if (object.getString("save").equals("done")) {
                                // View changes and dialogs must run on the main thread, not on
                                // OkHttp's callback thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Left with back meanwhile: no window to show a dialog in.
                                        if (isFinishing())
                                            return;
                                        alph.setVisibility(View.GONE);
                                        gifLayout.setVisibility(View.GONE);
                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity4.this);
                                        dlgAlert.setMessage(getString(R.string.get_car_now_message));
                                        dlgAlert.setTitle(getString(R.string.M_done));
                                        dlgAlert.setPositiveButton(getString(R.string.M_back), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // finish() removes this screen, so back from the
                                                // home screen does not return to a request that was
                                                // already saved.
                                                startActivity(new Intent(InstallmentActivity4.this, HomeActivity.class));
                                                finish();
                                            }
                                        });
                                        // Dismissing by back or by tapping outside leaves the user
                                        // here with the overlays already hidden, free to tap next
                                        // again.
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();
                                    }
                                });
                            } else {
                                // Taken for any "save" value other than exactly "done", since
                                // equals is case-sensitive.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isFinishing())
                                            return;
                                        alph.setVisibility(View.GONE);
                                        gifLayout.setVisibility(View.GONE);
                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity4.this);
                                        dlgAlert.setMessage(getString(R.string.get_car_now_message_error));
                                        dlgAlert.setTitle(getString(R.string.M_go_internet));
                                        dlgAlert.setPositiveButton(getString(R.string.M_back), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry runs the whole method again, including the
                                                // login and network checks, with the same Intent
                                                // values.
                                                refresh();
                                            }
                                        });
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailedResult();
                        }
                    }
                };

                // Asynchronous: refresh() returns at once and the overlays stay up until a
                // callback hides them.
                call.enqueue(callback);
            }
        } else {
            // The user is not logged in, so the request is never sent. Login is opened on top of
            // this activity, and login is read again in onResume when the user returns.
            try {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity4.this);
                dlgAlert.setMessage(getString(R.string.M_login_inst));
                dlgAlert.setTitle(getString(R.string.M_login_title));
                dlgAlert.setPositiveButton(getString(R.string.M_login_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This activity is not finished, so returning from login lands back here
                        // and onResume rereads the login state.
                        startActivity(new Intent(InstallmentActivity4.this, LoginBaseActivity.class));
                    }
                });
                // A null listener just dismisses the dialog.
                dlgAlert.setNegativeButton(getString(R.string.M_cancel), null);
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reached from onFailedResult on the main thread after the overlays are hidden; its positive
     * button retries through refresh().
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity4.this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refresh();
                }
            });
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception e) {
            Log.v("ERROR", e.getMessage());
        }
    }

    /**
     * Reports only whether a network was connected at the moment of the check; the request can
     * still fail later and reach onFailure.
     */
    public boolean isNetworkAvailable() {
        // The application context is enough for this system service and does not tie the manager
        // to the activity.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // if no network is available netInfo will be null
        // otherwise check if we are connected
        if (netInfo != null && netInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse of onCreate's left-hand transition replaces the
        // default one.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean chk = false;
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so it closes the screen with the
            // same transition as the back key.
            case android.R.id.home:
                onBackPressed();
                chk = true;
                break;

            default:
                chk = super.onOptionsItemSelected(item);
        }

        return chk;
    }

    @Override
    public void onClick(View v) {
        // Only button_next does anything; taps on alpha_layout and gif_layout match no case and
        // are consumed silently.
        switch (v.getId()) {
            case R.id.button_next:
                refresh();
                break;
        }
    }

    /**
     * The OkHttp callback (a failed call or a JSON parse error) calls this off the main thread, so
     * the dialog is posted to the UI thread.
     */
    @Override
    public void onFailedResult() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The overlays are hidden first so the retry dialog and its buttons are not
                // covered.
                alph.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                showAlert();
            }
        });
    }
}
