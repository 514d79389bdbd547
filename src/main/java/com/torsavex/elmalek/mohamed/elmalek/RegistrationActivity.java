/*
 * Collects a new user's name, email and phone, plus a password for plain sign-up, and posts them
 * as a form to the URL held in the FACEBOOK_LINK string resource. onCreate reads the "COME_FROM"
 * extra to pick a type code ("3" for Google, "2" for Facebook, "1" otherwise) and, for the social
 * types, pre-fills the form from profile JSON. onClick validates the fields with checkText, shows
 * a loading overlay, builds the form for the current type and enqueues it with the shared
 * registration callback. On success that callback saves the user JSON and a login flag in default
 * shared preferences, then opens the home screen through end(). Without a network, showAlert
 * offers a retry that goes through refresh back into the register button's click.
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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Form widgets, bound in onCreate; their text is read again on every register tap, so edits
     * made after pre-filling are what get sent.
     */
    EditText fName,lName,password,mail,phone;
    Button registerNow;
    ScrollView view;
    /**
     * type holds the code "1", "2" or "3" that selects the form layout in onClick, and LINK holds
     * the registration URL. Any profile field that the current flow never assigns stays null.
     */
    String COME_FROM,type,first_name,last_name,name,mEmail,link,id,birthday,gender
            ,picture,phone_number,company,work,address,LINK;
    /**
     * alph and gif together make the loading overlay, shown just before a request is sent and
     * hidden by the callbacks. spacer is resized in the social flows.
     */
    RelativeLayout alph,gif,spacer;
    TextView toolbarTitle;
    Typeface custom_font,custom_font2;
    TextInputLayout passwordLayout;
    /**
     * Default shared preferences, written only by the registration callback on success.
     */
    SharedPreferences prefs;
    /**
     * Replaced with a new client on each register tap.
     */
    private OkHttpClient httpClient;
    /**
     * Key of the boolean set to true once registration succeeds.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME";
    /**
     * Key of the raw response text, the whole user array as a JSON string.
     */
    private static final String PREFS_USER_DATA ="USER_ME";

    /**
     * Posted by the registration requests when the server fails or refuses: the server error
     * toast, and the loading overlay hidden.
     */
    private final Runnable serverError = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through runOnUiThread, because it touches views.
            Toast.makeText(RegistrationActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
            alph.setVisibility(View.GONE);
            gif.setVisibility(View.GONE);
        }
    };

    /**
     * The answer of every kind of registration: a user array is saved and signs the user in; an
     * empty array "[]", an answer that can't be read or no answer is a failed registration and
     * keeps the user logged out.
     */
    private final Callback registration = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // OkHttp calls this off the UI thread, so the error handling is posted back to it.
            runOnUiThread(serverError);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            try {
                // The body is read as text once here. The same string is both parsed and stored,
                // so what is saved is exactly what the server sent.
                String responseText = response.body().string();
                // Only a top-level array parses. An object answer such as {"error":1} throws
                // JSONException and lands in the catch. An answer of "[{...}]" has length 1 and is
                // accepted.
                JSONArray users = new JSONArray(responseText);
                if (users.length() > 0) {
                    // Each edit is committed synchronously, and the data is committed before the
                    // flag, so the login flag is written only after the user data.
                    prefs.edit().putString(PREFS_USER_DATA, responseText).commit();
                    prefs.edit().putBoolean(PREFS_LOGIN, true).commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                            // end() leaves this screen, so the overlay is hidden first.
                            end();
                        }
                    });
                } else {
                    runOnUiThread(serverError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(serverError);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Slide-in transition for this screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // The action bar title is blanked so only the custom toolbarTitle view shows.
        setTitle("");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // All three registration types post to this one URL.
        LINK = getString(R.string.FACEBOOK_LINK);
        Intent intent = getIntent();
        // This extra must be present. The equals checks below are called on it, so a null value
        // throws there.
        COME_FROM = intent.getStringExtra("COME_FROM");

        // Plain font for the form fields and button, and a bold font for the toolbar title, both
        // loaded from assets.
        custom_font = Typeface.createFromAsset(getAssets(),"fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(),"fonts/29ltbukrabold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        spacer = (RelativeLayout) findViewById(R.id.layout_null);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        fName = (EditText) findViewById(R.id.edit_registration_first_name);
        lName = (EditText) findViewById(R.id.edit_registration_last_name);
        password = (EditText) findViewById(R.id.edit_registration_password);
        mail = (EditText) findViewById(R.id.edit_registration_mail);
        phone = (EditText) findViewById(R.id.edit_registration_phone);
        registerNow = (Button) findViewById(R.id.btn_register_now);
        passwordLayout = (TextInputLayout) findViewById(R.id.password_layer);

        toolbarTitle.setTypeface(custom_font2);
        fName.setTypeface(custom_font);
        lName.setTypeface(custom_font);
        password.setTypeface(custom_font);
        mail.setTypeface(custom_font);
        phone.setTypeface(custom_font);
        registerNow.setTypeface(custom_font);

        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);

        // Giving the overlay views a click listener makes them clickable. Taps on the overlay are
        // then consumed there, and onClick's default case ignores them, so they don't reach the
        // form underneath.
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);
        registerNow.setOnClickListener(this);

        // Only "GOOGLE" and "FACEBOOK" get pre-filling; any other value is treated as plain
        // sign-up.
        if (COME_FROM.equals("GOOGLE"))
        {
            // The Google email comes from the intent extra, not from the profile JSON.
            mEmail = intent.getStringExtra("email_id");
            try {
                // type is set before parsing, so a failed parse still leaves the Google form
                // layout selected for submission.
                type = "3";
                // The Google profile is read from a static field that some earlier screen must
                // have filled. If it is null or not valid JSON, this constructor throws and the
                // catch below only logs it, so no profile field is read and nothing is filled in.
                JSONObject profileData = new JSONObject(AbstractGetNameTask.GOOGLE_USER_DATA);
                Log.v("test",profileData.toString());
                // Absent keys become the placeholder "0", which is sent to the server unchanged.
                id = profileData.has("id") ? profileData.getString("id") : "0";
                first_name = profileData.has("given_name") ? profileData.getString("given_name")
                        : "0";
                last_name = profileData.has("family_name")? profileData.getString("family_name")
                        : "0";
                name = profileData.has("name")? profileData.getString("name") : "0";
                birthday = profileData.has("birthday")? profileData.getString("birthday") : "0";
                gender = profileData.has("gender")? profileData.getString("gender") : "0";
                link = profileData.has("link")? profileData.getString("link") : "0";
                picture = profileData.has("picture") ? profileData.getString("picture"):"0";

                // Hiding the password field also makes checkText skip it. The Google form sends
                // "0" as the password.
                password.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);

                fName.setText(first_name);
                lName.setText(last_name);
                mail.setText(mEmail);
                // The phone error is shown at once, since the profile supplies no phone number.
                phone.setError(getString(R.string.E_phone));

                // A weight of 2.3 on the spacer takes up the room left by the hidden password row.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.3f);
                spacer.setLayoutParams(param);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        else if (COME_FROM.equals("FACEBOOK"))
        {
            // Facebook profile JSON passed in as a string extra.
            String data = intent.getStringExtra("FACEBOOK_DATA");
            try
            {
                JSONObject fbUser = new JSONObject(data);
                // As in the Google branch, type is fixed before any field is read, so a later JSON
                // error still leaves type "2".
                type               = "2";
                id                 =  fbUser.has("id")? fbUser.getString("id") : "0";
                first_name         =  fbUser.has("first_name")? fbUser.getString("first_name") : "0";
                last_name          =  fbUser.has("last_name")? fbUser.getString("last_name") : "0";
                name               =  fbUser.has("name")? fbUser.getString("name") : "0";
                // Unlike the other fields, a missing email defaults to "", not "0". The mail field
                // then starts empty, and checkText makes the user enter one.
                mEmail             =  fbUser.has("email")? fbUser.getString("email") : "";
                birthday           =  fbUser.has("birthday")? fbUser.getString("birthday") : "0";
                gender             =  fbUser.has("gender")?  fbUser.getString("gender") : "0";
                // Only the first "work" entry is used; an employer or position it lacks is "0".
                company            =  fbUser.has("work") && fbUser.getJSONArray("work").getJSONObject(0).has("employer")? fbUser.getJSONArray("work").getJSONObject(0).getJSONObject("employer").getString("name") : "0";
                work               =  fbUser.has("work") && fbUser.getJSONArray("work").getJSONObject(0).has("position")? fbUser.getJSONArray("work").getJSONObject(0).getJSONObject("position").getString("name") : "0";
                link               =  fbUser.has("link")? fbUser.getString("link") : "0";
                // Only the location's "name" is used as the address.
                address            =  fbUser.has("location")? fbUser.getJSONObject("location").getString("name") : "0";
                // The picture URL is built from id; with no "id" key it becomes ".../0/picture".
                picture            =  "https://graph.facebook.com/"+id+"/picture";

                password.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);

                fName.setText(first_name);
                lName.setText(last_name);
                mail.setText(mEmail);
                phone.setError(getString(R.string.E_phone));

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.3f);
                spacer.setLayoutParams(param);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Plain sign-up: nothing is pre-filled and the password field stays visible and
            // required.
            type = "1";
        }

        view = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view may take focus ahead of its children.
        view.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the scroll area pulls focus from the edit texts. Returning false leaves
                // the touch for normal scrolling.
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    /**
     * Retry path from the no-network dialog. When online it re-runs the register tap, which checks
     * the network again. When still offline it shows the dialog again, so the user can retry
     * repeatedly.
     */
    private void refresh()
    {
        if (isNetworkAvailable())
        {
            registerNow.callOnClick();
        }
        else
        {
            showAlert();
        }
    }

    /**
     * Dialog with a retry button that calls refresh and a cancel button that just dismisses. Any
     * exception while building or showing it is logged and dropped.
     */
    private void showAlert()
    {
        try {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    refresh();
                }
            });

            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();}
        catch (Exception e1)
        {
            Log.v("ERROR",e1.getMessage());
        }
    }

    public boolean isNetworkAvailable()
    {
        // The connectivity service is taken from the application context rather than the activity.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;

        }
        Log.v("Network Testing", "Not Available");
        return false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back always leads to the login screen, with "REG" telling that screen where the user
        // came from.
        Intent intent = new Intent(RegistrationActivity.this,LoginBaseActivity.class);
        intent.putExtra("COME_FROM","REG");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home: {
                // The toolbar up arrow behaves exactly like the back key.
                onBackPressed();
                return true;}
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_register_now :
                // The network is checked on every tap; offline taps only show the dialog and send
                // nothing.
                if(isNetworkAvailable())
                {
                    try
                    {
                        // A new client is made on every tap.
                        httpClient = new OkHttpClient();
                        // The three branches differ only in the form fields. Google sends its
                        // profile link as Google_Url, Facebook sends work, company, address and
                        // Facebook_Url, and plain sign-up sends the typed password with "0" for
                        // every profile field.
                        if(type.equals("3"))
                        {
                            // A failed validation just leaves the error marks on the fields; no
                            // overlay is shown and nothing is sent.
                            if (checkText())
                            {
                                // The overlay is shown only once validation has passed; every
                                // outcome of the registration callback hides it again.
                                alph.setVisibility(View.VISIBLE);
                                gif.setVisibility(View.VISIBLE);
                                first_name = fName.getText().toString();
                                last_name = lName.getText().toString();
                                // The full name is rebuilt from the edited fields, replacing the
                                // profile's "name". For example, "Sara" and "Ali" give "Sara Ali".
                                name = first_name+" "+last_name;
                                mEmail = mail.getText().toString();
                                phone_number = phone.getText().toString();



                                // Every key is always sent, and fields the type lacks get "0", so
                                // the server sees the same set of keys for each type.
                                RequestBody formBody = new FormEncodingBuilder()
                                        .add("Type",type)
                                        .add("ID",id)
                                        .add("First_Name",first_name)
                                        .add("Last_Name",last_name)
                                        .add("Full_Name",name)
                                        .add("Phone",phone_number)
                                        .add("Email",mEmail)
                                        .add("Birthday",birthday)
                                        .add("Gender",gender)
                                        .add("Image",picture)
                                        .add("Work","0")
                                        .add("Company","0")
                                        .add("Address","0")
                                        .add("Facebook_Url","0")
                                        .add("Password","0")
                                        .add("Google_Url",link)
                                        .build();


                                Request request = new Request.Builder()
                                        .addHeader("Content-Type", "application/json; charset=utf-8")
                                        .url(LINK)
                                        .post(formBody)
                                        .build();

                                Call call = httpClient.newCall(request);

                                // Asynchronous: onClick returns at once, and the result arrives in
                                // the registration callback.
                                call.enqueue(registration);
                            }
                        }
                        else if (type.equals("2"))
                        {
                            if (checkText())
                            {
                                alph.setVisibility(View.VISIBLE);
                                gif.setVisibility(View.VISIBLE);
                                first_name = fName.getText().toString();
                                last_name = lName.getText().toString();
                                // Same full-name rule as the Google branch.
                                name = first_name+" "+last_name;
                                mEmail = mail.getText().toString();
                                phone_number = phone.getText().toString();



                                RequestBody formBody = new FormEncodingBuilder()
                                        .add("Type",type)
                                        .add("ID",id)
                                        .add("First_Name",first_name)
                                        .add("Last_Name",last_name)
                                        .add("Full_Name",name)
                                        .add("Phone",phone_number)
                                        .add("Email",mEmail)
                                        .add("Birthday",birthday)
                                        .add("Gender",gender)
                                        .add("Image",picture)
                                        .add("Work",work)
                                        .add("Company",company)
                                        .add("Address",address)
                                        .add("Facebook_Url",link)
                                        .add("Password","0")
                                        .add("Google_Url","0")
                                        .build();


                                Request request = new Request.Builder()
                                        .addHeader("Content-Type", "application/json; charset=utf-8")
                                        .url(LINK)
                                        .post(formBody)
                                        .build();

                                Call call = httpClient.newCall(request);

                                call.enqueue(registration);
                            }

                        }
                        else
                        {
                            if (checkText())
                            {
                                alph.setVisibility(View.VISIBLE);
                                gif.setVisibility(View.VISIBLE);
                                first_name = fName.getText().toString();
                                last_name = lName.getText().toString();
                                name = first_name+" "+last_name;
                                mEmail = mail.getText().toString();
                                // The password is read only in plain sign-up; the social branches
                                // never read this field.
                                String p = password.getText().toString();
                                phone_number = phone.getText().toString();



                                RequestBody formBody = new FormEncodingBuilder()
                                        .add("Type",type)
                                        .add("ID","0")
                                        .add("First_Name",first_name)
                                        .add("Last_Name",last_name)
                                        .add("Full_Name",name)
                                        .add("Phone",phone_number)
                                        .add("Email",mEmail)
                                        .add("Birthday","0")
                                        .add("Gender","0")
                                        .add("Image","0")
                                        .add("Work","0")
                                        .add("Company","0")
                                        .add("Address","0")
                                        .add("Facebook_Url","0")
                                        .add("Password",p)
                                        .add("Google_Url","0")
                                        .build();

                                Request request = new Request.Builder()
                                        .addHeader("Content-Type", "application/json; charset=utf-8")
                                        .url(LINK)
                                        .post(formBody)
                                        .build();

                                Call call = httpClient.newCall(request);

                                call.enqueue(registration);
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    showAlert();
                }
                break;

            default:break;
        }
    }

    /**
     * Runs every check without stopping at the first failure, so all fields show their errors at
     * once, and it counts them. The email only has to contain "@", so "a@b" passes. The phone must
     * be exactly 11 characters: "01012345678" passes and "0101234567" fails. The password is
     * checked only while its field is visible.
     */
    public boolean checkText()
    {
        int errorNum = 0;

        if (fName.getText().toString().isEmpty())
        {
            fName.setError(getString(R.string.E_f_name));
            errorNum++;
        }
        else
        {
            // A field that passes has its earlier error cleared, so old marks don't linger after a
            // retry.
            fName.setError(null);
        }

        if (lName.getText().toString().isEmpty())
        {
            lName.setError(getString(R.string.E_l_name));
            errorNum++;
        }
        else
        {
            lName.setError(null);
        }

        if (mail.getText().toString().isEmpty())
        {
            mail.setError(getString(R.string.E_email));
            errorNum++;
        }
        else
        {
            if (mail.getText().toString().contains("@"))
            {
                mail.setError(null);
            }
            else
            {
                mail.setError(getString(R.string.E_email1));
                errorNum++;
            }
        }

        if (phone.getText().toString().isEmpty())
        {
            phone.setError(getString(R.string.E_phone));
            errorNum++;
        }
        else
        {
            if(phone.getText().toString().length() == 11)
            {
                phone.setError(null);
            }
            else
            {
                phone.setError(getString(R.string.E_phone2));
                errorNum++;
            }
        }

        // In the social flows the password field is hidden, so this check is skipped.
        if (password.getVisibility() == View.VISIBLE)
        {
            if (password.getText().toString().isEmpty())
            {
                password.setError(getString(R.string.E_password));
                errorNum++;
            }
            else
            {
                password.setError(null);
            }
        }

        // Valid only when no check failed.
        if (errorNum ==0)
            return true;
        else
            return false;
    }

    private void end()
    {
        // finish() removes the form, so back from the home screen does not return here.
        startActivity(new Intent(RegistrationActivity.this,HomeActivity.class));
        finish();
    }
}
