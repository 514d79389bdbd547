/*
 * Shows two slots for comparing cars, each filled from a car JSON array kept in the default
 * SharedPreferences so the choice survives leaving the screen. On start it either redraws the
 * stored slots, when COMEFROM is HOME, or downloads one car by CAR_ID through WebGet. In the
 * second case onCallBackResult puts that car into the first empty slot and then redraws both
 * slots. Each filled slot shows an image, name, price and an X badge that empties it. The field
 * count tracks how many slots rendered, and checkButton shows the start button only at two; that
 * button passes both cars' ids and brands to StartDifferenceActivity. Tapping an empty slot opens
 * HomeActivity with StaticData.AddToCompare set, and a lost connection or failed fetch leads to a
 * dialog whose positive button retries the fetch.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarFullData;
import com.torsavex.elmalek.mohamed.elmalek.Models.Images;
import com.torsavex.elmalek.mohamed.elmalek.Models.NameValueData;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener so the two add slots and the start button share one onClick; the
 * onCallBackResult and onFailedResult hooks overridden below come from BaseActivity's side of the
 * contract.
 */
public class DifferenceActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * custom_font is applied to the car texts, hints, badges and start button; custom_font2 is
     * applied only to the toolbar title.
     */
    Typeface custom_font, custom_font2;
    /**
     * The launching intent, kept as a field because refresh reads its CAR_ID extra again on every
     * retry.
     */
    Intent intent;
    TextView hint1, hint2, TextName1, TextName2, TextPrice1, TextPrice2, PriceHint1, PriceHint2;
    LinearLayout add1, add2, chosenCar1, chosenCar2;
    ImageView image1, image2;
    /**
     * Raw JSON array text for each slot; an empty string marks the slot as empty, and every branch
     * below tests emptiness with equals(""). CarJSON holds the latest fetched response before it
     * is placed in a slot.
     */
    String CarJSON, CarJSONOne = "", CarJSONTwo = "";
    /**
     * Parsed car for each slot, built from the matching JSON text and set to null when its X badge
     * empties the slot.
     */
    CarFullData carFullData1, carFullData2;
    Button start;
    /**
     * Loading overlay shown while a car is being fetched and hidden again when a result or a
     * failure arrives.
     */
    RelativeLayout alph, gif;
    /**
     * Number of slots that rendered successfully. checkButton shows the start button only when it
     * equals 2, and each render or removal writes the new value to PREFS_CAR_COUNT.
     */
    int count = 0;

    SharedPreferences prefs;

    /**
     * Keys in the default SharedPreferences; the two data keys hold each slot's JSON text so
     * onCreate can restore the selection on a later visit.
     */
    private static final String PREFS_CAR_COUNT = "CAR_COUNT_ME";
    private static final String PREFS_CAR_ONE_DATA = "CAR_ONE_ME";
    private static final String PREFS_CAR_TWO_DATA = "CAR_TWO_ME";

    /**
     * X badges drawn on the filled slots; each field points at the most recently created badge for
     * its slot.
     */
    BadgeView badgeView1, badgeView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difference);
        // Slide-in transition on entry; onBackPressed plays the mirrored pair when leaving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // The built-in title is cleared; the toolbar_title TextView from the layout is used
        // instead and only gets its font here.
        setTitle("");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores both slots from earlier visits; a missing key reads as an empty string, which
        // every check below treats as an empty slot.
        CarJSONOne = prefs.getString(PREFS_CAR_ONE_DATA, "");
        CarJSONTwo = prefs.getString(PREFS_CAR_TWO_DATA, "");
        intent = getIntent();
        // COMEFROM must be present, because equals is called on it directly further down.
        String comeFrom = intent.getStringExtra("COMEFROM");

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        hint1 = (TextView) findViewById(R.id.hint_get_car1);
        hint2 = (TextView) findViewById(R.id.hint_get_car2);
        TextName1 = (TextView) findViewById(R.id.car_text_name_diff1);
        TextName2 = (TextView) findViewById(R.id.car_text_name_diff2);
        TextPrice1 = (TextView) findViewById(R.id.car_text_price_diff1);
        TextPrice2 = (TextView) findViewById(R.id.car_text_price_diff2);
        PriceHint1 = (TextView) findViewById(R.id.text_price_hint1);
        PriceHint2 = (TextView) findViewById(R.id.text_price_hint2);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        TextName1.setTypeface(custom_font);
        TextName2.setTypeface(custom_font);
        TextPrice1.setTypeface(custom_font);
        TextPrice2.setTypeface(custom_font);
        PriceHint1.setTypeface(custom_font);
        PriceHint2.setTypeface(custom_font);
        // add1 and add2 are the empty-slot views, chosenCar1 and chosenCar2 the filled-slot views;
        // each render or removal flips a pair so one is shown and the other is gone.
        add1 = (LinearLayout) findViewById(R.id.add_car1);
        add2 = (LinearLayout) findViewById(R.id.add_car2);
        chosenCar1 = (LinearLayout) findViewById(R.id.add_car11);
        chosenCar2 = (LinearLayout) findViewById(R.id.add_car22);
        image1 = (ImageView) findViewById(R.id.car_image_difference_1);
        image2 = (ImageView) findViewById(R.id.car_image_difference_2);
        // Both add slots and the start button go through onClick below, told apart by view id.
        add1.setOnClickListener(this);
        add2.setOnClickListener(this);
        start = (Button) findViewById(R.id.btn_start_difference);
        start.setTypeface(custom_font);
        start.setOnClickListener(this);
        // Registering a listener makes the overlay views clickable, so taps on them stop there
        // instead of reaching the slots beneath; onClick has no case for their ids.
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);
        hint1.setTypeface(custom_font);
        hint2.setTypeface(custom_font);
        toolbarTitle.setTypeface(custom_font2);
        // Runs first with count at 0, so the start button begins invisible before any slot has
        // rendered.
        checkButton();
        // From HOME only the stored slots are redrawn; any other value fetches the car named by
        // CAR_ID, which then goes into a free slot when the response arrives.
        if (comeFrom.equals("HOME")) {

            if (!CarJSONOne.equals("")) {
                // The slot is switched to its filled state before parsing. If parsing throws, the
                // catch empties the slot again, and count is not incremented.
                add1.setVisibility(View.GONE);
                chosenCar1.setVisibility(View.VISIBLE);
                try {
                    // The stored text is the whole response array saved by onCallBackResult. Every
                    // key read below is required: a missing one makes getString or getJSONArray
                    // throw a JSONException, which the catch turns back into an empty slot.
                    JSONArray models = new JSONArray(CarJSONOne);
                    if (models == null) {
                        return;
                    }
                    // Each element replaces carFullData1, so with several elements the last one
                    // wins. An empty array leaves carFullData1 as it was; if that is null,
                    // getModelImage below throws and the catch empties the slot.
                    for (int i = 0; i < models.length(); i++) {

                        String id = models.getJSONObject(i).getString("id");
                        String name = models.getJSONObject(i).getString("title");
                        String price = models.getJSONObject(i).getString("price");
                        String d30 = models.getJSONObject(i).getString("downpayment30");
                        String d40 = models.getJSONObject(i).getString("downpayment40");
                        String d50 = models.getJSONObject(i).getString("downpayment50");
                        String i30 = models.getJSONObject(i).getString("instellment30");
                        String i40 = models.getJSONObject(i).getString("instellment40");
                        String i50 = models.getJSONObject(i).getString("instellment50");

                        String typebrand = models.getJSONObject(i).getString("typebrand");
                        String modelImage = models.getJSONObject(i).getString("modelimg");
                        String allAccess = models.getJSONObject(i).getString("all_access");
                        String date = models.getJSONObject(i).getString("date");
                        JSONArray jsonArrayImages = models.getJSONObject(i).getJSONArray("images");
                        JSONArray jsonArrayMainData = models.getJSONObject(i).getJSONArray("overview");
                        JSONArray jsonArrayOtherData = models.getJSONObject(i).getJSONArray("other");
                        // Fresh lists for each element, so nothing carries over from an earlier
                        // element of the array.
                        List<Images> images = new ArrayList<>();
                        List<NameValueData> nameValueDataMain = new ArrayList<>();
                        List<NameValueData> nameValueDataOther = new ArrayList<>();
                        // overview entries become the main name/value list and other entries the
                        // second list, each read as name and value pairs in array order.
                        for (int j = 0; j < jsonArrayMainData.length(); j++) {
                            String mName = jsonArrayMainData.getJSONObject(j).getString("name");
                            String mValue = jsonArrayMainData.getJSONObject(j).getString("value");
                            nameValueDataMain.add(new NameValueData(mName, mValue));
                        }
                        for (int j = 0; j < jsonArrayOtherData.length(); j++) {
                            String mName = jsonArrayOtherData.getJSONObject(j).getString("name");
                            String mValue = jsonArrayOtherData.getJSONObject(j).getString("value");
                            nameValueDataOther.add(new NameValueData(mName, mValue));
                        }
                        // Gallery images are kept by their id and img fields, in array order.
                        for (int j = 0; j < jsonArrayImages.length(); j++) {
                            String imageId = jsonArrayImages.getJSONObject(j).getString("id");
                            String image = jsonArrayImages.getJSONObject(j).getString("img");
                            images.add(new Images(imageId, image));
                        }

                        carFullData1 = new CarFullData(id, name, price, price, d30, i30, d40, i40, d50, i50, date, typebrand, modelImage, images, nameValueDataMain, nameValueDataOther, allAccess);

                    }

                    // Glide is bound to the application context, so the load follows the
                    // application lifecycle rather than this activity's.
                    Glide.with(getApplicationContext()).load(carFullData1.getModelImage()).into(image1);
                    TextName1.setText(carFullData1.getName());
                    TextPrice1.setText(carFullData1.getPrice());
                    // The "X" badge is attached to chosenCar1 and acts as the remove control for slot
                    // one.
                    badgeView1 = new BadgeView(this, chosenCar1);
                    badgeView1.setBackgroundColor(getResources().getColor(R.color.red));
                    badgeView1.setTypeface(custom_font);
                    badgeView1.setTextSize(20);
                    badgeView1.setBackgroundResource(R.drawable.badge_ui_red2);
                    badgeView1.setText("X");
                    badgeView1.show();
                    // Removing slot one hides it, shows the add slot, clears the stored JSON and
                    // the parsed car, then lowers count and rechecks the button. For example, with
                    // both slots filled count goes from 2 to 1 and the start button turns
                    // invisible.
                    badgeView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chosenCar1.setVisibility(View.GONE);
                            add1.setVisibility(View.VISIBLE);
                            prefs.edit().putString(PREFS_CAR_ONE_DATA, "").commit();
                            CarJSONOne = "";
                            carFullData1 = null;
                            badgeView1.hide();
                            count--;
                            prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                            checkButton();
                        }
                    });
                    // count rises only after parsing, image, texts and badge have all succeeded; a
                    // failure above skips this and leaves count unchanged.
                    count++;
                    prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                    checkButton();
                } catch (Exception ex) {
                    Log.v("Error", ex.toString());
                    // A car that can't be read empties its slot again, so another can be chosen.
                    add1.setVisibility(View.VISIBLE);
                    chosenCar1.setVisibility(View.GONE);
                    // Clearing the stored JSON keeps the unreadable text from being loaded again
                    // on the next visit.
                    prefs.edit().putString(PREFS_CAR_ONE_DATA, "").commit();
                    CarJSONOne = "";
                }
            }
            // Slot two follows the same steps as slot one, using carFullData2, image2, the second
            // texts, badgeView2 and PREFS_CAR_TWO_DATA. Its count increment adds to what slot one
            // contributed, so two readable cars give 2.
            if (!CarJSONTwo.equals("")) {
                add2.setVisibility(View.GONE);
                chosenCar2.setVisibility(View.VISIBLE);
                try {
                    JSONArray models = new JSONArray(CarJSONTwo);
                    if (models == null) {
                        return;
                    }
                    for (int i = 0; i < models.length(); i++) {

                        String id = models.getJSONObject(i).getString("id");
                        String name = models.getJSONObject(i).getString("title");
                        String price = models.getJSONObject(i).getString("price");
                        String d30 = models.getJSONObject(i).getString("downpayment30");
                        String d40 = models.getJSONObject(i).getString("downpayment40");
                        String d50 = models.getJSONObject(i).getString("downpayment50");
                        String i30 = models.getJSONObject(i).getString("instellment30");
                        String i40 = models.getJSONObject(i).getString("instellment40");
                        String i50 = models.getJSONObject(i).getString("instellment50");
                        String typebrand = models.getJSONObject(i).getString("typebrand");
                        String modelImage = models.getJSONObject(i).getString("modelimg");
                        String allAccess = models.getJSONObject(i).getString("all_access");
                        String date = models.getJSONObject(i).getString("date");
                        JSONArray jsonArrayImages = models.getJSONObject(i).getJSONArray("images");
                        JSONArray jsonArrayMainData = models.getJSONObject(i).getJSONArray("overview");
                        JSONArray jsonArrayOtherData = models.getJSONObject(i).getJSONArray("other");
                        List<Images> images = new ArrayList<>();
                        List<NameValueData> nameValueDataMain = new ArrayList<>();
                        List<NameValueData> nameValueDataOther = new ArrayList<>();
                        for (int j = 0; j < jsonArrayMainData.length(); j++) {
                            String mName = jsonArrayMainData.getJSONObject(j).getString("name");
                            String mValue = jsonArrayMainData.getJSONObject(j).getString("value");
                            nameValueDataMain.add(new NameValueData(mName, mValue));
                        }
                        for (int j = 0; j < jsonArrayOtherData.length(); j++) {
                            String mName = jsonArrayOtherData.getJSONObject(j).getString("name");
                            String mValue = jsonArrayOtherData.getJSONObject(j).getString("value");
                            nameValueDataOther.add(new NameValueData(mName, mValue));
                        }
                        for (int j = 0; j < jsonArrayImages.length(); j++) {
                            String imageId = jsonArrayImages.getJSONObject(j).getString("id");
                            String image = jsonArrayImages.getJSONObject(j).getString("img");
                            images.add(new Images(imageId, image));
                        }

                        carFullData2 = new CarFullData(id, name, price, price, d30, i30, d40, i40, d50, i50, date, typebrand, modelImage, images, nameValueDataMain, nameValueDataOther, allAccess);

                    }

                    // Slot two is shown from carFullData2, the last element parsed from its array.
                    Glide.with(getApplicationContext()).load(carFullData2.getModelImage()).into(image2);
                    TextName2.setText(carFullData2.getName());
                    TextPrice2.setText(carFullData2.getPrice());
                    // The slot-two badge empties only slot two and its PREFS_CAR_TWO_DATA entry,
                    // leaving slot one untouched.
                    badgeView2 = new BadgeView(this, chosenCar2);
                    badgeView2.setBackgroundColor(getResources().getColor(R.color.red));
                    badgeView2.setTypeface(custom_font);
                    badgeView2.setTextSize(20);
                    badgeView2.setBackgroundResource(R.drawable.badge_ui_red2);
                    badgeView2.setText("X");
                    badgeView2.show();
                    badgeView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chosenCar2.setVisibility(View.GONE);
                            add2.setVisibility(View.VISIBLE);
                            prefs.edit().putString(PREFS_CAR_TWO_DATA, "").commit();
                            CarJSONTwo = "";
                            carFullData2 = null;
                            badgeView2.hide();
                            count--;
                            prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                            checkButton();
                        }
                    });
                    count++;
                    prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                    checkButton();
                } catch (Exception ex) {
                    // Same recovery as slot one: the slot returns to its add state and its stored
                    // JSON is cleared, while count is left as it was.
                    Log.v("Error", ex.toString());
                    add2.setVisibility(View.VISIBLE);
                    chosenCar2.setVisibility(View.GONE);
                    prefs.edit().putString(PREFS_CAR_TWO_DATA, "").commit();
                    CarJSONTwo = "";
                }
            }
        } else {
            // Not from HOME: fetch the car given by CAR_ID; the slots are drawn only once the
            // response arrives.
            refresh();
        }
    }

    /**
     * Starts the fetch of one car, or shows the retry dialog when there is no connection. It is
     * also the dialog's retry action, so it can run several times for one visit.
     */
    private void refresh() {

        if (isNetworkAvailable()) {

            // The overlay stays up until onCallBackResult or onFailedResult hides it.
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);
            // A missing CAR_ID extra is concatenated as the text null into the request URL.
            String id = intent.getStringExtra("CAR_ID");
            // The URL is the GET_CAR string resource followed by StaticData.BrandType and the
            // carid parameter. The Difference tag passed here is what onCallBackResult checks
            // before acting.
            new WebGet(this, getString(R.string.GET_CAR)   + StaticData.BrandType + "&carid=" + id, ActivityHelper.Tags.Difference);

        } else {
            showAlert();
        }
    }

    /**
     * Builds the no-connection dialog: the positive button calls refresh again, the negative
     * button has no listener and simply dismisses, and setCancelable lets the back key close it.
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));

            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying calls refresh, which checks the network again and can show
                            // this same dialog once more.
                            refresh();
                        }
                    });

            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet),
                    null);

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception ex) {
            // Any failure while building or showing the dialog is only logged.
            Log.v("ERROR", ex.getMessage());
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives null and therefore false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading the active network requires the ACCESS_NETWORK_STATE permission.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            isAvailable = true;
        } else {
            Log.v("Network Testing", "Not Available");
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * The start button is shown only at exactly 2 rendered slots. INVISIBLE rather than GONE keeps
     * its place in the layout so the slots do not shift.
     */
    public void checkButton() {
        if (count == 2) {
            start.setVisibility(View.VISIBLE);
        } else
            start.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() already finishes; the reverse slide comes from
        // overridePendingTransition below.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back key, including the reverse slide
            // transition.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Either empty slot opens HomeActivity to choose a car, after setting
            // StaticData.AddToCompare to true. This activity is not finished here, so it stays on
            // the back stack.
            case R.id.add_car1:
            case R.id.add_car2:
                Toast.makeText(getApplicationContext(), getString(R.string.chose_car_message), Toast.LENGTH_SHORT).show();
                StaticData.AddToCompare = true;
                startActivity(new Intent(this, HomeActivity.class));
                break;

            case R.id.btn_start_difference:

                // Passes both cars' ids and brands. It relies on carFullData1 and carFullData2
                // being set, which is why the start button is visible only when count is 2.
                Intent startIntent = new Intent(this, StartDifferenceActivity.class);
                startIntent.putExtra("CAR1_ID", carFullData1.getId());
                startIntent.putExtra("CAR2_ID", carFullData2.getId());
                startIntent.putExtra("CAR1_B", carFullData1.getBrand());
                startIntent.putExtra("CAR2_B", carFullData2.getBrand());
                startActivity(startIntent);
                break;
        }
    }

    @Override
    public void onCallBackResult(final JSONArray response, ActivityHelper.Tags tag) {
        if (tag == ActivityHelper.Tags.Difference) {
            if (response != null) {
                try {
                    // Views are changed inside runOnUiThread. If this call already runs on the UI
                    // thread the Runnable executes at once inside this try; otherwise it is queued
                    // for the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Both slots are drawn again below and each successful draw adds one,
                            // so count is rebuilt from zero. Example: slot one holds car A and the
                            // response is car B; B goes to slot two, count goes 0 to 1 to 2, and
                            // start becomes visible.
                            count = 0;
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                            // The whole response array, as text, is what gets stored in a slot and
                            // later parsed from it.
                            CarJSON = response.toString();
                            // The fetched car goes into the first empty slot: slot one when it
                            // is empty, otherwise slot two when that is empty. When both slots
                            // are already filled, the response is not stored and only the existing
                            // two are redrawn.
                            if (CarJSONTwo.equals("") && CarJSONOne.equals("")) {
                                // Both slots empty: the new car goes into slot one.
                                prefs.edit().putString(PREFS_CAR_ONE_DATA, CarJSON).commit();
                                CarJSONOne = CarJSON;
                            } else {
                                // Slot one empty while slot two is filled: the new car still goes
                                // into slot one, not into slot two.
                                if (CarJSONOne.equals("")) {
                                    prefs.edit().putString(PREFS_CAR_ONE_DATA, CarJSON).commit();
                                    CarJSONOne = CarJSON;
                                } else {
                                    if (CarJSONTwo.equals("")) {
                                        prefs.edit().putString(PREFS_CAR_TWO_DATA, CarJSON).commit();
                                        CarJSONTwo = CarJSON;
                                    }
                                }
                            }


                            // This re-renders slot one even if it was filled earlier. A new
                            // BadgeView is attached to chosenCar1 each time this runs.
                            if (!CarJSONOne.equals("")) {
                                add1.setVisibility(View.GONE);
                                chosenCar1.setVisibility(View.VISIBLE);
                                try {
                                    // Same parse as in onCreate: a missing key throws, and the
                                    // catch below empties slot one.
                                    JSONArray models = new JSONArray(CarJSONOne);
                                    if (models == null) {
                                        return;
                                    }
                                    for (int i = 0; i < models.length(); i++) {

                                        String id = models.getJSONObject(i).getString("id");
                                        String name = models.getJSONObject(i).getString("title");
                                        String price = models.getJSONObject(i).getString("price");
                                        String d30 = models.getJSONObject(i).getString("downpayment30");
                                        String d40 = models.getJSONObject(i).getString("downpayment40");
                                        String d50 = models.getJSONObject(i).getString("downpayment50");
                                        String i30 = models.getJSONObject(i).getString("instellment30");
                                        String i40 = models.getJSONObject(i).getString("instellment40");
                                        String i50 = models.getJSONObject(i).getString("instellment50");

                                        String typebrand = models.getJSONObject(i).getString("typebrand");
                                        String modelImage = models.getJSONObject(i).getString("modelimg");
                                        String allAccess = models.getJSONObject(i).getString("all_access");
                                        String date = models.getJSONObject(i).getString("date");
                                        JSONArray jsonArrayImages = models.getJSONObject(i).getJSONArray("images");
                                        JSONArray jsonArrayMainData = models.getJSONObject(i).getJSONArray("overview");
                                        JSONArray jsonArrayOtherData = models.getJSONObject(i).getJSONArray("other");
                                        List<Images> images = new ArrayList<>();
                                        List<NameValueData> nameValueDataMain = new ArrayList<>();
                                        List<NameValueData> nameValueDataOther = new ArrayList<>();
                                        for (int j = 0; j < jsonArrayMainData.length(); j++) {
                                            String mName = jsonArrayMainData.getJSONObject(j).getString("name");
                                            String mValue = jsonArrayMainData.getJSONObject(j).getString("value");
                                            nameValueDataMain.add(new NameValueData(mName, mValue));
                                        }
                                        for (int j = 0; j < jsonArrayOtherData.length(); j++) {
                                            String mName = jsonArrayOtherData.getJSONObject(j).getString("name");
                                            String mValue = jsonArrayOtherData.getJSONObject(j).getString("value");
                                            nameValueDataOther.add(new NameValueData(mName, mValue));
                                        }
                                        for (int j = 0; j < jsonArrayImages.length(); j++) {
                                            String imageId = jsonArrayImages.getJSONObject(j).getString("id");
                                            String image = jsonArrayImages.getJSONObject(j).getString("img");
                                            images.add(new Images(imageId, image));
                                        }

                                        carFullData1 = new CarFullData(id, name, price, price, d30, i30, d40, i40, d50, i50, date, typebrand, modelImage, images, nameValueDataMain, nameValueDataOther, allAccess);

                                    }

                                    Glide.with(getApplicationContext()).load(carFullData1.getModelImage()).into(image1);
                                    TextName1.setText(carFullData1.getName());
                                    TextPrice1.setText(carFullData1.getPrice());
                                    // DifferenceActivity.this is needed here because this inside
                                    // the Runnable refers to the Runnable, not to the activity.
                                    badgeView1 = new BadgeView(DifferenceActivity.this, chosenCar1);
                                    badgeView1.setBackgroundColor(getResources().getColor(R.color.red));
                                    badgeView1.setTypeface(custom_font);
                                    badgeView1.setTextSize(20);
                                    badgeView1.setBackgroundResource(R.drawable.badge_ui_red2);
                                    badgeView1.setText("X");
                                    badgeView1.show();
                                    badgeView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chosenCar1.setVisibility(View.GONE);
                                            add1.setVisibility(View.VISIBLE);
                                            prefs.edit().putString(PREFS_CAR_ONE_DATA, "").commit();
                                            CarJSONOne = "";
                                            carFullData1 = null;
                                            badgeView1.hide();
                                            count--;
                                            prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                                            checkButton();
                                        }
                                    });
                                    // First contribution to the rebuilt count.
                                    count++;
                                    prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                                    checkButton();
                                } catch (Exception ex) {
                                    Log.v("Error", ex.toString());
                                    add1.setVisibility(View.VISIBLE);
                                    chosenCar1.setVisibility(View.GONE);
                                    prefs.edit().putString(PREFS_CAR_ONE_DATA, "").commit();
                                    CarJSONOne = "";
                                }
                            }
                            // Slot two is drawn after slot one, whether it was filled by this
                            // response or earlier, so a readable pair ends with count at 2.
                            if (!CarJSONTwo.equals("")) {
                                add2.setVisibility(View.GONE);
                                chosenCar2.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray models = new JSONArray(CarJSONTwo);
                                    if (models == null) {
                                        return;
                                    }
                                    for (int i = 0; i < models.length(); i++) {

                                        String id = models.getJSONObject(i).getString("id");
                                        String name = models.getJSONObject(i).getString("title");
                                        String price = models.getJSONObject(i).getString("price");
                                        String d30 = models.getJSONObject(i).getString("downpayment30");
                                        String d40 = models.getJSONObject(i).getString("downpayment40");
                                        String d50 = models.getJSONObject(i).getString("downpayment50");
                                        String i30 = models.getJSONObject(i).getString("instellment30");
                                        String i40 = models.getJSONObject(i).getString("instellment40");
                                        String i50 = models.getJSONObject(i).getString("instellment50");
                                        String typebrand = models.getJSONObject(i).getString("typebrand");
                                        String modelImage = models.getJSONObject(i).getString("modelimg");
                                        String allAccess = models.getJSONObject(i).getString("all_access");
                                        String date = models.getJSONObject(i).getString("date");
                                        JSONArray jsonArrayImages = models.getJSONObject(i).getJSONArray("images");
                                        JSONArray jsonArrayMainData = models.getJSONObject(i).getJSONArray("overview");
                                        JSONArray jsonArrayOtherData = models.getJSONObject(i).getJSONArray("other");
                                        List<Images> images = new ArrayList<>();
                                        List<NameValueData> nameValueDataMain = new ArrayList<>();
                                        List<NameValueData> nameValueDataOther = new ArrayList<>();
                                        for (int j = 0; j < jsonArrayMainData.length(); j++) {
                                            String mName = jsonArrayMainData.getJSONObject(j).getString("name");
                                            String mValue = jsonArrayMainData.getJSONObject(j).getString("value");
                                            nameValueDataMain.add(new NameValueData(mName, mValue));
                                        }
                                        for (int j = 0; j < jsonArrayOtherData.length(); j++) {
                                            String mName = jsonArrayOtherData.getJSONObject(j).getString("name");
                                            String mValue = jsonArrayOtherData.getJSONObject(j).getString("value");
                                            nameValueDataOther.add(new NameValueData(mName, mValue));
                                        }
                                        for (int j = 0; j < jsonArrayImages.length(); j++) {
                                            String imageId = jsonArrayImages.getJSONObject(j).getString("id");
                                            String image = jsonArrayImages.getJSONObject(j).getString("img");
                                            images.add(new Images(imageId, image));
                                        }

                                        carFullData2 = new CarFullData(id, name, price, price, d30, i30, d40, i40, d50, i50, date, typebrand, modelImage, images, nameValueDataMain, nameValueDataOther, allAccess);

                                    }

                                    Glide.with(getApplicationContext()).load(carFullData2.getModelImage()).into(image2);
                                    TextName2.setText(carFullData2.getName());
                                    TextPrice2.setText(carFullData2.getPrice());
                                    // The outer activity reference is used again, as for
                                    // badgeView1.
                                    badgeView2 = new BadgeView(DifferenceActivity.this, chosenCar2);
                                    badgeView2.setBackgroundColor(getResources().getColor(R.color.red));
                                    badgeView2.setTypeface(custom_font);
                                    badgeView2.setTextSize(20);
                                    badgeView2.setBackgroundResource(R.drawable.badge_ui_red2);
                                    badgeView2.setText("X");
                                    badgeView2.show();
                                    badgeView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chosenCar2.setVisibility(View.GONE);
                                            add2.setVisibility(View.VISIBLE);
                                            prefs.edit().putString(PREFS_CAR_TWO_DATA, "").commit();
                                            CarJSONTwo = "";
                                            carFullData2 = null;
                                            badgeView2.hide();
                                            count--;
                                            prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                                            checkButton();
                                        }
                                    });
                                    // Second contribution; checkButton reveals the start button
                                    // when both slots succeeded.
                                    count++;
                                    prefs.edit().putInt(PREFS_CAR_COUNT, count).commit();
                                    checkButton();
                                } catch (Exception ex) {
                                    Log.v("Error", ex.toString());
                                    add2.setVisibility(View.VISIBLE);
                                    chosenCar2.setVisibility(View.GONE);
                                    prefs.edit().putString(PREFS_CAR_TWO_DATA, "").commit();
                                    CarJSONTwo = "";
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Catches failures from runOnUiThread itself, and from the Runnable when it
                    // ran at once on this thread; parsing errors inside each slot are already
                    // caught there.
                    Log.v("Error", ex.toString());
                }
            }
        }
    }

    @Override
    public void onFailedResult() {
        // The fetch failed: hide the loading overlay on the UI thread and offer the retry dialog,
        // whose positive button calls refresh again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alph.setVisibility(View.GONE);
                gif.setVisibility(View.GONE);
                showAlert();
            }
        });
    }
}
