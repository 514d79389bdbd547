/*
 * Loads a four-level car catalogue from the server, fills four chained spinners from it, and turns
 * the user's choice or typed price range into a search. refresh() checks the network and starts a
 * WebGet request, and the result comes back through onCallBackResult with the Search tag or
 * through onFailedResult. The callback parses the JSON into CarBrand, CarModel, Car and CarType
 * objects, then sets listeners so each spinner's choice fills the next spinner and narrows the
 * active price bounds. The chosen ids go into the shared StaticData fields, where "-1" means
 * nothing is chosen. onClick reads them: it opens the full view of one item when the last spinner
 * has a choice, and otherwise checks the price fields against the bounds before opening the price
 * list.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavex.elmalek.mohamed.elmalek.Models.Car;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarBrand;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarType;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen that holds the spinner state and the price inputs, and receives the request results
 * through the BaseActivity callbacks it overrides.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    Typeface custom_font, custom_font2;
    TextView toolbarTitle;
    Spinner type1, type2, type3, type4;
    Button typeButton1, typeButton2, typeButton3, typeButton4, search;
    EditText from, to;
    /**
     * MinSearch and MaxSearch are the bounds that the search check uses. The numbered pairs keep
     * the bounds of spinner levels one to three, so clearing a deeper level can restore the bounds
     * of the level above it.
     */
    String MaxSearch, MinSearch, MaxSearch1, MinSearch1, MaxSearch2, MinSearch2, MaxSearch3, MinSearch3;
    /**
     * carName is the name of the item chosen in the fourth spinner and is sent with CAR_ID.
     * brandName holds the name of the entry chosen in the second spinner.
     */
    String carName;
    String brandName;

    /**
     * Shared static lists. CarBrands holds the whole parsed tree, and the other three hold the
     * sublist under the current choice, which the next spinner's listener indexes into.
     */
    public static List<CarBrand> CarBrands;
    public static List<CarModel> CarModels;
    public static List<Car> Cars;
    public static List<CarType> CarTypes;
    /**
     * Overlay layouts that are shown while the request runs and hidden once parsing succeeds.
     */
    RelativeLayout alph, gif;

    /**
     * Builds the views, clears the previous selection state, and starts loading. refresh() runs
     * last because it uses alph and gif, which are looked up just before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");
        // Bounds start empty and are only filled when the first spinner reports a choice after the
        // data arrives.
        MaxSearch = "";
        MinSearch = "";
        MaxSearch1 = "";
        MinSearch1 = "";
        MaxSearch2 = "";
        MinSearch2 = "";
        MaxSearch3 = "";
        MinSearch3 = "";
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

        from = (EditText) findViewById(R.id.txt_search_price_from);
        to = (EditText) findViewById(R.id.txt_search_price_to);

        from.setTypeface(custom_font);
        to.setTypeface(custom_font);

        // StaticData is static, so it outlives this screen. The ids are reset to "-1" here so that
        // a choice left over from an earlier visit cannot send onClick straight to the full view.
        StaticData.ModelId = "-1";
        StaticData.CarId = "-1";
        StaticData.TypeId = "-1";

        typeButton1 = (Button) findViewById(R.id.button_type1);
        typeButton2 = (Button) findViewById(R.id.button_type2);
        typeButton3 = (Button) findViewById(R.id.button_type3);
        typeButton4 = (Button) findViewById(R.id.button_type4);
        search = (Button) findViewById(R.id.button_search);


        // The visible buttons stand in for the spinners. onClick maps each of them to its spinner,
        // or to the search action.
        typeButton1.setOnClickListener(this);
        typeButton2.setOnClickListener(this);
        typeButton3.setOnClickListener(this);
        typeButton4.setOnClickListener(this);
        search.setOnClickListener(this);

        typeButton1.setTypeface(custom_font);
        typeButton2.setTypeface(custom_font);
        typeButton3.setTypeface(custom_font);
        typeButton4.setTypeface(custom_font);
        search.setTypeface(custom_font);

        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);

        refresh();
    }

    /**
     * Shows the loading overlay and sends the request when a network is connected. Otherwise it
     * shows the retry dialog, which calls this method again.
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);
            // The request is started by building the WebGet object. Its result comes back through
            // onCallBackResult with the Search tag, or through onFailedResult.
            new WebGet(this, getString(R.string.SEARCH_NORMAL), ActivityHelper.Tags.Search);

        }else{
            showAlert();
        }
    }

    /**
     * Retry dialog used for no network, a failed request and a parse error. Any exception while
     * building or showing it is caught and logged so that it cannot end the activity.
     */
    private void showAlert() {
        try{
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            // The positive button calls refresh() again, which checks the network again before
            // resending.
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    refresh();
                }
            });
            // A null listener on the negative button only closes the dialog. The screen stays as
            // it was, with the overlay still showing if it was shown.
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }catch(Exception e){
            Log.v("ERROR",e.getMessage() ) ;
        }
    }

    /**
     * Reports whether the active network exists and is connected. Both refresh() and the search
     * button ask it first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }

    /**
     * The slide-right animation is set after super.onBackPressed() so that it applies to this
     * activity closing, mirroring the slide-left animation used when it opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Each type button calls performClick() on its spinner, which opens that spinner's list. The
     * search button checks the network, then either opens the full view of one item or checks the
     * price range.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
            case R.id.button_search:
                // Without a network, the search shows the retry dialog instead of opening any
                // screen.
                if(isNetworkAvailable()){
                    // CarId only differs from "-1" after a non-placeholder entry is picked in the
                    // fourth spinner. That choice also clears and hides the price fields, so any
                    // typed range is ignored.
                    if(!StaticData.CarId.equals("-1")){ // full select
                        Intent intent = new Intent(this, CarFullViewActivity.class);
                        intent.putExtra("CAR_ID", StaticData.CarId);
                        intent.putExtra("CAR_NAME", carName);
                        startActivity(intent);
                    }else{
                        // With both fields filled, the typed range is compared with the active
                        // bounds. Those bounds come from the deepest spinner level that has a
                        // choice.
                        if(!from.getText().toString().isEmpty()&&!to.getText().toString().isEmpty()) { //both
                            to.setError(null);
                            from.setError(null);
                            // MaxSearch and MinSearch hold the price strings taken from the server
                            // data for the current choice.
                            double max = Double.parseDouble(MaxSearch);
                            double fromPrice = Double.parseDouble(from.getText().toString());
                            double min = Double.parseDouble(MinSearch);
                            double toPrice = Double.parseDouble(to.getText().toString());

                            // Checks run in order. For example, with bounds 200000 to 500000: from
                            // 300000 to 100000 fails the first check, and both fields show the
                            // small-range error. From 600000 to 700000 passes the first two checks
                            // but fails max<fromPrice (500000<600000), so only the from field
                            // shows the too-large error.
                            if(fromPrice>toPrice){
                                to.setError(getString(R.string.search_small));
                                from.setError(getString(R.string.search_small));
                                Toast.makeText(this, getString(R.string.search_small), Toast.LENGTH_SHORT).show();
                            }
                            else if(min>toPrice){
                                to.setError(getString(R.string.search_small_too));
                                Toast.makeText(this, getString(R.string.search_small_too), Toast.LENGTH_SHORT).show();
                            }else if(max<fromPrice){
                                from.setError(getString(R.string.search_large));
                                Toast.makeText(this, getString(R.string.search_large), Toast.LENGTH_SHORT).show();
                            }else {
                                // Only a range that passes all three checks opens the price list.
                                // COME_FROM marks the request as coming from this screen.
                                Intent intent = new Intent(this, CarsPriceActivity.class);
                                intent.putExtra("COME_FROM","search");
                                String sFrom = from.getText().toString();
                                String sTo = to.getText().toString();
                                // An empty field would default to 0 or 10000000, but in this
                                // branch both fields have already been checked as non-empty.
                                if(sFrom.isEmpty()){
                                    sFrom = "0";
                                }
                                if(sTo.isEmpty()){
                                    sTo = "10000000";
                                }
                                intent.putExtra("FROM",sFrom);
                                intent.putExtra("TO", sTo);
                                startActivity(intent);
                            }
                        }else if(!from.getText().toString().isEmpty()){
                            // With only "from" filled, it is compared with the upper bound alone.
                            // With a max of 500000 and from 600000, the too-large toast shows.
                            // With from 300000, the price list opens with FROM "300000" and TO
                            // defaulting to "10000000".
                            double max = Double.parseDouble(MaxSearch);
                            double min = Double.parseDouble(from.getText().toString());
                            if(max<min){
                                Toast.makeText(this, getString(R.string.search_large), Toast.LENGTH_SHORT).show();
                            }else {
                                Intent intent = new Intent(this, CarsPriceActivity.class);
                                intent.putExtra("COME_FROM", "search");
                                String sFrom = from.getText().toString();
                                String sTo = to.getText().toString();
                                if (sFrom.isEmpty()) {
                                    sFrom = "0";
                                }
                                if (sTo.isEmpty()) {
                                    sTo = "10000000";
                                }
                                intent.putExtra("FROM", sFrom);
                                intent.putExtra("TO", sTo);
                                startActivity(intent);
                            }
                        }else if(!to.getText().toString().isEmpty()){
                            // With only "to" filled, it is compared with the lower bound alone.
                            // With a min of 200000 and to 100000, the too-small toast shows. With
                            // to 300000, the list opens with FROM "0" and TO "300000".
                            double min = Double.parseDouble(MinSearch);
                            double max = Double.parseDouble(to.getText().toString());
                            if(min>max){
                                Toast.makeText(this, getString(R.string.search_small), Toast.LENGTH_SHORT).show();
                            }else {
                                Intent intent = new Intent(this, CarsPriceActivity.class);
                                intent.putExtra("COME_FROM", "search");
                                String sFrom = from.getText().toString();
                                String sTo = to.getText().toString();
                                if (sFrom.isEmpty()) {
                                    sFrom = "0";
                                }
                                if (sTo.isEmpty()) {
                                    sTo = "10000000";
                                }
                                intent.putExtra("FROM", sFrom);
                                intent.putExtra("TO", sTo);
                                startActivity(intent);
                            }
                        }else{
                            // With both fields empty, no check is done, and the list opens with
                            // FROM "0" and TO "10000000".
                            Intent intent = new Intent(this, CarsPriceActivity.class);
                            intent.putExtra("COME_FROM","search");
                            String sFrom = from.getText().toString();
                            String sTo = to.getText().toString();
                            if(sFrom.isEmpty()){
                                sFrom = "0";
                            }
                            if(sTo.isEmpty()){
                                sTo = "10000000";
                            }
                            intent.putExtra("FROM",sFrom);
                            intent.putExtra("TO", sTo);
                            startActivity(intent);
                        }
                    }
                }else{
                    showAlert();
                }

                break;
        }
    }
    /**
     * The toolbar's home arrow goes through onBackPressed() so it gets the same closing animation
     * as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Parses the Search response on the UI thread and connects the four spinners. Results with any
     * other tag are ignored.
     */
    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if(tag== ActivityHelper.Tags.Search){
            // The result may arrive off the UI thread, so the spinner and view work is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The brand list is rebuilt on each callback, so a retry replaces the old tree
                    // instead of adding to it.
                    CarBrands = new ArrayList<>();
                    // idd keeps the last carmodels id read, so the error log shows how far parsing
                    // got before an exception.
                    String idd = "";
                    try {
                        if(models!=null){
                            // Each top-level object becomes one CarBrand. Its "brands" array
                            // becomes CarModel entries, their "carmodels" become Car entries, and
                            // those entries' "cars" become CarType entries. Each level keeps its
                            // own minprice and maxprice strings.
                            for(int i=0; i<models.length();i++){
                                List<CarModel> carModels = new ArrayList<>();
                                // typebrand is read as an int and turned into a String with "" +.
                                // A missing key or a wrong type throws, which leads to the catch
                                // block.
                                String brandType = "" + models.getJSONObject(i).getInt("typebrand");
                                String min = models.getJSONObject(i).getString("minprice");
                                String max = models.getJSONObject(i).getString("maxprice");
                                JSONArray brandsJson = models.getJSONObject(i).getJSONArray("brands");
                                for(int j = 0;j<brandsJson.length();j++){
                                    List<Car> cars = new ArrayList<>();
                                    String id = brandsJson.getJSONObject(j).getString("id");
                                    String name = brandsJson.getJSONObject(j).getString("title");
                                    String tmin = brandsJson.getJSONObject(j).getString("minprice");
                                    String tmax = brandsJson.getJSONObject(j).getString("maxprice");
                                    // A missing "carmodels" or "cars" array also throws, so one
                                    // bad entry stops the whole parse and shows the retry dialog.
                                    JSONArray jsonArrayCars = brandsJson.getJSONObject(j).getJSONArray("carmodels");
                                    for (int x = 0; x < jsonArrayCars.length(); x++){
                                        List<CarType> carTypes = new ArrayList<>();
                                        String  cID = jsonArrayCars.getJSONObject(x).getString("id");
                                        idd = cID;
                                        String  cName = jsonArrayCars.getJSONObject(x).getString("title");
                                        String  cmin = jsonArrayCars.getJSONObject(x).getString("minprice");
                                        String  cmax = jsonArrayCars.getJSONObject(x).getString("maxprice");
                                        JSONArray jsonArrayCarsTypes = jsonArrayCars.getJSONObject(x).getJSONArray("cars");
                                        for (int k = 0; k < jsonArrayCarsTypes.length(); k++) {
                                            String tId = jsonArrayCarsTypes.getJSONObject(k).getString("id");
                                            String tName = jsonArrayCarsTypes.getJSONObject(k).getString("title");
                                            String tPrice = jsonArrayCarsTypes.getJSONObject(k).getString("price");
                                            // A category has a single "price", so it is passed as
                                            // both its Price and its FPrice.
                                            carTypes.add(new CarType(tId, tName ,tPrice, tPrice, "", "", "", "", "", "", "", "", "", 0));
                                        }
                                        // Each Car keeps its own price bounds and the CarType list
                                        // just built. The third spinner's listener later reads
                                        // those values.
                                        cars.add(new Car(cID, cName, "", "", cmin, cmax, carTypes, "", ""));
                                    }
                                    // Each CarModel gets its id, title, bounds and the Car list
                                    // built above.
                                    carModels.add(new CarModel(id, name, "", tmin, tmax, null, cars, 0));
                                }
                                // The CarBrand is added before the spinners are configured, so the
                                // listeners below can index CarBrands by spinner position.
                                CarBrands.add(new CarBrand(brandType, min, max, carModels));
                                // The first spinner's entries come from a fixed string array
                                // resource, not from the parsed data. Its position is used
                                // directly as the index into CarBrands.
                                ArrayAdapter<String> adapter1 =
                                        new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item,getResources().getStringArray(R.array.spinner_main1));
                                adapter1.setDropDownViewResource(R.layout.spinner_item);
                                type1.setAdapter(adapter1);
                                type1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        List<String> cars_name = new ArrayList<String>();
                                        // The first spinner has no placeholder, so BrandType is
                                        // the position plus one: position 0 gives "1".
                                        StaticData.BrandType = "" + (position + 1);
                                        cars_name.add("اختر الماركة");
                                        // Choosing a first-level entry sets both the level-one
                                        // bounds and the active bounds to that CarBrand's min and
                                        // max.
                                        MaxSearch1 = CarBrands.get(position).getMax();
                                        MinSearch1 = CarBrands.get(position).getMin();
                                        MinSearch = MinSearch1;
                                        MaxSearch = MaxSearch1;
                                        // CarModels becomes this CarBrand's list, and the second
                                        // spinner is refilled with a fixed placeholder followed by
                                        // those names. Position p in that spinner therefore maps
                                        // to CarModels index p-1.
                                        CarModels = CarBrands.get(position).getCarModels();
                                        for(int i=0; i<CarModels.size(); i++){
                                            cars_name.add(CarModels.get(i).getName());
                                        }
                                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                                                (getApplicationContext(), R.layout.spinner_item , cars_name);
                                        // Set The Adapter
                                        adapter2.setDropDownViewResource(R.layout.spinner_item);
                                        type2.setAdapter(adapter2);
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                type2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The placeholder clears all three selection ids, brings
                                        // the bounds back to level one, and leaves the third
                                        // spinner with only its placeholder.
                                        if (position == 0) {
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الموديل");
                                            StaticData.ModelId = "-1";
                                            StaticData.TypeId = "-1";
                                            StaticData.CarId = "-1";
                                            MinSearch = MinSearch1;
                                            MaxSearch = MaxSearch1;
                                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                                                    (getApplicationContext(), R.layout.spinner_item , cars_name);
                                            // Set The Adapter
                                            adapter2.setDropDownViewResource(R.layout.spinner_item);
                                            type3.setAdapter(adapter2);

                                        }else {
                                            // Position minus one skips the placeholder. Picking
                                            // the first real entry (position 1) reads
                                            // CarModels.get(0), records its id as ModelId, and
                                            // makes its bounds active.
                                            Cars = CarModels.get(position - 1).getCars();
                                            StaticData.ModelId = CarModels.get(position - 1).getId();
                                            MaxSearch2 = CarModels.get(position - 1).getMax();
                                            MinSearch2 = CarModels.get(position - 1).getMin();
                                            MinSearch = MinSearch2;
                                            MaxSearch = MaxSearch2;
                                            brandName = CarModels.get(position - 1).getName();
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الموديل");
                                            for (int i = 0; i < Cars.size(); i++) {
                                                cars_name.add(Cars.get(i).getName());
                                            }
                                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                                                    (getApplicationContext(), R.layout.spinner_item, cars_name);
                                            // Set The Adapter
                                            adapter2.setDropDownViewResource(R.layout.spinner_item);
                                            type3.setAdapter(adapter2);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                type3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Position 0 clears this spinner's own TypeId and, when a
                                        // brand is chosen, restores that brand's bounds.
                                        if (position == 0) {
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الفئة");
                                            StaticData.TypeId = "-1";
                                            if (!StaticData.ModelId.equals("-1")) {
                                                MinSearch = MinSearch2;
                                                MaxSearch = MaxSearch2;
                                            }
                                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                                                    (getApplicationContext(), R.layout.spinner_item, cars_name);
                                            // Set The Adapter
                                            adapter2.setDropDownViewResource(R.layout.spinner_item);
                                            type4.setAdapter(adapter2);
                                        }else {
                                            // As in the second spinner, position minus one skips
                                            // the placeholder. The chosen Car sets TypeId, the
                                            // level-three bounds, and the CarType names for the
                                            // fourth spinner.
                                            CarTypes = Cars.get(position - 1).getCarTypeList();
                                            StaticData.TypeId = Cars.get(position - 1).getId();
                                            List<String> cars_name = new ArrayList<String>();
                                            cars_name.add("اختر الفئة");
                                            // Level-three bounds replace the active bounds. Level
                                            // two stays saved in MinSearch2 and MaxSearch2 for the
                                            // placeholder case above.
                                            MaxSearch3 = Cars.get(position - 1).getMax();
                                            MinSearch3 = Cars.get(position - 1).getMin();
                                            MinSearch = MinSearch3;
                                            MaxSearch = MaxSearch3;
                                            for (int i = 0; i < CarTypes.size(); i++) {
                                                cars_name.add(CarTypes.get(i).getName());
                                            }
                                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                                                    (getApplicationContext(), R.layout.spinner_item, cars_name);
                                            // Set The Adapter
                                            adapter2.setDropDownViewResource(R.layout.spinner_item);
                                            type4.setAdapter(adapter2);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                type4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The fourth spinner's placeholder sets CarId back to "-1"
                                        // and shows empty price fields, so the search goes back to
                                        // the price check.
                                        if(position==0){
                                            StaticData.CarId = "-1";
                                            from.setText("");
                                            to.setText("");
                                            from.setVisibility(View.VISIBLE);
                                            to.setVisibility(View.VISIBLE);
                                        }else{
                                            // A real entry sets CarId and carName for the full
                                            // view. The price fields are then cleared and hidden,
                                            // because onClick ignores them once CarId is set.
                                            StaticData.CarId = CarTypes.get(position - 1).getId();
                                            carName = CarTypes.get(position - 1).getName();
                                            from.setText("");
                                            to.setText("");
                                            from.setVisibility(View.INVISIBLE);
                                            to.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }
                            // The overlay is hidden only after the whole array is parsed without
                            // an exception. A null result leaves it showing.
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);

                        }
                    }catch(Exception e){
                        // Any parse or lookup error logs the last car model id read and offers a
                        // retry.
                        Log.v("ErrorSearch",idd);
                        showAlert();
                    }
                }
            });
        }

    }

    /**
     * A failed request shows the retry dialog. The dialog is built on the UI thread, because this
     * callback may arrive on another thread.
     */
    @Override
    public void onFailedResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert();
            }
        });
    }
}
