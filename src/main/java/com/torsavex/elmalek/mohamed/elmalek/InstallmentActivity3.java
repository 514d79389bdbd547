/*
 * Runs one step of a car installment calculator. It takes the car and question details passed in
 * the Intent, downloads the installment plans, and lists their titles in the first spinner.
 * Picking a plan sets the minimum down payment and fills a second spinner with year counts. The
 * Next button checks the typed down payment, works out a monthly installment with calInst, and
 * passes everything on to InstallmentActivity4. The spinner listeners fill ratio, yearsNum,
 * minDownPayment and systemType, and Next reads them, so a plan and a year count must be chosen before
 * Next can succeed.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavex.elmalek.mohamed.elmalek.Models.Installment;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InstallmentActivity3 extends BaseActivity implements View.OnClickListener {
    private static final String PREFS_USER_DATA = "USER_ME";
    private static final String PREFS_LOGIN = "LOGIN_ME";
    List<String> years_num;
    RelativeLayout alphaLayout, gifLayout;
    Typeface custom_font, custom_font2;
    SharedPreferences prefs;
    Boolean login;
    /**
     * carPrice and the question strings arrive through the Intent, but minDownPayment and yearsNum are
     * set only by the spinner listeners.
     */
    String carId, carPrice, carName, minDownPayment, brandType, workId, yearsNum, question1, question2, question3;
    /**
     * value, ratio and years are copied from the selected Installment as raw strings, and
     * systemType holds its title; they stay null until a plan is selected.
     */
    String value, ratio, years, systemType;
    private Toolbar toolbar;
    TextView toolbarTitle;
    Button type1Button, type2Button, type3Button, type4Button, next;
    Spinner type1, type2;
    EditText price, startPrice;
    /**
     * Static, so it is shared by every instance; each successful response replaces it with a new
     * list, and spinner positions index straight into it.
     */
    public static List<Installment> InstallmentList;

    /**
     * Reads the car data from the Intent and wires the fonts, buttons and overlay layouts before
     * refresh() starts the download, because the response handler fills these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installment3);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        login = prefs.getBoolean(PREFS_LOGIN, false);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");
//***************Set up Toolbar*************************************************
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(custom_font2);

        Intent intent = getIntent();
        brandType = intent.getStringExtra("TYPE_BRAND");
        carId = intent.getStringExtra("CAR_ID");
        carPrice = intent.getStringExtra("CAR_PRICE");
        carName = intent.getStringExtra("CAR_NAME");
        workId = intent.getStringExtra("WORK_ID");
        question1 = intent.getStringExtra("Q1");
        question2 = intent.getStringExtra("Q2");
        question3 = intent.getStringExtra("Q3");

        type1 = (Spinner) findViewById(R.id.spinner_type1);
        type2 = (Spinner) findViewById(R.id.spinner_type2);

        price = (EditText) findViewById(R.id.edit_car_price);
        startPrice = (EditText) findViewById(R.id.edit_car_start_price);
        price.setTypeface(custom_font);
        // The car price field only shows carPrice; the user edits only the down payment.
        price.setEnabled(false);
        startPrice.setTypeface(custom_font);

        type1Button = (Button) findViewById(R.id.button_type1);
        type2Button = (Button) findViewById(R.id.button_type2);
        type3Button = (Button) findViewById(R.id.button_type3);
        type4Button = (Button) findViewById(R.id.button_type4);
        next = (Button) findViewById(R.id.button_next);

        type1Button.setOnClickListener(this);
        type2Button.setOnClickListener(this);
        type3Button.setOnClickListener(this);
        type4Button.setOnClickListener(this);
        next.setOnClickListener(this);

        type1Button.setTypeface(custom_font);
        type2Button.setTypeface(custom_font);
        type3Button.setTypeface(custom_font);
        type4Button.setTypeface(custom_font);
        next.setTypeface(custom_font);

        alphaLayout = (RelativeLayout) findViewById(R.id.alpha_layout);
        gifLayout = (RelativeLayout) findViewById(R.id.gif_layout);

        // The overlays get this as click listener, but onClick has no case for their ids, so while
        // they are visible they take touches without doing anything.
        alphaLayout.setOnClickListener(this);
        gifLayout.setOnClickListener(this);

        refresh();

    }

    /**
     * Shows the loading overlays and starts a WebGet tagged Installment3; onCallBackResult acts
     * only on that tag and hides the overlays. With no connection it shows the retry dialog
     * instead.
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            alphaLayout.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.VISIBLE);
            new WebGet(this, getString(R.string.INSTALLMENT), ActivityHelper.Tags.Installment3);


        } else {
            showAlert();
        }
    }

    /**
     * The positive button calls refresh() again, so a retry can loop back here if the network is
     * still down; the negative button and cancelling just close the dialog.
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {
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
     * getActiveNetworkInfo returns null when no network is active, so both null and not-connected
     * count as unavailable.
     */
    public boolean isNetworkAvailable() {

        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            available = true;
        } else {
            Log.v("Network Testing", "Not Available");
        }

        return available;
    }


    /**
     * Plays the right-slide animations after finishing, mirroring the left-slide entry set in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    /**
     * The first two buttons open their spinners with performClick, so the styled buttons stand in
     * for the spinners' own views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_type1:
                type1.performClick();
                break;
            case R.id.button_type2:
                type2.performClick();
                break;
            case R.id.button_type3:
                break;
            case R.id.button_type4:
                break;
            case R.id.button_next:
                /**
                 * Check Input Data 
                 */
                try {
                    startPrice.setError(null);
                    // If no plan or year has been chosen yet, ratio, yearsNum or minDownPayment is null
                    // and parseDouble throws; so does non-numeric text. The catch below then shows
                    // the price error, and the screen stays where it is.
                    double downPayment = Double.parseDouble(startPrice.getText().toString()),
                    minimumPayment = Double.parseDouble(minDownPayment), price = Double.parseDouble(carPrice),
                            r = Double.parseDouble(ratio),y = Double.parseDouble(yearsNum);
                        // The down payment must be at least the plan minimum and below the car
                        // price. For example, with a minimum of 40000 and a price of 200000, 40000
                        // passes, 39999 fails, and 200000 fails. The break leaves the switch
                        // without opening the next screen.
                        if (downPayment < minimumPayment || downPayment >= price) {
                            startPrice.setError(getString(R.string.error_price));
                            Toast.makeText(this, getString(R.string.error_price), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    String monthlyInstallment = calInst(price, downPayment, r, y);
                    Intent intent = new Intent(InstallmentActivity3.this, InstallmentActivity4.class);
                    intent.putExtra("TYPE_BRAND", brandType);
                    intent.putExtra("CAR_ID", carId);
                    intent.putExtra("CAR_PRICE", carPrice);
                    intent.putExtra("CAR_NAME", carName);
                    intent.putExtra("CAR_RESULT", monthlyInstallment);
                    intent.putExtra("CAR_START_PRICE", startPrice.getText().toString());
                    intent.putExtra("WORK_ID", workId);
                    intent.putExtra("Q1", question1);
                    intent.putExtra("Q2", question2);
                    intent.putExtra("Q3", question3);
                    intent.putExtra("SYSTEM", systemType);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    startPrice.setError(getString(R.string.error_price));
                }
                break;
        }
    }

    /**
     * The toolbar's home arrow goes through onBackPressed so it gets the same exit animation as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;

    }

    /**
     * Flat-rate monthly installment: interest is ratio percent of the remainder per year, and it
     * is not reduced as the balance falls. Example: price 200000, startPrice 50000, ratio 10,
     * years 3 gives Remains 150000, TotalRatio 0.3, TotalInst 45000, TotalAmount 195000, and
     * 195000 / 36 = 5416.67, returned as "5416". The int cast drops the fraction.
     */
    public String calInst(double price, double startPrice, double ratio, double years) {
        double Remains = price - startPrice,
                rate = ratio / 100,
                TotalRatio = years * rate,
                TotalInst = Remains * TotalRatio,
                TotalAmount = Remains + TotalInst,
                Inst = TotalAmount / (12 * years);
        return "" + (int) Inst + "";

    }

    /**
     * The response is handled on the UI thread because it builds adapters and changes views. Each
     * array element must have string fields id, title, value, ratio and years. If a field is
     * missing, getString throws and the catch is reached, which leaves the loading overlays
     * showing; a null array leaves them showing too.
     */
    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if (tag == ActivityHelper.Tags.Installment3) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InstallmentList = new ArrayList<Installment>();
                    try {
                        if (models != null) {
                            for (int i = 0; i < models.length(); i++) {
                                String _id = models.getJSONObject(i).getString("id"),
                                        _title = models.getJSONObject(i).getString("title"),
                                        _value = models.getJSONObject(i).getString("value"),
                                        _ratio = models.getJSONObject(i).getString("ratio"),
                                        _years = models.getJSONObject(i).getString("years");


                                InstallmentList.add(new Installment(_id, _title, _value, _ratio, _years));
                                // Each pass rebuilds the title list from everything parsed so far
                                // and sets a new adapter, so after the last element the spinner
                                // lists every plan in response order.
                                List<String> inst_title = new ArrayList<String>();
                                for (int k = 0; k < InstallmentList.size(); k++) {
                                    inst_title.add(InstallmentList.get(k).getTitle());
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, inst_title);
                                adapter.setDropDownViewResource(R.layout.spinner_item);
                                type1.setAdapter(adapter);
                                price.setText(carPrice);

                                // The listeners are set on each pass as well, which only replaces
                                // them; the final ones read from InstallmentList, so they see the
                                // whole list.
                                type1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        value = InstallmentList.get(position).getValue();
                                        years = InstallmentList.get(position).getYears();
                                        ratio = InstallmentList.get(position).getRatio();
                                        // The minimum down payment is value percent of the car
                                        // price, in integer arithmetic. For example, value 20 and
                                        // carPrice 200000 give 4000000 / 100 = 40000. A value or
                                        // price with decimals makes parseInt throw.
                                        int v = Integer.parseInt(value), p = Integer.parseInt(carPrice), vp = v * p, sp = vp / 100;
                                        startPrice.setText("" + sp);
                                        minDownPayment = "" + sp;
                                        systemType = InstallmentList.get(position).getTitle();
                                        int y = Integer.parseInt(InstallmentList.get(position).getYears());
                                        List<String> years_title = new ArrayList<String>();
                                        // years_num is rebuilt in step with years_title, so a
                                        // position in the year spinner maps straight to its
                                        // number. For example, years 4 gives numbers 1 to 4 beside
                                        // the labels for one year, two years, three years and four
                                        // years.
                                        years_num = new ArrayList<String>();
                                        for (int l = 1; l <= y; l++) {
                                            years_num.add("" + l);
                                            if (l == 1) {
                                                // Arabic uses its own words for one and two years,
                                                // so those two cases get separate labels; from three
                                                // up the number is followed by the plural word.
                                                years_title.add("سنة");
                                            } else if (l == 2) {
                                                years_title.add("سنتين");
                                            } else if (l == 3) {
                                                years_title.add("3سنوات");
                                            } else {
                                                years_title.add(l + "سنوات");
                                            }
                                        }

                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, years_title);
                                        adapter.setDropDownViewResource(R.layout.spinner_item);
                                        // Each plan change swaps in a new year adapter, so the old
                                        // yearsNum stays until the year spinner reports a
                                        // selection from the new list.
                                        type2.setAdapter(adapter);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                type2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // This relies on years_num having been filled by a plan
                                        // selection first, which is why the plan spinner must
                                        // report a choice before this one.
                                        yearsNum = years_num.get(position);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                            // The overlays are hidden only after the whole array has parsed
                            // without an exception.
                            alphaLayout.setVisibility(View.GONE);
                            gifLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.v("ErrorSearch", "");
                    }
                }
            });
        }
    }

    /**
     * A failed request brings up the same retry dialog as a missing connection. It runs on the UI
     * thread because the dialog must be built there.
     */
    @Override
    public void onFailedResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alphaLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                showAlert();
            }
        });
    }
}
