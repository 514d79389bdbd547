/*
 * Shows car prices fetched from a server as a list where each model row stays pinned as a header
 * above its cars, plus an installment popup for a chosen car. onCreate reads the login state and
 * the COME_FROM extra, binds the views and calls refresh. refresh checks connectivity and starts a
 * WebGet request whose URL depends on that extra. The result arrives in onCallBackResult, which
 * parses the JSON into CarModel and CarType lists and hands them to PinnedCarPriceAdapter. Buttons
 * on a car row either open CarFullViewActivity or fill the popup. Filling the popup also stores
 * the chosen car in carId, carPrice, carBrand and carName, which the popup's own button passes to
 * InstallmentActivity2.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarType;
import com.torsavex.elmalek.mohamed.elmalek.Models.ExpandableHeightListView;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;
import com.google.android.gms.analytics.HitBuilders;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The activity is the click listener for both popup layers and both popup buttons. Server replies
 * reach it through onCallBackResult and onFailedResult, which it overrides from BaseActivity.
 */
public class CarsPriceActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * user_id is the id of the first object in the stored user array and is set only when login is
     * true and that JSON parses. ComeFrom holds the COME_FROM extra, and refresh and both
     * adapters' click handlers branch on it.
     */
    String user_id, ComeFrom;
    /**
     * Preference key for a boolean login flag; a missing key reads as false.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME";
    /**
     * Preference key for the user record, stored as a JSON array string.
     */
    private static final String PREFS_USER_DATA = "USER_ME";
    SharedPreferences prefs;
    Boolean login;
    Intent intent;
    PinnedSectionListView listView;
    LinearLayout l_layout;
    RelativeLayout r_layout;
    Button pop_btn_get_now;
    Button call;
    BadgeView badgeView;
    /**
     * The popup's text views: base30/40/50 show down payments and month30/40/50 show installments,
     * filled from the CarType getters of the tapped car.
     */
    TextView pop_name, pop_base30, pop_base40, pop_base50, pop_month30, pop_month40, pop_month50, t30, t40, t50, hintPriceText;
    Typeface custom_font, custom_font2;
    /**
     * Rebuilt from scratch on every CarPrice callback before the adapter is replaced.
     */
    List<CarModel> carModels;
    /**
     * Hold the car whose installment popup was last filled. They are read only when
     * btn_popup_get_now is pressed.
     */
    String carName, carId, carPrice, carBrand;
    private Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * alph and gif form the loading overlay. refresh shows it before a request is sent. It is
     * hidden only after a successful parse, or at once when notification mode has no login.
     */
    RelativeLayout alph;
    RelativeLayout gif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_price);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        setTitle("");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here. A later login does not update this field until the activity is created
        // again.
        login = prefs.getBoolean(PREFS_LOGIN, false);
        if (login) {
            try {
                // An empty string skips parsing. Any parse failure is swallowed and leaves user_id
                // unset.
                String user = prefs.getString(PREFS_USER_DATA, "");
                if (!(user.isEmpty())) {
                    JSONArray jsonArray = new JSONArray(user);
                    // Only element 0 of the array is used, so extra user objects are ignored.
                    user_id = jsonArray.getJSONObject(0).getString("id");
                }
            } catch (Exception mm) {
            }
        }
        intent = getIntent();
        // Expected values are "search" and "notification"; any other value loads the full price
        // list in refresh.
        ComeFrom = intent.getStringExtra("COME_FROM");

        // Loaded once and shared: custom_font is also used by ListModelsAdapter and its
        // sub-adapter through the outer instance.
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(custom_font2);

        // Both popup layers get this listener, but onClick only has a case for r_layout. Giving
        // l_layout a listener makes it clickable, so taps on the card itself are consumed and do
        // not reach r_layout behind it, which would close the popup.
        r_layout = (RelativeLayout) findViewById(R.id.r_layout_popup);
        r_layout.setOnClickListener(this);
        l_layout = (LinearLayout) findViewById(R.id.l_layout_popup);
        l_layout.setOnClickListener(this);

        pop_btn_get_now = (Button) findViewById(R.id.btn_popup_get_now);
        call = (Button) findViewById(R.id.btn_call_us);
        call.setOnClickListener(this);
        pop_btn_get_now.setOnClickListener(this);

        call.setTypeface(custom_font);
        pop_btn_get_now.setTypeface(custom_font);

        pop_name = (TextView) findViewById(R.id.txt_popup_car_name);
        pop_base30 = (TextView) findViewById(R.id.txt_popup_car_base30);
        pop_base40 = (TextView) findViewById(R.id.txt_popup_car_base40);
        pop_base50 = (TextView) findViewById(R.id.txt_popup_car_base50);
        pop_month30 = (TextView) findViewById(R.id.txt_popup_car_month30);
        pop_month40 = (TextView) findViewById(R.id.txt_popup_car_month40);
        pop_month50 = (TextView) findViewById(R.id.txt_popup_car_month50);
        t30 = (TextView) findViewById(R.id.t30);
        t40 = (TextView) findViewById(R.id.t40);
        t50 = (TextView) findViewById(R.id.t50);
        hintPriceText = (TextView) findViewById(R.id.text_hint_price);

        // The asterisk ties this hint to the starred prices it annotates.
        hintPriceText.setText("*" + getString(R.string.hint_price));

        pop_name.setTypeface(custom_font);
        pop_base30.setTypeface(custom_font);
        pop_base40.setTypeface(custom_font);
        pop_base50.setTypeface(custom_font);
        pop_month30.setTypeface(custom_font);
        pop_month40.setTypeface(custom_font);
        pop_month50.setTypeface(custom_font);
        t30.setTypeface(custom_font);
        t40.setTypeface(custom_font);
        t50.setTypeface(custom_font);
        hintPriceText.setTypeface(custom_font);

        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        listView = (PinnedSectionListView) findViewById(R.id.list_base_car_price);

        //SET BADGE VIEW
        badgeView = new BadgeView(this, l_layout);
        // The background drawable set a few lines below replaces this color, since both calls set
        // the view's background.
        badgeView.setBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setTypeface(custom_font);
        badgeView.setBadgeMargin(1);
        badgeView.setTextSize(20);
        badgeView.setBackgroundResource(R.drawable.badge_ui_red2);
        badgeView.setText("X");
        badgeView.hide();
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always hides both layers and the badge together, matching onBackPressed
                // and the r_layout tap, so the three never get out of step.
                r_layout.setVisibility(View.GONE);
                l_layout.setVisibility(View.GONE);
                badgeView.hide();
            }
        });

        // First load; the same method runs again from the retry button of showAlert.
        refresh();
    }

    public void refresh() {
        if (isNetworkAvailable()) {
            // An analytics event is sent on every refresh made while online, including each retry
            // from the offline dialog.
            MyAnalytics.tracker().send(
                    (new HitBuilders.EventBuilder()).setCategory("Car Price")
                            .setAction("Open")
                            .setLabel("open car price activity").build());
            // The overlay is shown before any branch runs. Every branch below must either send a
            // request or hide it again, or it stays on screen.
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);

            if (ComeFrom.equals("search")) {
                String from = intent.getStringExtra("FROM");
                String to = intent.getStringExtra("TO");
                // The search filters come from StaticData, with "-1" meaning that level was not
                // chosen. The first unset level decides the query. For example, ModelId "-1" sends
                // only brand type and price range. ModelId "7" with TypeId "-1" adds brandid=7.
                // Both set with CarId "-1" adds carmodelid=TypeId. When all three are set, no
                // request is sent here.
                String modelId = StaticData.ModelId;
                String typeId = StaticData.TypeId;
                String selectedCarId = StaticData.CarId;

                if (modelId.equals("-1")) {
                    new WebGet(this, getString(R.string.GET_CAR_PRICE_SEARCH) + "&typebrand=" + StaticData.BrandType + "&min=" + from + "&max=" + to, ActivityHelper.Tags.CarPrice);
                } else if (typeId.equals("-1")) {
                    new WebGet(this, getString(R.string.GET_CAR_PRICE_SEARCH) + "&typebrand=" + StaticData.BrandType + "&min=" + from + "&max=" + to + "&brandid=" + modelId, ActivityHelper.Tags.CarPrice);
                } else if (selectedCarId.equals("-1")) {
                    new WebGet(this, getString(R.string.GET_CAR_PRICE_SEARCH) + "&typebrand=" + StaticData.BrandType + "&min=" + from + "&max=" + to + "&carmodelid=" + typeId, ActivityHelper.Tags.CarPrice);
                }

            } else if (ComeFrom.equals("notification")) {
                if (login) {
                    toolbarTitle.setText(getString(R.string.notification_on_off));
                    // Marks the user's notifications read. The reply carries the CarPrice tag, so
                    // it is parsed and shown as a normal price list.
                    new WebGet(this, getString(R.string.NOTIFICATION) + user_id + "&action=read", ActivityHelper.Tags.CarPrice);
                } else {
                    // No request will be sent without a login, so the overlay is hidden here
                    // before the login prompt appears.
                    alph.setVisibility(View.GONE);
                    gif.setVisibility(View.GONE);
                    //Alert dialog
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(getString(R.string.M_add_like));
                    dlgAlert.setTitle(getString(R.string.M_login_title));
                    dlgAlert.setPositiveButton(getString(R.string.M_login_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(CarsPriceActivity.this, LoginBaseActivity.class));
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.M_cancel), null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
            } else {
                // Default path: the full price list with no extra query parameters.
                new WebGet(this, getString(R.string.GET_CAR_PRICE), ActivityHelper.Tags.CarPrice);
            }
        } else {
            // Offline: the dialog's positive button calls refresh again. If still offline, that
            // shows another dialog.
            showAlert();
        }
    }

    /**
     * Shared offline dialog, called from refresh, the popup tap, both adapters' detail buttons and
     * onFailedResult. Its retry always reruns refresh, not the action that failed.
     */
    public void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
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
        } catch (Exception ee) {
            Log.v("ERROR", ee.getMessage());
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        } else {
            Log.v("Network Testing", "Not Available");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, and only a second press leaves the activity. r_layout's
        // visibility is what marks the popup as open.
        if (r_layout.getVisibility() == View.VISIBLE) {
            r_layout.setVisibility(View.GONE);
            l_layout.setVisibility(View.GONE);
            badgeView.hide();
        } else {
            super.onBackPressed();
            // The exit animation mirrors the entry transition set in onCreate.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it also closes an open
                // popup before leaving.
                onBackPressed();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_layout_popup:
                // Tapping outside the card closes the popup only while online. Offline, the dialog
                // appears and the popup stays open.
                if (isNetworkAvailable()) {
                    r_layout.setVisibility(View.GONE);
                    l_layout.setVisibility(View.GONE);
                    badgeView.hide();
                } else {
                    showAlert();
                }
                break;

            case R.id.btn_popup_get_now:
                // The extras come from the fields stored by the adapter's money-details tap, so
                // they describe the car shown in the popup.
                Intent intent = new Intent(this, InstallmentActivity2.class);
                intent.putExtra("TYPE_BRAND", carBrand);
                intent.putExtra("CAR_ID", carId);
                intent.putExtra("CAR_PRICE", carPrice);
                intent.putExtra("CAR_NAME", carName);
                startActivity(intent);
                break;

            //Call US
            case R.id.btn_call_us:
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // the CALL_PHONE permission is checked first.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:01000000000"));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    startActivity(callIntent);
                }
                break;

        }
    }


    /**
     * One row of the flat pinned list: either a model header (SECTION) or a car (ITEM). The two
     * type values also serve as view-type indexes for getItemViewType, so they must stay within 0
     * to getViewTypeCount() - 1.
     */
    static class Item {
        public final static int ITEM = 0;
        public final static int SECTION = 1;
        /**
         * Set only on ITEM rows; on SECTION rows they stay null.
         */
        public String cPrice, cFPrice, cDate;
        public final int type;
        public final String text;
        /**
         * Holds the CarModel id for headers and the CarType id for car rows. The adapter's onClick
         * matches it against CarType ids.
         */
        public final String id;
        /**
         * sectionPosition is the index of the owning model, and listPosition is the row's index in
         * the flat list. Both are assigned in generateDataset.
         */
        public int sectionPosition;
        public int listPosition;

        public Item(int type, String text, String id) {
            this.type = type;
            this.text = text;
            this.id = id;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Flattens models and their cars into one row list. It tells PinnedSectionListView to pin
     * header rows and keeps a reference to the activity so its row buttons can fill the activity's
     * popup.
     */
    class PinnedCarPriceAdapter extends ArrayAdapter<Item>
            implements PinnedSectionListView.PinnedSectionListAdapter, View.OnClickListener {

        /**
         * counter counts ITEM rows built so far across all getView calls and picks the stripe
         * drawable.
         */
        int SubPosition, counter = 0;
        List<CarModel> carModelList;
        Context mContext;
        /**
         * Overwritten on every getView call, so they only ever refer to the most recently built
         * row.
         */
        TextView modelName, subModelName, subPrice, subDate, subPricePublic;
        Button carD, priceD;
        LinearLayout modelLayer;
        Typeface custom_font0;
        CarsPriceActivity carsPriceActivity;
        ImageView modelImage;
        List<CarType> carTypeList;
        List<CarType> mCars;

        public PinnedCarPriceAdapter(Context context, List<CarModel> carModels, CarsPriceActivity carsPriceActivity) {
            // The list is filled by generateDataset through add(), not through the super
            // constructor, so getCount comes from those added rows.
            super(context, R.layout.list_sub_car_price);

            // Kept for the image lookup in getView and the CarType lookup in onClick.
            carModelList = carModels;
            mContext = context;
            generateDataset(carModelList);
            // Assigned after generateDataset runs; nothing in generateDataset may use
            // carsPriceActivity.
            this.carsPriceActivity = carsPriceActivity;
            // Loading Font Face
            this.custom_font0 = Typeface.createFromAsset(mContext.getAssets(), "fonts/TheSans-Plain.otf");

        }

        /**
         * Same check as the activity's isNetworkAvailable, but made through the adapter's stored
         * context.
         */
        public boolean isNetworkAvailable2() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                Log.v("Network Testing", "Available");
                return true;
            } else {
                Log.v("Network Testing", "Not Available");
                return false;
            }
        }

        /**
         * Example: models A (2 cars), B (0 cars), C (1 car) give rows A(lp0,sp0), A1(lp1,sp0),
         * A2(lp2,sp0), B(lp3,sp1), C(lp4,sp2), C1(lp5,sp2). A model with no cars still gets a
         * header, and an empty list adds no rows.
         */
        public void generateDataset(List<CarModel> carModel) {
            int sectionPosition = 0, listPosition = 0;
            Item item = null;
            for (int i = 0; i < carModel.size(); i++) {
                item = new Item(Item.SECTION, carModel.get(i).getName(), carModel.get(i).getId());

                item.sectionPosition = sectionPosition;
                // add appends in order to an adapter that starts empty, so listPosition equals the
                // row's adapter position.
                item.listPosition = listPosition++;
                add(item);

                // getCarTypeList must not be null, since its size is read straight away.
                List<CarType> cartype = carModel.get(i).getCarTypeList();
                for (int j = 0; j < cartype.size(); j++) {
                    item = new Item(Item.ITEM, cartype.get(j).getName(), cartype.get(j).getId());
                    item.cFPrice = cartype.get(j).getFPrice();
                    item.cPrice = cartype.get(j).getPrice();
                    item.cDate = cartype.get(j).getDate();
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    add(item);
                }
                sectionPosition++;
            }
        }

        /**
         * A fresh row is inflated on each call and convertView is ignored, so no state from a
         * recycled row needs resetting.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = getItem(position);
            View view;

            if (item.type == Item.SECTION) {
                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_cars_price, null, false);
                modelImage = (ImageView) view.findViewById(R.id.img_car_price_model);
                modelName = (TextView) view.findViewById(R.id.txt_car_price_name);

                modelName.setText(item.text);
                modelName.setTypeface(custom_font0);

                modelImage.setImageDrawable(null);
                modelImage.setTag(position);
                // Scans carModelList for the header's model to load its image. Spaces are stripped
                // from the URL, and each side is resized to StaticData.phoneInch * 15; for
                // example, phoneInch 10 gives 150 by 150.
                for (int i = 0; i < carModelList.size(); i++) {
                    CarModel carModel = carModelList.get(i);
                    if (carModel.getId() == item.id) {
                        Picasso.with(view.getContext()).load(carModel.getImage().replace(" ", "")).resize(StaticData.phoneInch * 15, StaticData.phoneInch * 15).into(modelImage);
                    }
                }
            } else {
                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_sub_car_price, null, false);

                subModelName = (TextView) view.findViewById(R.id.txt_sub_car_price_name);
                subModelName.setText(item.text);

                subPrice = (TextView) view.findViewById(R.id.txt_sub_car_price_price);
                // The cash label shows cFPrice (from formalprice). The market label below shows
                // cPrice (from price), which is the value later passed on as CAR_PRICE.
                subPrice.setText(" السعر كاش:" + item.cFPrice + "ج.م");

                subPricePublic = (TextView) view.findViewById(R.id.txt_sub_car_price_public);
                subPricePublic.setText(" السعر السوقى:" + item.cPrice + "ج.م");

                subDate = (TextView) view.findViewById(R.id.txt_sub_car_price_date);
                subDate.setText(" " + item.cDate);

                modelLayer = (LinearLayout) view.findViewById(R.id.sub_price_layout);
                carD = (Button) view.findViewById(R.id.btn_sub_car_details);
                priceD = (Button) view.findViewById(R.id.btn_sub_money_details);

                subModelName.setTypeface(custom_font0);
                subPrice.setTypeface(custom_font0);
                subDate.setTypeface(custom_font0);
                subPricePublic.setTypeface(custom_font0);
                carD.setTypeface(custom_font0);
                priceD.setTypeface(custom_font0);

                // The adapter position is stored as the tag so the shared onClick can get the Item
                // back with getItem.
                carD.setTag(position);
                priceD.setTag(position);
                carD.setOnClickListener(this);
                priceD.setOnClickListener(this);

                // The stripe depends on the build order counted in counter, not on position, so
                // scrolling rows back into view can change their stripe.
                if (counter % 2 == 0) {
                    modelLayer.setBackgroundResource(R.drawable.car_type_ui);
                } else {
                    modelLayer.setBackgroundResource(R.drawable.car_type_ui2);

                }
                counter++;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching Item.ITEM (0) and Item.SECTION (1).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {

            // PinnedSectionListView pins rows whose view type gets true here, which means only
            // model headers.
            return viewType == Item.SECTION;
        }

        @Override
        public void onClick(View v) {
            // The tag set in getView gives the row position. Every model's cars are then scanned
            // for a matching CarType id, and if ids repeat, the last match wins.
            int position = (int) v.getTag();
            Item item = getItem(position);
            CarType carType = null;
            for (int i = 0; i < carModelList.size(); i++) {
                List<CarType> carTypes = carModelList.get(i).getCarTypeList();
                for (int j = 0; j < carTypes.size(); j++) {
                    CarType candidate = carTypes.get(j);
                    if (item.id.equals(candidate.getId())) {
                        carType = candidate;
                    }
                }
            }
            switch (v.getId()) {
                case R.id.btn_sub_car_details:
                    if (isNetworkAvailable2()) {
                        // In notification mode, opening details also sends a SEEN request for this
                        // car tagged AddSeen.
                        if (ComeFrom.equals("notification")) {
                            new WebGet(CarsPriceActivity.this, getString(R.string.SEEN) + user_id + "&action=read&car_id=" + carType.getId(), ActivityHelper.Tags.AddSeen);
                        }
                        Intent intent = new Intent(mContext, CarFullViewActivity.class);
                        // The brand reaches CarFullViewActivity through StaticData, not through
                        // the intent.
                        StaticData.BrandType = carType.getBrand();
                        intent.putExtra("CAR_ID", carType.getId());
                        intent.putExtra("CAR_NAME", carType.getName());
                        mContext.startActivity(intent);
                    } else {
                        carsPriceActivity.showAlert();
                    }
                    break;

                case R.id.btn_sub_money_details:
                    // Writes straight into the activity's popup views and fields through the
                    // reference passed to the constructor. The popup button then sends these
                    // stored values to InstallmentActivity2.
                    carsPriceActivity.r_layout.setVisibility(View.VISIBLE);
                    carsPriceActivity.l_layout.setVisibility(View.VISIBLE);
                    carsPriceActivity.badgeView.show();
                    carsPriceActivity.pop_name.setText(" تفاصيل تقسيط سيارة " + carType.getName());
                    carsPriceActivity.pop_base30.setText(carType.getDownP30());
                    carsPriceActivity.pop_base40.setText(carType.getDownP40());
                    carsPriceActivity.pop_base50.setText(carType.getDownP50());
                    carsPriceActivity.pop_month30.setText(carType.getInstallment30());
                    carsPriceActivity.pop_month40.setText(carType.getInstallment40());
                    carsPriceActivity.pop_month50.setText(carType.getInstallment50());

                    carsPriceActivity.carId = carType.getId();
                    carsPriceActivity.carPrice = carType.getPrice();
                    carsPriceActivity.carBrand = carType.getBrand();
                    carsPriceActivity.carName = carType.getName();
                    break;
            }
        }
    }

    /**
     * This adapter pairs each model with a nested sub-list adapter. heightListView is never
     * assigned, so setAdapter throws and the empty catch swallows it. Only PinnedCarPriceAdapter is used,
     * through initializeAdapter.
     */
    class ListModelsAdapter extends ArrayAdapter<CarModel> {

        Context mContext;
        List<CarModel> mCarModels;
        TextView modelName;
        ImageView modelImage;
        ExpandableHeightListView heightListView;

        public ListModelsAdapter(Context context, List<CarModel> carModels) {
            super(context, R.layout.list_cars_price);

            mCarModels = carModels;
            mContext = context;
        }

        @Override
        public int getCount() {
            // The count comes from the model list, not from rows added to the ArrayAdapter, which
            // stays empty.
            return mCarModels.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                // Unlike PinnedCarPriceAdapter, this recycles convertView when one is supplied.
                if (convertView == null) {
                    convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.list_cars_price, null, false);
                }

                modelImage = (ImageView) convertView.findViewById(R.id.img_car_price_model);
                modelName = (TextView) convertView.findViewById(R.id.txt_car_price_name);

                modelName.setText(mCarModels.get(position).getName());
                modelName.setTypeface(custom_font);

                modelImage.setImageDrawable(null);
                modelImage.setTag(position);

                Picasso.with(convertView.getContext()).load(mCarModels.get(position).getImage().replace(" ", "")).resize(StaticData.phoneInch * 15, StaticData.phoneInch * 15).into(modelImage);

                ListModelsAdapterSub listModelsAdapterSub = new ListModelsAdapterSub(mContext, mCarModels.get(position).getCarTypeList());
                heightListView.setAdapter(listModelsAdapterSub);
            } catch (Exception ee) {
            }
            return convertView;
        }


        class ListModelsAdapterSub extends ArrayAdapter<CarType> implements View.OnClickListener {

            int SubPosition, counter = 0;
            Context mContext;
            TextView subModelName, subPrice, subDate;
            Button carD, money_details;
            LinearLayout modelLayer;

            List<CarType> mCars;

            public ListModelsAdapterSub(Context context, List<CarType> cars) {
                super(context, R.layout.list_sub_car_price);

                mCars = cars;
                mContext = context;

            }

            @Override
            public int getCount() {
                // The count comes from the car list given to the constructor.
                return mCars.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                try {
                    if (convertView == null) {
                        convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.list_sub_car_price, null, false);
                    }

                    subModelName = (TextView) convertView.findViewById(R.id.txt_sub_car_price_name);
                    subModelName.setText(mCars.get(position).getName());

                    subPrice = (TextView) convertView.findViewById(R.id.txt_sub_car_price_price);
                    // This cash label uses getPrice, while PinnedCarPriceAdapter's cash label uses
                    // the formal price.
                    subPrice.setText(" السعر كاش:" + mCars.get(position).getPrice() + "ج.م");

                    subDate = (TextView) convertView.findViewById(R.id.txt_sub_car_price_date);
                    subDate.setText(" " + mCars.get(position).getDate());

                    modelLayer = (LinearLayout) convertView.findViewById(R.id.sub_price_layout);
                    carD = (Button) convertView.findViewById(R.id.btn_sub_car_details);
                    money_details = (Button) convertView.findViewById(R.id.btn_sub_money_details);


                    subModelName.setTypeface(custom_font);
                    subPrice.setTypeface(custom_font);
                    subDate.setTypeface(custom_font);
                    carD.setTypeface(custom_font);
                    money_details.setTypeface(custom_font);

                    carD.setTag(position);
                    money_details.setTag(position);
                    carD.setOnClickListener(this);
                    money_details.setOnClickListener(this);

                    if (counter % 2 == 0) {
                        modelLayer.setBackgroundResource(R.drawable.car_type_ui);
                    } else {
                        modelLayer.setBackgroundResource(R.drawable.car_type_ui2);

                    }
                    counter++;
                } catch (Exception ex) {
                }

                return convertView;
            }

            @Override
            public void onClick(View v) {
                // Keeps the position of the last tapped button. Each case below reads the car from
                // mCars with it.
                SubPosition = (int) v.getTag();

                switch (v.getId()) {
                    case R.id.btn_sub_car_details:

                        // Uses the outer activity's network check, dialog and startActivity
                        // directly, since this is an inner class of the activity.
                        if (isNetworkAvailable()) {

                            if (ComeFrom.equals("notification")) {
                                new WebGet(CarsPriceActivity.this, getString(R.string.SEEN) + user_id + "&action=read&car_id=" + mCars.get(SubPosition).getId(), ActivityHelper.Tags.AddSeen);
                            }

                            Intent intent = new Intent(CarsPriceActivity.this, CarFullViewActivity.class);
                            StaticData.BrandType = mCars.get(SubPosition).getBrand();
                            intent.putExtra("CAR_ID", mCars.get(SubPosition).getId());
                            intent.putExtra("CAR_NAME", mCars.get(SubPosition).getName());
                            startActivity(intent);
                        } else {
                            showAlert();
                        }

                        break;

                    case R.id.btn_sub_money_details:
                        // Fills the same popup views and stored car fields as
                        // PinnedCarPriceAdapter's money-details case.
                        r_layout.setVisibility(View.VISIBLE);
                        l_layout.setVisibility(View.VISIBLE);
                        badgeView.show();
                        pop_name.setText(" تفاصيل تقسيط سيارة " + mCars.get(SubPosition).getName());
                        pop_base30.setText(mCars.get(SubPosition).getDownP30());
                        pop_base40.setText(mCars.get(SubPosition).getDownP40());
                        pop_base50.setText(mCars.get(SubPosition).getDownP50());
                        pop_month30.setText(mCars.get(SubPosition).getInstallment30());
                        pop_month40.setText(mCars.get(SubPosition).getInstallment40());
                        pop_month50.setText(mCars.get(SubPosition).getInstallment50());

                        carId = mCars.get(SubPosition).getId();
                        carPrice = mCars.get(SubPosition).getPrice();
                        carBrand = mCars.get(SubPosition).getBrand();
                        carName = mCars.get(SubPosition).getName();
                        break;
                }

            }
        }
    }

    @SuppressLint("NewApi")
    private void initializeAdapter(List<CarModel> carModels) {
        // A new adapter replaces the old one on each CarPrice callback, so the rows and the stripe
        // counter start over.
        PinnedCarPriceAdapter pinnedCarPriceAdapter = new PinnedCarPriceAdapter(this, carModels, this);
        listView.setAdapter(pinnedCarPriceAdapter);

    }

    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if (tag == ActivityHelper.Tags.CarPrice) {
            // All parsing and view changes are posted with runOnUiThread, whatever thread WebGet
            // calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    carModels = new ArrayList<>();

                    try {
                        // A null array changes nothing, so the loading overlay stays visible.
                        if (models != null) {
                            // Any missing key throws JSONException, which drops the whole parse;
                            // no adapter is set, so the shown rows and the overlay stay as they
                            // were, and only a log line is written.
                            for (int i = 0; i < models.length(); i++) {
                                String id, name, image;
                                String tId, tName, tDate, tPrice, tFPrice, tDP30
                                        , tDP40, tDP50, tIns30, tIns40, tIns50, tBrand;

                                List<CarType> carTypes = new ArrayList<>();

                                // Each model object needs id, title, img and a cars array. The
                                // keys must match the server's spelling exactly, such as
                                // instellment30.
                                id = models.getJSONObject(i).getString("id");
                                name = models.getJSONObject(i).getString("title");
                                image = models.getJSONObject(i).getString("img");

                                JSONArray jsonArrayCars = models.getJSONObject(i).getJSONArray("cars");

                                for (int j = 0; j < jsonArrayCars.length(); j++) {
                                    tId = jsonArrayCars.getJSONObject(j).getString("id");
                                    tName = jsonArrayCars.getJSONObject(j).getString("title");
                                    tPrice = jsonArrayCars.getJSONObject(j).getString("price");
                                    tDP30 = jsonArrayCars.getJSONObject(j).getString("downpayment30");
                                    tDP40 = jsonArrayCars.getJSONObject(j).getString("downpayment40");
                                    tDP50 = jsonArrayCars.getJSONObject(j).getString("downpayment50");
                                    tIns30 = jsonArrayCars.getJSONObject(j).getString("instellment30");
                                    tIns40 = jsonArrayCars.getJSONObject(j).getString("instellment40");
                                    tIns50 = jsonArrayCars.getJSONObject(j).getString("instellment50");
                                    tBrand = jsonArrayCars.getJSONObject(j).getString("typebrand");
                                    tDate = jsonArrayCars.getJSONObject(j).getString("date");
                                    tFPrice = jsonArrayCars.getJSONObject(j).getString("formalprice");

                                    // The argument order pairs each tier: down payment then
                                    // installment for 30, then 40, then 50. The last argument is
                                    // the model's index i.
                                    carTypes.add(new CarType(tId, tName, tPrice, tFPrice, tDP30, tIns30, tDP40
                                            , tIns40, tDP50, tIns50, tDate, "", tBrand,i));
                                }
                                // The model gets its cars list; the two empty strings, null and 0
                                // fill the remaining constructor slots.
                                carModels.add(new CarModel(id, name, image, "", "", carTypes, null, 0));
                            }
                            initializeAdapter(carModels);
                            // The list background turns white only once data has been parsed.
                            listView.setBackgroundColor(getResources().getColor(R.color.white));


                            // The only place the overlay is hidden after a request succeeds.
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                        }
                    } catch (Exception ee) {
                        Log.v("Error ", ee.getMessage());
                    }
                }
            });
        } else if (tag == ActivityHelper.Tags.AddSeen && models == null) {
        }
    }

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
