/*
 * Shows either one brand's car models, each with an expandable list of its variants, or the
 * logged-in user's favourite models, depending on the COME_FROM extra. onCreate reads the login
 * flag and user id from preferences, then refresh or refreshFav starts a WebGet request while a
 * loading overlay is visible. onCallBackResult parses the returned JSON into Car and CarType
 * objects and binds them through ListModelsAdapter, and each model row nests a
 * ListSubModelsAdapter for its variants. Heart taps send add or del favourite requests and move a
 * counter drawn onto the menu icon, while variant taps open the comparison or full-view screen.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torsavex.elmalek.mohamed.elmalek.Models.Car;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarType;
import com.torsavex.elmalek.mohamed.elmalek.Models.ExpandableHeightListView;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Activity that both requests and renders the data; the adapters are inner classes so they can
 * reach login, UserId, count, showAlert and the web helpers directly.
 */
public class CarModelActivity extends BaseActivity {
    ListView listView;
    Toolbar toolbar;
    TextView toolbarTitle, textEmptyModel;
    RelativeLayout alph, gif, empty_model;
    /**
     * Becomes true once a non-null models array arrives in onCallBackResult.
     */
    private boolean isPageLoadedComplete = false;
    Intent intent;
    /**
     * brandId is taken from the intent in HOME mode only; comeFrom selects the mode
     * and is compared with "HOME" in several places, so the COME_FROM extra must always be
     * present; UserId stays null unless a logged-in user record parses; TypeB holds the brand type
     * of the model currently being parsed.
     */
    String brandId, comeFrom, UserId, TypeB;
    Timer myTimer;
    BadgeView badgeView;


