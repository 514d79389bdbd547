/*
 * Lets the user pick a car in four linked steps (brand type, brand, model, trim) for an
 * installment flow, then opens InstallmentActivity2 with the chosen trim's id, price and name.
 * onCreate binds the views and calls refresh, which shows a loading overlay and starts a WebGet
 * tagged Installment1. onCallBackResult parses the returned JSON into a nested CarBrand → CarModel
 * → Car → CarType tree held in static lists, then wires each spinner so a selection fills the next
 * one. Each styled button opens its spinner, and a network check runs before both the fetch and
 * the move to the next screen.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.Car;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarBrand;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarType;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InstallmentActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    TextView toolbarTitle;
    Typeface custom_font, custom_font2;
    Spinner type1, type2, type3, type4;
    Button brandTypeButton, brandButton, modelButton, trimButton, next;
    /**
     * Set by the first spinner as its 1-based position in text form, and sent as the TYPE_BRAND
     * extra.
     */
    String brandType;
    /**
     * Filled only when a real trim is chosen in the fourth spinner; until then these stay null and
     * are sent as null extras.
     */
    String carId, carPrice, carName;
    /**
     * Each one holds the level the user is currently browsing and is replaced whenever the
     * spinner above it changes.
     */
    public static List<CarBrand> CarBrands;
    public static List<CarModel> CarModels;
    public static List<Car> Cars;
    public static List<CarType> CarTypes;
    /**
     * Loading overlay, shown by refresh and hidden once a non-null response has been fully parsed.
     */
    RelativeLayout alph, gifLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(custom_font2);

        type1 = (Spinner) findViewById(R.id.spinner_type1);
        type2 = (Spinner) findViewById(R.id.spinner_type2);
        type3 = (Spinner) findViewById(R.id.spinner_type3);
        type4 = (Spinner) findViewById(R.id.spinner_type4);
        brandTypeButton = (Button) findViewById(R.id.button_type1);
        brandButton = (Button) findViewById(R.id.button_type2);
        modelButton = (Button) findViewById(R.id.button_type3);
        trimButton = (Button) findViewById(R.id.button_type4);
        next = (Button) findViewById(R.id.button_next);
        brandTypeButton.setOnClickListener(this);
        brandButton.setOnClickListener(this);
        modelButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        next.setOnClickListener(this);
        brandTypeButton.setTypeface(custom_font);
        brandButton.setTypeface(custom_font);
        modelButton.setTypeface(custom_font);
        trimButton.setTypeface(custom_font);
        next.setTypeface(custom_font);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gifLayout = (RelativeLayout) findViewById(R.id.gif_layout);
        alph.setOnClickListener(this);
        gifLayout.setOnClickListener(this);
        refresh();
    }

    /**
     * With no active connection, no request is made and the retry dialog is shown instead, so the
     * overlay is never raised offline.
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            alph.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.VISIBLE);
            // The tag passed here is the one onCallBackResult checks, so a response under any
            // other tag is ignored by this screen.
            new WebGet(InstallmentActivity.this, getString(R.string.SEARCH_NORMAL), ActivityHelper.Tags.Installment1);
        } else {
            showAlert();
        }
    }

    /**
     * The positive button calls refresh again, so the user can retry as often as they like; the
     * negative button just dismisses the dialog.
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity.this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {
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

    public boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which the null check
        // below treats as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isConnected()) {
            available = true;
            Log.v("Network Testing", "Available");
        } else {
            Log.v("Network Testing", "Not Available");
        }
        return available;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide animation after the default back handling, the reverse of the
        // left-slide set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {
        // The visible buttons carry the custom font, and each one opens the dropdown of the
        // spinner it stands for through performClick.
        switch (v.getId()) {
            case R.id.button_type1:
                type1.performClick();
                break;
            case R.id.button_type2:
                type2.performClick();
                break;
            case R.id.button_type3:
                type3.performClick();

                break;
            case R.id.button_type4:
                type4.performClick();
                break;
            case R.id.button_next:
                // The network is checked again here because the next screen is opened as soon as
                // it is tapped; offline, the user gets the retry dialog instead.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(InstallmentActivity.this, InstallmentActivity2.class);
                    intent.putExtra("TYPE_BRAND", brandType);
                    intent.putExtra("CAR_ID", carId);
                    intent.putExtra("CAR_PRICE", carPrice);
                    intent.putExtra("CAR_NAME", carName);
                    startActivity(intent);
                } else {
                    showAlert();
                }
                break;
            // Clicks on the two overlay layouts land here and do nothing; having a listener keeps
            // those taps from reaching the controls underneath.
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same exit animation
            // as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if (tag == ActivityHelper.Tags.Installment1) {
            // The parsing and all spinner changes run on the UI thread, because the adapters and
            // views are touched here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CarBrands = new ArrayList<>();
                    // Holds the last car-model id read, so if parsing throws, the log shows
                    // roughly which record failed.
                    String idd = "";
                    try {
                        if (models != null) {
                            for (int i = 0; i < models.length(); i++) {
                                List<CarModel> carModels = new ArrayList<>();
                                // Walks four nested JSON levels: each top entry gives a CarBrand
                                // (typebrand, min/max price), its "brands" become CarModel
                                // objects, their "carmodels" become Car objects, and their "cars"
                                // become CarType objects carrying id, title and price.
                                String num = models.getJSONObject(i).getInt("typebrand") + "";
                                String min = models.getJSONObject(i).getString("minprice");
                                String max = models.getJSONObject(i).getString("maxprice");
                                JSONArray brandsJson = models.getJSONObject(i).getJSONArray("brands");
                                for (int j = 0; j < brandsJson.length(); j++) {
                                    List<Car> cars = new ArrayList<>();
                                    String id = brandsJson.getJSONObject(j).getString("id");
                                    String name = brandsJson.getJSONObject(j).getString("title");
                                    String tmin = brandsJson.getJSONObject(j).getString("minprice");
                                    String tmax = brandsJson.getJSONObject(j).getString("maxprice");
                                    JSONArray jsonArrayCars = brandsJson.getJSONObject(j).getJSONArray("carmodels");
                                    for (int x = 0; x < jsonArrayCars.length(); x++) {
                                        List<CarType> carTypes = new ArrayList<>();
                                        String cID = jsonArrayCars.getJSONObject(x).getString("id");
                                        idd = cID;
                                        String cName = jsonArrayCars.getJSONObject(x).getString("title");
                                        String cmin = jsonArrayCars.getJSONObject(x).getString("minprice");
                                        String cmax = jsonArrayCars.getJSONObject(x).getString("maxprice");
                                        JSONArray jsonArrayCarsTypes = jsonArrayCars.getJSONObject(x).getJSONArray("cars");
                                        for (int k = 0; k < jsonArrayCarsTypes.length(); k++) {
                                            String tId = jsonArrayCarsTypes.getJSONObject(k).getString("id");
                                            String tName = jsonArrayCarsTypes.getJSONObject(k).getString("title");
                                            String tPrice = jsonArrayCarsTypes.getJSONObject(k).getString("price");
                                            // The single price is passed into two of the
                                            // constructor slots; the remaining fields are empty
                                            // strings and zero.
                                            carTypes.add(new CarType(tId, tName, tPrice, tPrice, "", "", "", "", "", "", "", "", "", 0));
                                        }
                                        cars.add(new Car(cID, cName, "", "", cmin, cmax, carTypes, "", ""));
                                    }
                                    // The null argument leaves that slot of CarModel unset; only
                                    // the Car list is filled at this level.
                                    carModels.add(new CarModel(id, name, "", tmin, tmax, null, cars, 0));
                                }
                                CarBrands.add(new CarBrand(num, min, max, carModels));
                                // The first spinner's entries come from the spinner_main1 string
                                // array, not from the JSON, so its positions line up with
                                // CarBrands only by order.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, getResources().getStringArray(R.array.spinner_main1));
                                adapter.setDropDownViewResource(R.layout.spinner_item);
                                type1.setAdapter(adapter);
                                type1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        List<String> cars_name = new ArrayList<String>();
                                        // The first spinner has no placeholder, so its position
                                        // maps straight to CarBrands; for example, position 0
                                        // picks CarBrands.get(0) and sets brandType to "1". The
                                        // array must not list more entries than CarBrands holds,
                                        // or get throws.
                                        brandType = (position + 1) + "";
                                        // Position 0 of the brand list is a fixed placeholder
                                        // entry, so every real brand sits one slot after its index
                                        // in CarModels.
                                        cars_name.add("اختر الماركة");
                                        CarModels = CarBrands.get(position).getCarModels();
                                        for (int i = 0; i < CarModels.size(); i++) {
                                            cars_name.add(CarModels.get(i).getName());
                                        }
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cars_name);
                                        adapter.setDropDownViewResource(R.layout.spinner_item);
                                        // Setting a new adapter moves the brand spinner back to
                                        // its placeholder, which in turn makes the lower spinners
                                        // show only their placeholders.
                                        type2.setAdapter(adapter);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                type2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The placeholder leaves the model spinner with just its
                                        // own placeholder entry, so no model can be picked before
                                        // a brand.
                                        if (position == 0) {
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الموديل");
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cars_name);
                                            adapter.setDropDownViewResource(R.layout.spinner_item);
                                            type3.setAdapter(adapter);
                                        } else {
                                            // The shift by one skips the placeholder; for example,
                                            // position 3 selects CarModels.get(2).
                                            Cars = CarModels.get(position - 1).getCars();
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الموديل");
                                            for (int i = 0; i < Cars.size(); i++) {
                                                cars_name.add(Cars.get(i).getName());
                                            }
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cars_name);
                                            adapter.setDropDownViewResource(R.layout.spinner_item);
                                            type3.setAdapter(adapter);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                type3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Same pattern one level down: the placeholder clears the
                                        // trim list, and any other position reads Cars at position
                                        // minus one.
                                        if (position == 0) {
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الفئة");
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cars_name);
                                            adapter.setDropDownViewResource(R.layout.spinner_item);
                                            type4.setAdapter(adapter);
                                        } else {
                                            // CarTypes is replaced here, and the fourth spinner's
                                            // handler reads it, so it always refers to the trims
                                            // of the model just chosen.
                                            CarTypes = Cars.get(position - 1).getCarTypeList();
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الفئة");
                                            for (int i = 0; i < CarTypes.size(); i++) {
                                                cars_name.add(CarTypes.get(i).getName());
                                            }
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cars_name);
                                            adapter.setDropDownViewResource(R.layout.spinner_item);
                                            type4.setAdapter(adapter);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                type4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The next button is hidden while the placeholder is
                                        // selected, so the next screen can be opened only after a
                                        // real trim is chosen.
                                        if (position == 0) {
                                            next.setVisibility(View.INVISIBLE);
                                        } else {
                                            next.setVisibility(View.VISIBLE);
                                            // Position minus one skips the placeholder; for
                                            // example, position 1 reads CarTypes.get(0), and its
                                            // id, price and name become the extras for
                                            // InstallmentActivity2.
                                            carId = CarTypes.get(position - 1).getId();
                                            carPrice = CarTypes.get(position - 1).getPrice();
                                            carName = CarTypes.get(position - 1).getName();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                            // The overlay is hidden only after a non-null response has been parsed
                            // without error; a null array or an exception leaves it on screen.
                            alph.setVisibility(View.GONE);
                            gifLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.v("ErrorSearch", idd);
                    }
                }
            });
        }
    }

    @Override
    public void onFailedResult() {
        // On a failed request the retry dialog is shown on the UI thread; the loading overlay is
        // not hidden here, and a successful retry hides it later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert();
            }
        });
    }

}
