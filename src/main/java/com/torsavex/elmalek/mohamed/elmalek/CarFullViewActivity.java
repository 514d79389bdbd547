/*
 * Shows the full details of one car: it fetches the car by the id passed in the starting intent,
 * then fills an image pager and a three-tab info pager from the reply. onCreate styles the views
 * and calls refresh. refresh either starts a WebGet request tagged FullView while two loading
 * overlays are shown or, when offline, offers a retry dialog. The reply reaches onCallBackResult,
 * which parses it into carFullData and two name/value lists, builds both pagers and hides the
 * overlays; onFailedResult shows the retry dialog instead. The info adapter reads those fields
 * when it creates pages, and the installment button needs carFullData to be loaded.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.CarDataFragment;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.ImageFragment;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.PriceFragment;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarFullData;
import com.torsavex.elmalek.mohamed.elmalek.Models.Images;
import com.torsavex.elmalek.mohamed.elmalek.Models.NameValueData;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Receives click events for the two buttons and the two overlays, and receives the web reply
 * through the onCallBackResult and onFailedResult overrides.
 */
public class CarFullViewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mImagePager;
    private PagerAdapter mImagePagerAdapter;
    private PagerAdapter mInfoPagerAdapter;
    private ViewPager mInfoPager;
    /**
     * Car id taken from the CAR_ID intent extra; it is used in the request URL and passed on to
     * the next screens.
     */
    String id;
    TextView image_count , addToDifference, goToInst;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    PagerSlidingTabStrip tabs;
    Typeface custom_font, custom_font2;
    /**
     * Loading overlays, made visible by refresh and hidden only when a reply has been parsed
     * without error.
     */
    RelativeLayout alph, gif;
    /**
     * Name/value rows from the reply's overview array; they are shown on info page 2.
     */
    List<NameValueData> nameValueDataMain;
    /**
     * Name/value rows from the reply's other array; they are shown on info page 1 together with
     * allAccessText.
     */
    List<NameValueData> nameValueDataOther;
    /**
     * Index of the info tab to open and to highlight. It starts at 2 and is updated on every tab
     * change, so a later reload reopens the same tab.
     */
    int selectedInfoPage = 2;
    /**
     * Stays null until a reply has been parsed, and the installment button checks it before use.
     */
    CarFullData carFullData;
    String CarJSON = "";
    String allAccessText;
    /**
     * Comparison count read from preferences in onStart; onClick uses it to decide whether to warn
     * before opening the comparison screen.
     */
    int count = 0;
    SharedPreferences prefs;

    /**
     * Preference key under which the comparison count is stored in the default shared preferences.
     */
    private static final String PREFS_CAR_COUNT = "CAR_COUNT_ME";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_full_view);
        // The entering animation slides in from the left; onBackPressed plays the matching
        // right-hand animation on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        custom_font = Typeface.createFromAsset(getAssets(),  "fonts/TheSans-Plain.otf");
        // The second font is used for the collapsing toolbar title in both its expanded and
        // collapsed states.
        custom_font2 = Typeface.createFromAsset(getAssets(),  "fonts/29ltbukrabold.ttf");
        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // If the extra is missing, id is null, and the string concatenation in refresh then puts
        // the text null into the query.
        id = intent.getStringExtra("CAR_ID");
        String name = intent.getStringExtra("CAR_NAME");
        setTitle(name);

        image_count = (TextView) findViewById(R.id.txt_full_view_image_count);
        addToDifference = (TextView) findViewById(R.id.add_to_difference);

        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        // onClick has no case for the overlays, but registering a listener makes them clickable,
        // so they absorb taps while the car is loading.
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);

        goToInst = (TextView) findViewById(R.id.go_to_inst);

        addToDifference.setTypeface(custom_font);
        addToDifference.setOnClickListener(this);

        goToInst.setOnClickListener(this);

        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setCollapsedTitleTypeface(custom_font2);

        addToDifference.setTypeface(custom_font);
        goToInst.setTypeface(custom_font);

        collapsingToolbarLayout.setExpandedTitleTypeface(custom_font2);

        mImagePager = (ViewPager) findViewById(R.id.pager);
        mInfoPager = (ViewPager) findViewById(R.id.pager_data);

        tabs= (PagerSlidingTabStrip) findViewById(R.id.tabs);



        tabs.setTypeface(custom_font, Typeface.NORMAL);

        // ContextCompat.getColor is used from Lollipop on, and the older Resources.getColor below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabs.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        else
            tabs.setTextColor(getResources().getColor(R.color.white));


        // getDimension returns a float pixel size; the cast truncates it before 5 is subtracted.
        // For example, 40.7 becomes 40 and the strip receives 35.
        int valueInPixels = (int) getResources().getDimension(R.dimen.tab_text_font_size);
        tabs.setTextSize(valueInPixels -5);



        // Starts the first load; the rest of the screen is filled only when the reply arrives.
        refresh();


    }

    /**
     * Shows the overlays and starts the request, or shows the retry dialog. The URL is the GET_CAR
     * string, then the current StaticData.BrandType, then the carid parameter.
     */
    private void refresh() {
        if (isNetworkAvailable()){
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);
            // The activity and the FullView tag are passed so the result comes back to
            // onCallBackResult with that tag.
            new WebGet(CarFullViewActivity.this,getString(R.string.GET_CAR) + StaticData.BrandType + "&carid=" + id, ActivityHelper.Tags.FullView);
        }else
            showAlert();
    }

    /**
     * Retry dialog. Its positive button calls refresh again, which checks the network anew and may
     * show this dialog once more; the negative button only dismisses it. Any exception while
     * building or showing the dialog is logged and swallowed.
     */
    private void showAlert() {
        try{
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));

            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh();
                        }
                    });
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet),null);
            dlgAlert.setCancelable(true);

            dlgAlert.create().show();

        }
        catch (Exception e1) {
            Log.v("ERROR",e1.getMessage());
        }
    }

    /**
     * Reports true only when there is an active network that is currently connected. The check
     * goes through the application context's connectivity service.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // null when there is no active network
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing","Not Available");
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The count is read again each time the activity starts, so a change saved while another
        // screen was showing is picked up on return.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        count =  prefs.getInt(PREFS_CAR_COUNT, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super, so it replaces the default transition for the
        // finishing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it uses the same exit
            // animation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Makes one ImageFragment per entry in the image list. onCallBackResult always puts at least
     * one placeholder entry into that list, so the pager is never empty.
     */
    private class ScreenSlideCarImagePagerAdapter extends FragmentStatePagerAdapter {

        List<Images> images;
        public ScreenSlideCarImagePagerAdapter(List<Images> images ,android.support.v4.app.FragmentManager fm) {
            super(fm);
            this.images = images;


        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each position requested; the list is indexed directly,
            // so position must be below getCount.
            return new ImageFragment(images.get(position) , getApplicationContext());
        }

        @Override
        public int getCount() {

            return images.size();


        }
    }
    /**
     * Builds the three info tabs when the pager asks for them. It reads carFullData, the two
     * name/value lists and allAccessText at that moment, so it must be created only after
     * onCallBackResult has set them.
     */
    private class ScreenSlideCarInfoPagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlideCarInfoPagerAdapter( FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Only positions 0 to 2 are ever requested because getCount is 3; any other position
            // would return null.
            Fragment fragment = null;
            switch (i){
                case 0 :
                    // Tab 0 shows the price data.
                    fragment = new PriceFragment(carFullData);
                    break;
                case 1 :
                    // Tab 1 shows the other rows and passes true together with the all_access
                    // text.
                    fragment = new CarDataFragment(nameValueDataOther,true,allAccessText);
                    break;
                case 2 :
                    // Tab 2 shows the overview rows, with false and an empty text.
                    fragment = new CarDataFragment(nameValueDataMain,false,"");
                    break;
            }


            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab titles follow the same index order as getItem: price, then car data info,
            // then car data.
            String title = "";
            switch (position){
                case 0 :
                    title = getString(R.string.price);
                    break;
                case 1 :

                    title = getString(R.string.car_data_info);
                    break;
                case 2 :
                    title = getString(R.string.car_data);
                    break;

            }
            return title;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_to_inst :
                // carFullData is only set once the load has finished; until then the tap does
                // nothing.
                if (carFullData == null)
                    break;
                // The installment screen receives the brand type, the id, and the price and name
                // from the loaded car.
                if (isNetworkAvailable()){
                    Intent intent = new Intent(CarFullViewActivity.this ,InstallmentActivity2.class);
                    intent.putExtra("TYPE_BRAND",StaticData.BrandType);
                    intent.putExtra("CAR_ID" , id);
                    intent.putExtra("CAR_PRICE" , carFullData.getPrice());
                    intent.putExtra("CAR_NAME" , carFullData.getName());

                    startActivity(intent);
                }
                else
                    showAlert();
                break;

            case R.id.add_to_difference :



                // The warning dialog appears only when the count is exactly 2. Any other value,
                // such as 0, 1 or 3, opens the comparison screen at once, and in both cases the
                // source FULLVIEW and the car id are passed.
                if (count == 2) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CarFullViewActivity.this);
                    dlgAlert.setMessage(getString(R.string.M_text));
                    dlgAlert.setTitle(getString(R.string.M_title));

                    dlgAlert.setPositiveButton(getString(R.string.M_go),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the comparison screen only if the user accepts; the
                                    // negative button just closes the dialog.
                                    Intent intent = new Intent(CarFullViewActivity.this, DifferenceActivity.class);
                                    intent.putExtra("COMEFROM", "FULLVIEW");
                                    intent.putExtra("CAR_ID", id);
                                    startActivity(intent);
                                }
                            });
                    dlgAlert.setNegativeButton(getString(R.string.M_cancel), null);
                    dlgAlert.setCancelable(true);

                    dlgAlert.create().show();

                }
                else {

                    Intent intent = new Intent(CarFullViewActivity.this, DifferenceActivity.class);
                    intent.putExtra("COMEFROM", "FULLVIEW");
                    intent.putExtra("CAR_ID", id);
                    startActivity(intent);

                }

                break;
        }

    }

    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {

        if (tag == ActivityHelper.Tags.FullView) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A null array skips all parsing and leaves the overlays visible.
                        if (models != null) {
                            for (int i = 0; i < models.length(); i++) {

                                // getString and getJSONArray throw if a key is missing. The outer
                                // catch then only logs the error, and the overlays hide step after
                                // the loop is skipped, so they stay on screen.
                                final String id = models.getJSONObject(i).getString("id");
                                final String name = models.getJSONObject(i).getString("title");
                                final String price = models.getJSONObject(i).getString("price");
                                final String d30 = models.getJSONObject(i).getString("downpayment30");
                                final String d40 = models.getJSONObject(i).getString("downpayment40");
                                final String d50 = models.getJSONObject(i).getString("downpayment50");
                                final String i30 = models.getJSONObject(i).getString("instellment30");
                                final String i40 = models.getJSONObject(i).getString("instellment40");
                                final String i50 = models.getJSONObject(i).getString("instellment50");
                                final String typebrand = models.getJSONObject(i).getString("typebrand");
                                final String modelImage = models.getJSONObject(i).getString("modelimg");
                                final String allAccess = models.getJSONObject(i).getString("all_access");
                                final String FPrice = models.getJSONObject(i).getString("formalprice");

                                // Written to the field because the info adapter reads
                                // allAccessText when it creates tab 1.
                                allAccessText = allAccess;

                                final String date = models.getJSONObject(i).getString("date");

                                JSONArray jsonArrayImages = models.getJSONObject(i).getJSONArray("images");
                                JSONArray jsonArrayMainData = models.getJSONObject(i).getJSONArray("overview");
                                JSONArray jsonArrayOtherData = models.getJSONObject(i).getJSONArray("other");

                                final List<Images> images = new ArrayList<Images>();

                                // Both lists are recreated for each object in the reply. With
                                // several objects, each pass rebuilds the pagers, and the last
                                // object is what stays on screen.
                                nameValueDataMain = new ArrayList<NameValueData>();
                                nameValueDataOther = new ArrayList<NameValueData>();

                                for (int j = 0; j < jsonArrayMainData.length(); j++) {

                                    String mName = jsonArrayMainData.getJSONObject(j).getString("name");
                                    String mValue = jsonArrayMainData.getJSONObject(j).getString("value");
                                    nameValueDataMain.add(new NameValueData(mName , mValue));

                                }

                                for (int j = 0; j < jsonArrayOtherData.length(); j++) {
                                    String mName = jsonArrayOtherData.getJSONObject(j).getString("name");
                                    String mValue = jsonArrayOtherData.getJSONObject(j).getString("value");
                                    nameValueDataOther.add(new NameValueData(mName , mValue));

                                }

                                // An empty images array is replaced by one placeholder entry, so
                                // the image pager and its counter always have at least one page
                                // (shown as 1/1).
                                if (jsonArrayImages.length() == 0) {
                                    images.add(new Images("1", "no"));
                                }
                                else {

                                    for (int j = 0; j < jsonArrayImages.length(); j++) {

                                        String imageId = jsonArrayImages.getJSONObject(j).getString("id");
                                        String image = jsonArrayImages.getJSONObject(j).getString("img");
                                        images.add(new Images(imageId, image));

                                    }

                                }

                                // The outer Runnable already runs on the UI thread, so this inner
                                // runOnUiThread runs at once; the pagers are built here, before the
                                // spinner layouts are hidden after the loop.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Set Car full data Object
                                        carFullData = new CarFullData(id, name, price,FPrice , d30, i30, d40, i40, d50, i50, date, typebrand,
                                                modelImage, images, nameValueDataMain, nameValueDataOther, allAccess);


                                        mImagePagerAdapter = new ScreenSlideCarImagePagerAdapter(carFullData.getImagesList(), getSupportFragmentManager());
                                        mImagePager.setAdapter(mImagePagerAdapter);
                                        // Shows the page counter at once. With five images and the
                                        // pager at its start, this reads 1/5.
                                        image_count.setText((mImagePager.getCurrentItem() + 1) + "/" + mImagePagerAdapter.getCount());
                                        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                // During a drag, position is the page on the left of
                                                // the view, so swiping from the first to the second
                                                // of five images reads 1/5 until onPageSelected sets
                                                // 2/5.
                                                image_count.setText((position + 1) + "/" + mImagePagerAdapter.getCount());
                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                image_count.setText((position + 1) + "/" + mImagePagerAdapter.getCount());
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                        mInfoPagerAdapter = new ScreenSlideCarInfoPagerAdapter(getSupportFragmentManager());
                                        mInfoPager.setAdapter(mInfoPagerAdapter);

                                        // Opens the info pager on the remembered page (initially 2,
                                        // the overview data from "overview"), and the same index is
                                        // used below to pick which tab is drawn fully opaque, so
                                        // the two must change together.
                                        mInfoPager.setCurrentItem(selectedInfoPage);


                                        // Binding the strip creates its tab views, so the tabs
                                        // exist before the reflection step below reads them.
                                        tabs.setViewPager(mInfoPager);

                                        try

                                        {
                                            // Reads the strip's private tabsContainer field so
                                            // each tab view can be reached. All three tabs are
                                            // dimmed to half alpha, then the selected one is
                                            // marked selected and drawn fully opaque.
                                            Field field = PagerSlidingTabStrip.class.getDeclaredField("tabsContainer");
                                            field.setAccessible(true);
                                            LinearLayout tabsContainer = (LinearLayout) field.get(tabs);
                                            // The indexes 0 to 2 match the adapter's fixed count
                                            // of 3.
                                            tabsContainer.getChildAt(0).setAlpha(0.5f);
                                            tabsContainer.getChildAt(1).setAlpha(0.5f);
                                            tabsContainer.getChildAt(2).setAlpha(0.5f);
                                            tabsContainer.getChildAt(selectedInfoPage).setSelected(true);
                                            tabsContainer.getChildAt(selectedInfoPage).setAlpha(1);
                                        }

                                        catch(NoSuchFieldException e)

                                        {
                                            // If the field cannot be found or read, the stack
                                            // trace is printed and the tabs keep the strip's
                                            // default look.
                                            e.printStackTrace();
                                        }

                                        catch(IllegalAccessException e)

                                        {
                                            e.printStackTrace();
                                        }

                                        // Replaces any earlier page listener on the strip; the
                                        // strip forwards page changes from mInfoPager to this
                                        // listener, which keeps the tab highlight in step with the
                                        // page shown.
                                        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                    Log.v("onPageSelected", tabs.getClass().toString());

                                                try

                                                {
                                                    Field field = PagerSlidingTabStrip.class.getDeclaredField("tabsContainer");
                                                    field.setAccessible(true);
                                                    LinearLayout tabsContainer = (LinearLayout) field.get(tabs);
                                                    tabsContainer.getChildAt(0).setAlpha(0.5f);
                                                    tabsContainer.getChildAt(1).setAlpha(0.5f);
                                                    tabsContainer.getChildAt(2).setAlpha(0.5f);
                                                    // The selected state is cleared and then set again
                                                    // on the same view.
                                                    tabsContainer.getChildAt(position).setSelected(false);
                                                    tabsContainer.getChildAt(position).setSelected(true);
                                                    tabsContainer.getChildAt(position).setAlpha(1);
                                                    // Stores the page so that a later reload opens and
                                                    // highlights the same tab.
                                                    selectedInfoPage = position;

                                                }

                                                catch(NoSuchFieldException e)

                                                {
                                                    e.printStackTrace();
                                                }

                                                catch(IllegalAccessException e)

                                                {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                    }
                                });
                            }

                            // Runs right after the loop; the pagers above are already built by
                            // then.
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Parse and reflection-cast errors all end here and are only logged, which
                        // leaves any pagers already built and may leave the overlays visible.
                        Log.v("Error", e.toString());
                    }
                }
            });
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
