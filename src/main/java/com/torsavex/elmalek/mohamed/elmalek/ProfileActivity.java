/*
 * Shows the stored user record in an editable form and saves changes to the server. onCreate
 * parses the JSON array saved under USER_ME and fills the fields from its first element. Save
 * sends the edited values, or the stored ones for empty fields, in an asynchronous POST. A parsed
 * reply replaces the stored record and opens HomeActivity. A Timer task started at the same moment
 * hides the overlay after ten seconds if no parsed reply has arrived; the volatile flag is shared
 * between the OkHttp callback thread and the Timer thread.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Same key that LoginBaseActivity writes the login reply under.
     */
    private static final String PREFS_USER_DATA = "USER_ME";
    Typeface custom_font;
    private Toolbar toolbar;
    SharedPreferences prefs;
    private OkHttpClient  httpClient;
    RelativeLayout alph;
    RelativeLayout gif;
    /**
     * Empty when nothing is stored; parsing "" then throws, the catch in onCreate swallows it, and
     * the fields stay blank.
     */
    String UserData;
    ScrollView view;
    Button save;
    EditText fName,lName,password,mail,phone;
    /**
     * Current values to send, taken first from the stored record and then overwritten by any
     * non-empty field when Save is clicked.
     */
    String uid,ufname,ulname,ufullname,umail,uphone,uimage,upassword;
    ImageView profile;
    Timer myTimer;
    /**
     * Written by the OkHttp callback thread and read by the Timer thread; it is never set back to
     * false.
     */
    private volatile boolean isPageLoadedComplete = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        UserData = prefs.getString(PREFS_USER_DATA, "");

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        fName =(EditText) findViewById(R.id.edit_registration_first_name);
        lName =(EditText) findViewById(R.id.edit_registration_last_name);
        password =(EditText) findViewById(R.id.edit_registration_password);
        mail =(EditText) findViewById(R.id.edit_registration_mail);
        phone =(EditText) findViewById(R.id.edit_registration_phone);
        profile =(ImageView) findViewById(R.id.user_profile);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        save = (Button) findViewById(R.id.button_save);
        save.setOnClickListener(this);
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);

        fName.setTypeface(custom_font);
        lName.setTypeface(custom_font);
        password.setTypeface(custom_font);
        mail.setTypeface(custom_font);
        phone.setTypeface(custom_font);

        try {
            JSONArray data = new JSONArray(UserData);


            // Only the first object in the stored array is read as the signed-in user.
            uid = data.getJSONObject(0).getString("id");
            ufname = data.getJSONObject(0).getString("First_Name");
            ulname = data.getJSONObject(0).getString("Last_Name");
            umail = data.getJSONObject(0).getString("Email");
            uphone = data.getJSONObject(0).getString("Phone");
            uimage = data.getJSONObject(0).getString("Image");
            // Sent as the password whenever the password field is left empty.
            upassword = "0";

            fName.setText(ufname);
            lName.setText(ulname);
            phone.setText(uphone);

            mail.setText(umail);

            Glide.with(this)
                    .load(uimage)
                    .placeholder(R.drawable.profile)
                    .into(profile);
            // The field is disabled, but its prefilled text is still read and sent on Save.
            mail.setEnabled(false);
        } catch (Exception e) {
        }

        view = (ScrollView) findViewById(R.id.scrollView);
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending loaderTask, so it cannot run against an activity that has
        // been destroyed.
        if (myTimer != null)
            myTimer.cancel();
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:

                myTimer = new Timer();
                // loaderTask runs once, 10000 ms (ten seconds) after the click.
                myTimer.schedule(new loaderTask(), 10000);


                alph.setVisibility(RelativeLayout.VISIBLE);
                gif.setVisibility(RelativeLayout.VISIBLE);


                    httpClient = new OkHttpClient();






                // An empty field keeps the stored value, e.g. a cleared first name still sends the
                // ufname read in onCreate.
                if(!fName.getText().toString().isEmpty())
                    ufname = fName.getText().toString();

                if(!lName.getText().toString().isEmpty())
                    ulname = lName.getText().toString();

                if(!phone.getText().toString().isEmpty())
                    uphone = phone.getText().toString();

                if(!mail.getText().toString().isEmpty())
                    umail = mail.getText().toString();

                if(!password.getText().toString().isEmpty())
                    upassword = password.getText().toString();


                // Built from the final values, e.g. "Sara" and "Ali" give "Sara Ali".
                ufullname = ufname+" "+ulname;


                RequestBody formBody = new FormEncodingBuilder()
                        .add("ID", uid)
                        .add("First_Name", ufname)
                        .add("Last_Name", ulname)
                        .add("Full_Name", ufullname)
                        .add("Phone", uphone)
                        .add("Email", umail)
                        .add("Password", upassword)
                        .build();


                final Request request = new Request.Builder()
                        .addHeader("Content-Type","application/json; charset=utf-8")
                        .url(getString(R.string.GIT_USER_DATA)+"edit&id="+uid)
                        .post(formBody)
                        .build();
                final Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        Log.d("Test", "FB http call success + request success = " + request.toString());
                        try {
                            String responseText = response.body().string();
                            JSONArray users = new JSONArray(responseText);
                            // Only a parsed answer stops the timeout from freeing the screen.
                            isPageLoadedComplete = true;

                            // The reply replaces the stored login record, so later screens that
                            // read USER_ME see the saved values.
                            prefs.edit().putString(PREFS_USER_DATA, responseText).commit();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                alph.setVisibility(RelativeLayout.GONE);
                                gif.setVisibility(RelativeLayout.GONE);
                                startActivity(new Intent(ProfileActivity.this, HomeActivity.class));
                                finish();
                                }
                            });

                        } catch (JSONException e) {
                            // A reply that is not a JSON array only logs here; the flag stays
                            // false, so the timer hides the overlay and shows the toast.
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Runs on the Timer's own thread, so it posts its view changes to the UI thread. If a parsed
     * reply has already arrived it does nothing; otherwise it hides the overlay and shows a short
     * toast.
     */
    class loaderTask extends TimerTask {
        public void run() {
            try {
                System.out.println("Times Up");
                if (!isPageLoadedComplete) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            alph.setVisibility(RelativeLayout.GONE);
                            gif.setVisibility(RelativeLayout.GONE);

                            Toast.makeText(ProfileActivity.this, getString(R.string.M_title_internet), Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            } catch (Exception ex) {

            }
        }
    }
}