    /**
     * Preference key for a JSON array string whose first object carries the user's "id".
     */
    private static final String PREFS_USER_DATA = "USER_ME";
    /**
     * Preference key for a boolean login flag, read once in onCreate.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME";

    SharedPreferences prefs;
    Boolean login;
    Typeface custom_font;
    Typeface custom_font2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Read only at creation, so logging in elsewhere is not seen until this activity is
        // created again.
        login = prefs.getBoolean(PREFS_LOGIN, false);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");

        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home button press arrives in onOptionsItemSelected as android.R.id.home and is
        // routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);


        listView = (ListView) findViewById(R.id.listview);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        empty_model = (RelativeLayout) findViewById(R.id.empty_model_layout);

        textEmptyModel = (TextView) findViewById(R.id.text_empty_model);
        textEmptyModel.setTypeface(custom_font);


        toolbarTitle.setTypeface(custom_font2);

        intent = getIntent();

        // The user id is needed for agent_id in every request URL; a malformed stored string is
        // swallowed and leaves UserId null.
        if (login) {
            try {
                String user = prefs.getString(PREFS_USER_DATA, "");
                if (!user.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(user);
                    UserId = jsonArray.getJSONObject(0).getString("id");
                }
            } catch (Exception r) {

            }
        }

        comeFrom = intent.getStringExtra("COME_FROM");

        // "HOME" means a brand was chosen and its models are loaded; any other value, such as
        // "FAV" from the menu heart, loads the favourites list instead.
        if (comeFrom.equals("HOME")) {
            brandId = intent.getStringExtra("ID");
            toolbarTitle.setText(intent.getStringExtra("NAME"));
            refresh();
        } else {

            toolbarTitle.setText(intent.getStringExtra("NAME"));
            // Favourites mode never sets brandId; the toolbar title comes from the NAME extra in
            // both modes.
            refreshFav();
        }


    }


    /**
     * Builds the models URL from the GET_CARS_TYPE string, the current StaticData.BrandType and
     * brandId, adding agent_id only when logged in; with brandId "7" and UserId "42" the tail
     * reads "&brandid=7&agent_id=42".
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            if (login) {
                // The overlay pair stays visible until onCallBackResult has bound the parsed list.
                alph.setVisibility(View.VISIBLE);
                gif.setVisibility(View.VISIBLE);
                // The Tags value passed here is the one onCallBackResult branches on when the
                // response comes back.
                new WebGet(this, getString(R.string.GET_CARS_TYPE) + StaticData.BrandType+ "&brandid=" + brandId + "&agent_id=" + UserId, ActivityHelper.Tags.Models);
            } else {
                alph.setVisibility(View.VISIBLE);
                gif.setVisibility(View.VISIBLE);
                new WebGet(this, getString(R.string.GET_CARS_TYPE) + StaticData.BrandType + "&brandid=" + brandId, ActivityHelper.Tags.Models);
            }
        } else {
            showAlert();
        }
    }

    /**
     * Requests the favourites using the ADD_FAVORITE base with the "view" action and the user id,
     * tagged Models, whose branch reads typebrand outside HOME mode.
     */
    private void refreshFav() {
        if (isNetworkAvailable()) {
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);
            new WebGet(this, getString(R.string.ADD_FAVORITE) + "view&agent_id=" + UserId, ActivityHelper.Tags.Models);
        } else {
            showAlert();
        }
    }

    /**
     * The positive button retries the request onCreate chose (refresh() in HOME mode, refreshFav()
     * otherwise), the negative button only dismisses, and any failure while building the dialog
     * is logged rather than thrown.
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (comeFrom.equals("HOME")) {
                                refresh();
                            } else {
                                refreshFav();
                            }
                        }
                    });
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception e1) {
            Log.v("ERROR", e1.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the right-side transition so leaving mirrors the left-side animation used on
        // entry.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only HOME mode gets the heart menu; its icon is rebuilt from count every time the menu
        // is recreated.
        if (comeFrom.equals("HOME")) {
            getMenuInflater().inflate(R.menu.model_menu, menu);
            MenuItem menuItem = menu.findItem(R.id.love);
            menuItem.setIcon(buildCounterDrawable(count, R.drawable.lovewhite));
        }

        return true;
    }

    /**
     * Counts hearts switched on during this activity's life, starting at zero; onClick clamps it
     * back to zero when a decrease goes negative.
     */
    private int count = 0;

    /**
     * Turns the counter layout into a bitmap icon: a zero count hides the badge panel, otherwise
     * the number is written as text (count 3 shows "3"); the view is measured with UNSPECIFIED so
     * it takes its natural size, laid out at that size, and its drawing cache is copied into a
     * BitmapDrawable.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = LayoutInflater.from(this).inflate(R.layout.counter_menuitem_layout_love, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache is copied before the cache is disabled, since disabling it releases the cached
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which redraws the heart with the
     * new count.
     */
    private void doIncrease() {
        count++;
        invalidateOptionsMenu();
    }

    private void doDecrease() {
        count--;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.love:
                // Opens another instance of this activity in favourites mode; guests only get a
                // toast.
                if (login) {
                    Intent intent = new Intent(this, CarModelActivity.class);
                    intent.putExtra("COME_FROM", "FAV");
                    intent.putExtra("NAME", getString(R.string.d_love));
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.M_show_like), Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Adapter for model rows; it keeps the last bound views in fields, so onClick works from the
     * clicked view and its position tag rather than from those fields.
     */
    class ListModelsAdapter extends ArrayAdapter<CarModel> implements View.OnClickListener {

        /**
         * Position of the previously bound row, starting at -1 so the first bind counts as moving
         * down.
         */
        private int lastPosition = -1;
        ImageView carImage, loveImage;
        TextView carName, carStartPrice;
        LinearLayout carLayer;
        Button showTypes;
        ExpandableHeightListView carSubModel;
        List<Car> mCarList;
        Context mContext;
        /**
         * Row index read from the clicked view's tag, used to index mCarList.
         */
        int Position;


        /**
         * The superclass gets no list; getCount and getView read mCarList directly, so the
         * ArrayAdapter's own storage stays empty.
         */
        public ListModelsAdapter(Context context, List<Car> cars) {
            super(context, R.layout.list_cars_model);
            mCarList = cars;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCarList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {

                // Recycled rows are reused as they are, so every view below is looked up and
                // rebound on each call.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_cars_model, null, false);

                }

                // The scale animation is started on every bind, including when rows scroll back
                // into view.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_up_fast);

                Animation animation1 = AnimationUtils.loadAnimation(getContext(),
                        (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                convertView.startAnimation(animation);
                lastPosition = position;


                carImage = (ImageView) convertView.findViewById(R.id.img_car_type);
                carName = (TextView) convertView.findViewById(R.id.txt_car_type);
                carLayer = (LinearLayout) convertView.findViewById(R.id.car_layer);
                carSubModel = (ExpandableHeightListView) convertView.findViewById(R.id.list_car_types);
                carSubModel.setExpanded(true);
                showTypes = (Button) convertView.findViewById(R.id.btn_show_Types);
                loveImage = (ImageView) convertView.findViewById(R.id.img_love_model);
                carStartPrice = (TextView) convertView.findViewById(R.id.txt_car_start_price);


                loveImage.setOnClickListener(this);
                carLayer.setOnClickListener(this);


                // Each clickable view carries its row position as a tag because one listener
                // serves all rows.
                loveImage.setTag(position);
                showTypes.setTag(position);
                showTypes.setOnClickListener(this);
                carLayer.setTag(position);

                carName.setText(mCarList.get(position).getName());
                carStartPrice.setText(mCarList.get(position).getStartPrice());
                // The red heart is applied only for logged-in users whose model is marked "1"; a
                // recycled row gets the grey one back otherwise.
                if (login && mCarList.get(position).getFav().equals("1")) {
                    loveImage.setImageResource(R.drawable.lovered);
                } else {
                    loveImage.setImageResource(R.drawable.lovegrey);
                }

                Log.v("ImageS",mCarList.get(position).getImage());
                // Glide loads the image URL asynchronously and shows the placeholder drawable
                // until it arrives.
                Glide.with(convertView.getContext()).load(mCarList.get(position).getImage()).placeholder(R.drawable.not).into(carImage);

                // A new variants adapter is created on every bind, wrapping the model's CarType
                // list.
                ListSubModelsAdapter listSubModelsAdapter = new
                        ListSubModelsAdapter(mContext, mCarList.get(position).getCarTypeList());
                carSubModel.setAdapter(listSubModelsAdapter);


            } catch (Exception e) {

            }

            // An exception during binding is swallowed and the row is returned as far as it was
            // filled.
            return convertView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(View v) {

            // The tag was stored as an Integer in getView, so the unboxing cast gives the row
            // index.
            Position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.img_love_model:
                    if (login) {


                        if (isNetworkAvailable()) {
                            // The local fav flag is flipped right after the request is sent, so
                            // the next tap on the same row sends the opposite action.
                            if (mCarList.get(Position).getFav().equals("1")) {
                                SendLike(mCarList.get(Position).getTypeBrand(), UserId, mCarList.get(Position).getId(), false);
                                mCarList.get(Position).setFav("0");
                            } else {
                                SendLike(mCarList.get(Position).getTypeBrand(), UserId, mCarList.get(Position).getId(), true);
                                mCarList.get(Position).setFav("1");
                            }

                            // The current drawable is compared with the grey heart through its
                            // constant state to choose direction: grey means the heart is being
                            // switched on, so count goes up and red is shown; otherwise count goes
                            // down and grey is shown.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                // From Lollipop the themed getDrawable overload is used; older
                                // versions use the overload without a theme.
                                if (((ImageView) v).getDrawable().getConstantState() == getResources().getDrawable(R.drawable.lovegrey, mContext.getTheme()).getConstantState()) {
                                    doIncrease();
                                    ((ImageView) v).setImageResource(R.drawable.lovered);
                                } else {
                                    doDecrease();
                                    ((ImageView) v).setImageResource(R.drawable.lovegrey);
                                    // Keeps count from going below zero when hearts that were
                                    // already red on load are switched off.
                                    if (count <= 0) {
                                        count = 0;
                                    }
                                }
                            } else {
                                if (((ImageView) v).getDrawable().getConstantState() == getResources().getDrawable(R.drawable.lovegrey).getConstantState()) {
                                    doIncrease();
                                    ((ImageView) v).setImageResource(R.drawable.lovered);
                                } else {
                                    doDecrease();
                                    ((ImageView) v).setImageResource(R.drawable.lovegrey);
                                    if (count <= 0) {
                                        count = 0;
                                    }
                                }
                            }


                        } else {
                            showAlert();
                        }


                    } else {
                        // Guests are offered a dialog whose positive button opens
                        // LoginBaseActivity.
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                        dlgAlert.setMessage(getString(R.string.M_add_like));
                        dlgAlert.setTitle(getString(R.string.M_login_title));
                        dlgAlert.setPositiveButton(getString(R.string.M_login_now),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(CarModelActivity.this, LoginBaseActivity.class));
                                    }
                                });
                        dlgAlert.setNegativeButton(getString(R.string.M_cancel), null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                    }
                    break;
                case R.id.btn_show_Types:
                    if (isNetworkAvailable()) {
                        // v is the button itself, so findViewById on it returns the same view.
                        showTypes = (Button) v.findViewById(R.id.btn_show_Types);
                        // Climbs four parents from the button to reach the row's LinearLayout;
                        // this depends on the button's nesting depth inside list_cars_model.
                        carLayer = ((LinearLayout) v.getParent().getParent().getParent().getParent());
                        carSubModel = (ExpandableHeightListView) carLayer.findViewById(R.id.list_car_types);
                        // Visibility of the variants list is toggled, and the arrow drawable on
                        // the end side is swapped to match.
                        if (carSubModel.getVisibility() == View.VISIBLE) {
                            showTypes.setCompoundDrawablesRelativeWithIntrinsicBounds
                                    (0, 0, R.drawable.arrow, 0);
                            carSubModel.setVisibility(View.GONE);
                        } else {
                            showTypes.setCompoundDrawablesRelativeWithIntrinsicBounds
                                    (0, 0, R.drawable.arrowup, 0);
                            carSubModel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showAlert();
                    }
                    break;
                // A tap on the row container finds the button and variants list inside it and
                // applies the same toggle as the button.
                case R.id.car_layer:
                    if (isNetworkAvailable()) {
                        showTypes = (Button) v.findViewById(R.id.btn_show_Types);
                        carSubModel = (ExpandableHeightListView) v.findViewById(R.id.list_car_types);
                        if (carSubModel.getVisibility() == View.VISIBLE) {
                            showTypes.setCompoundDrawablesRelativeWithIntrinsicBounds
                                    (0, 0, R.drawable.arrow, 0);
                            carSubModel.setVisibility(View.GONE);
                        } else {
                            showTypes.setCompoundDrawablesRelativeWithIntrinsicBounds
                                    (0, 0, R.drawable.arrowup, 0);
                            carSubModel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showAlert();
                    }
                    break;
            }
        }


        /**
         * Adapter for one model's variants, bound inside a model row; taps go either to the
         * comparison screen or to the full car view.
         */
        class ListSubModelsAdapter extends ArrayAdapter<CarType> implements View.OnClickListener {


            LinearLayout frame;
            TextView typeName, typePrice, typefPrice;
            /**
             * Counts getView calls, not positions, so the background alternation follows bind
             * order; the first three binds get car_type_ui, car_type_ui2, car_type_ui.
             */
            int counter = 0;
            Button calcPrice;
            /**
             * Variant index read from the tapped view's tag.
             */
            int typePosition;
            List<CarType> mCarTypes;
            Context mContext;


            /**
             * Like the outer adapter, the list is kept in mCarTypes and not handed to the
             * superclass.
             */
            public ListSubModelsAdapter(Context context, List<CarType> types) {
                super(context, R.layout.list_car_types);
                mCarTypes = types;
                mContext = context;
            }

            @Override
            public int getCount() {
                return mCarTypes.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                try {
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.list_car_types, null, false);
                    }

                    typeName = (TextView) convertView.findViewById(R.id.txt_name_types);
                    typePrice = (TextView) convertView.findViewById(R.id.txt_price_types);
                    typefPrice = (TextView) convertView.findViewById(R.id.txt_fprice_types);
                    calcPrice = (Button) convertView.findViewById(R.id.btn_calc_types);
                    frame = (LinearLayout) convertView.findViewById(R.id.type_frame);


                    if (counter % 2 == 0) {
                        frame.setBackgroundResource(R.drawable.car_type_ui);
                    } else {
                        frame.setBackgroundResource(R.drawable.car_type_ui2);
                    }
                    counter++;

                    typeName.setText(mCarTypes.get(position).getName());
                    typePrice.setText(getString(R.string.price_public) + " " + mCarTypes.get(position).getPrice());
                    typefPrice.setText(getString(R.string.price_diff) + " " + mCarTypes.get(position).getFPrice());
                    // The button shows the variant's installment value.
                    calcPrice.setText(mCarTypes.get(position).getInstallment50());
                    // Name, price and button share one listener and carry the variant position as
                    // their tag.
                    typePrice.setTag(position);
                    typeName.setTag(position);
                    calcPrice.setTag(position);
                    typePrice.setOnClickListener(this);
                    typeName.setOnClickListener(this);
                    calcPrice.setOnClickListener(this);
                } catch (Exception e) {
                }
                return convertView;
            }

            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // The compare flag is used once: it is cleared before DifferenceActivity
                    // starts, so the next tap opens the full view instead.
                    if (StaticData.AddToCompare) {
                        StaticData.AddToCompare = false;
                        typePosition = (int) v.getTag();
                        Intent intent = new Intent(CarModelActivity.this, DifferenceActivity.class);
                        intent.putExtra("COMEFROM", "MODEL");
                        intent.putExtra("CAR_ID", mCarTypes.get(typePosition).getId());
                        startActivity(intent);
                    } else {

                            typePosition = (int) v.getTag();
                            // The chosen variant's brand becomes the shared StaticData.BrandType
                            // before the next screen opens.
                            StaticData.BrandType = mCarTypes.get(typePosition).getBrand();
                            // When opened from a notification, a read mark is sent for this car id
                            // under the AddSeen tag.
                            if (comeFrom.equals("notification")) {
                                new WebGet(CarModelActivity.this, getString(R.string.SEEN) + UserId + "&action=read&car_id="
                                        + mCarTypes.get(typePosition).getId(), ActivityHelper.Tags.AddSeen);
                            }

                            // Opens the full view with the variant's id and name as extras.
                            Intent intent = new Intent(CarModelActivity.this, CarFullViewActivity.class);
                            intent.putExtra("CAR_ID", mCarTypes.get(typePosition).getId());
                            intent.putExtra("CAR_NAME", mCarTypes.get(typePosition).getName());

                            startActivity(intent);

                    }
                } else {
                    showAlert();
                }
            }
        }
    }

    /**
     * Sends an add or del favourite request for one model, for example
     * "add&car_id=5&agent_id=42&typebrand=" followed by the type brand; the reply returns under
     * the AddFavorite tag.
     */
    private void SendLike(String typebrand, String userid, String modelid, boolean add) {
        String Link = getString(R.string.ADD_FAVORITE);
        if (add) {
            new WebGet(this, Link + "add&car_id=" + modelid + "&agent_id=" + userid + "&typebrand=" +typebrand,
                    ActivityHelper.Tags.AddFavorite);
        } else {
            new WebGet(this, Link + "del&car_id=" + modelid + "&agent_id=" + userid + "&typebrand=" + typebrand,
                    ActivityHelper.Tags.AddFavorite);
        }
    }


    /**
     * Returns true only when an active network exists and is connected; a null NetworkInfo counts
     * as offline.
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

    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {

        if (tag == ActivityHelper.Tags.Models) {
            // Parsing and binding run on the UI thread because the branch changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Car> cars = new ArrayList<>();
                    try {

                        if (models != null) {
                            isPageLoadedComplete = true;

                            // An empty array shows the empty layout while an empty adapter is
                            // still bound below it.
                            if (models.length() == 0) {
                                empty_model.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < models.length(); i++) {
                                List<CarType> carTypes = new ArrayList<>();
                                String id, name, image, price,fav,typeb;
                                id = models.getJSONObject(i).getString("id");
                                name = models.getJSONObject(i).getString("title");
                                image = models.getJSONObject(i).getString("img");
                                price = models.getJSONObject(i).getString("minprice");
                                // In HOME mode each model's fav comes from the response and its
                                // brand type from StaticData; in favourites mode the response
                                // supplies typebrand and every listed model is treated as a
                                // favourite.
                                if (comeFrom.equals("HOME")) {
                                    fav = models.getJSONObject(i).getString("fav");
                                    typeb = StaticData.BrandType;
                                    TypeB = StaticData.BrandType;
                                }else {
                                    typeb = models.getJSONObject(i).getString("typebrand");
                                    TypeB = typeb;
                                    fav = "1";
                                }
                                // Each model's "cars" array becomes its variant list; fields not
                                // present in this response are filled with empty strings and 0.
                                JSONArray typesJson = models.getJSONObject(i).getJSONArray("cars");
                                for(int j = 0 ; j < typesJson.length(); j++) {
                                    String tID, tName, tPrice, tInst, tFPrice;
                                    tID = typesJson.getJSONObject(j).getString("id");
                                    tName = typesJson.getJSONObject(j).getString("title");
                                    tPrice =  typesJson.getJSONObject(j).getString("price");
                                    tInst = typesJson.getJSONObject(j).getString("instellment");
                                    tFPrice = typesJson.getJSONObject(j).getString("formalprice");
                                    // Variants receive TypeB, which at this point holds the brand
                                    // type of the model being parsed.
                                    carTypes.add(new CarType(tID,tName,tPrice,tFPrice,"","","","","",tInst,"","",TypeB,0));
                                }


                                cars.add(new Car(id,name,image,price,"","",carTypes,fav,typeb));
                            }

                            // A fresh adapter replaces any previous one each time a models
                            // response arrives.
                            ListModelsAdapter listModelsAdapter = new ListModelsAdapter
                                    (CarModelActivity.this, cars);
                            listView.setAdapter(listModelsAdapter);
                            // The overlay is hidden only after binding completes; a parse
                            // exception jumps to the log and leaves it visible.
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A missing key or wrong type in any object aborts the whole parse at that
                        // point.
                        Log.v("E", e.getMessage());
                    }
                }
            });
        }

        else if (tag == ActivityHelper.Tags.AddFavorite) {
            // The first object's "save" field decides the toast: "done" means success, anything
            // else shows the error text.
            if (models != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (models.getJSONObject(0).getString("save").equals("done")) {
                                Toast.makeText(CarModelActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CarModelActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            // Outside HOME mode the favourites list is requested again after the reply.
                            if (!comeFrom.equals("HOME")) {
                                refreshFav();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        else if (tag == ActivityHelper.Tags.AddSeen && models == null) {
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
