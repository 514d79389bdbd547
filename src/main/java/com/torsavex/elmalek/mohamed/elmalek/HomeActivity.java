/*
 * Runs the app's home screen: a navigation drawer of feature entries, a grid of car brands loaded
 * from the server, an auto-advancing ad banner slider and a notification badge in the toolbar.
 * onCreate binds views and fonts, then refresh() shows a loading overlay and starts two WebGet
 * requests. Their tagged replies arrive in onCallBackResult, which either fills the brand grid
 * (and hides the overlay) or builds the ad pager and its timer. onStart checks the login flag and
 * the cached user JSON in the default SharedPreferences; if both are present it shows the cached
 * name and photo and starts GetUserData and GetNotificationData, which refresh that cache and the
 * badge count. Drawer taps all go through the one onClick switch; most of its cases need
 * connectivity and otherwise fall back to showAlert's retry dialog, and logout clears both
 * preference keys. The login flag, count and currentPage are activity fields shared by these
 * callbacks.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.ImageAddsFragment;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.KaleegyFragment;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.WakeelFragment;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.ExpandableHeightGridView;
import com.torsavex.elmalek.mohamed.elmalek.Models.ImagesAdds;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is the click listener for every drawer row and overlay, and onClick dispatches on
 * the view id. A newly wired view therefore needs both a setOnClickListener(this) call in onCreate
 * and a case in the switch. It also overrides onCallBackResult and onFailedResult from
 * BaseActivity to receive the WebGet replies.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    ImageView profileImage;
    /**
     * Name and photo URL of the signed-in user, taken from the first object of the cached or
     * freshly fetched user array. A photo value of "0" or an empty string leaves the placeholder
     * image in place.
     */
    String UserName, UserImage;
    /**
     * Grid index of the last tapped brand, read from the tapped view's tag in
     * ListModelsAdapter.onClick and used to pick the record passed on to the next screen.
     */
    int Position;
    /**
     * alph is the dim overlay behind both the feedback panel and the loading indicator; gif is the
     * loading indicator. While gif is visible, taps on alph do not dismiss anything.
     */
    RelativeLayout alph, gif;
    /**
     * Drawer rows. Most taps briefly highlight the tapped row and unhighlight mItemHome for 100
     * ms; share, rate, feedback and login when signed in do not. mLogout and mItemLove are made
     * visible in onStart only when the user is signed in and has cached data, and hidden on logout.
     */
    LinearLayout mItemLogin,
            mItemCarPrice, mItemCalculate,
            mItemDifference, mItemFix,
            mItemRss, mItemCall,mItemOffers,
            mItemHome,mShare,mRate,mFeedback,
            mItemLove, mLogout;

    ImageView mImageCloseFeedbackUi,mImageNotification;
    TextView mTextWelcome, mTextHome, mTextLogin,
            mTextPrice,mTextFeedback,
            mTextFix,mTextDifference,
            mTextRss, mTextCall,mTextRate,mTextShare,
             mTextCalculate, mTextOffers,mTextLogout,mTextLove;

    EditText mEditFeedback;
    Button mButtonSendFeedback;
    TextView mTextFeedbackTitleUi, mTextFeedbackHint, mTextToolbar;

    static ViewPager mBrandPager;
    private Toolbar toolbar; // Declaring the Toolbar Object
    ExpandableHeightGridView gridView;

    LinearLayout mFeedbackLayout;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerRelativeLayout;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    Typeface custom_font, custom_font2;

    static int VIEWPAGERNUMBER = 1;
    Timer adSlideTimer;
    static PagerSlidingTabStrip tabs;
    /**
     * Flipped on every tap of the notification switch image; in this class it only selects which
     * of the on/off images is shown.
     */
    boolean notificationOn=false;
    BadgeView badgeView;
    /**
     * Read once from PREFS_LOGIN in onCreate and set to false on logout. onStart, the badge menu
     * item, favourites and the login/profile entries all branch on it.
     */
    boolean login;
    /**
     * PREFS_LOGIN holds the signed-in flag. PREFS_USER_DATA holds the raw user JSON array as a
     * string, where an empty string means no cached user.
     */
    private static final String PREFS_LOGIN = "LOGIN_ME", PREFS_USER_DATA = "USER_ME";
    SharedPreferences prefs;

    /**
     * The number of ad pages shown in the slider.
     */
    int adPageCount;
    /**
     * Unread notification count shown on the toolbar badge. When it is 0 the counter is hidden,
     * and tapping the badge shows a toast instead of opening the list.
     */
    private int count=0;
    /**
     * Ad banner pager. Its adapter is created only when the adds reply arrives in
     * onCallBackResult.
     */
    private ViewPager mAdsPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Request code sent with the CALL_PHONE permission request and matched again in
     * onRequestPermissionsResult.
     */
    int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
    private boolean isPageLoadedComplete = false;
    CardView mAdsCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_home);
        // The screen's diagonal in inches, rounded up; the brand images are sized from it.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        StaticData.phoneInch = (int) Math.ceil(Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi);
        //-------For Animation-------//
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Clears the activity title, so mDrawerTitle below captures an empty string; the visible
        // title is mTextToolbar with its own typeface.
        setTitle("");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This login snapshot is taken only here; later screens change it only through the logout
        // branch of onClick.
        login = prefs.getBoolean(PREFS_LOGIN, false);
        mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.right_drawer);
        // The right_drawer id has no case in onClick, so this listener does nothing except make
        // the drawer container clickable. It therefore consumes taps on empty drawer space instead
        // of passing them to the content behind it.
        mDrawerRelativeLayout.setOnClickListener(this);

        //-------typeface-------//
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        // custom_font is used for drawer, feedback and grid text; custom_font2 is used only for
        // the toolbar title. createFromAsset throws if the asset path is missing, which would stop
        // onCreate here.
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        //-------Toolbar-------//
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTextToolbar = (TextView) findViewById(R.id.toolbar_title);
        mTextToolbar.setTypeface(custom_font2);

        //-------Drawer-------//
        mTextWelcome = (TextView) findViewById(R.id.txt_d_welcome);
        mTextHome = (TextView) findViewById(R.id.txt_d_home);
        mTextLogin = (TextView) findViewById(R.id.txt_d_login);
        mTextPrice = (TextView) findViewById(R.id.txt_d_price);
        mTextFix = (TextView) findViewById(R.id.txt_d_fix);
        mTextRss = (TextView) findViewById(R.id.txt_d_rss);
        mTextCall = (TextView) findViewById(R.id.txt_d_call);
        mTextOffers = (TextView) findViewById(R.id.txt_d_offers);
        mTextDifference = (TextView) findViewById(R.id.txt_d_difference);
        mTextCalculate = (TextView) findViewById(R.id.txt_d_calculate);
        mTextLogout = (TextView) findViewById(R.id.txt_d_logout);
        mTextLove = (TextView) findViewById(R.id.txt_d_love);
        mTextShare = (TextView) findViewById(R.id.txt_d_share);
        mTextRate = (TextView) findViewById(R.id.txt_d_rate);
        mTextFeedback = (TextView) findViewById(R.id.txt_d_feedback);

        //-------Feedback-------//
        mTextFeedbackTitleUi = (TextView) findViewById(R.id.feedback_ui_title);
        mTextFeedbackHint = (TextView) findViewById(R.id.feedback_hint);
        mEditFeedback = (EditText) findViewById(R.id.feedback_txt);
        mButtonSendFeedback = (Button) findViewById(R.id.btn_send_feedback);
        //-------pager-------//
        mImageNotification = (ImageView) findViewById(R.id.img_notification_switch);
        mAdsPager = (ViewPager) findViewById(R.id.pager);
        mAdsCard = (CardView) findViewById(R.id.adds_Layer);

        mItemLogin = (LinearLayout) findViewById(R.id.item_login);
        mItemLove = (LinearLayout) findViewById(R.id.item_love);
        mItemCarPrice = (LinearLayout) findViewById(R.id.item_price);
        mItemCalculate = (LinearLayout) findViewById(R.id.item_calculate);
        mLogout = (LinearLayout) findViewById(R.id.item_logout);
        mItemHome = (LinearLayout) findViewById(R.id.item_home);
        mItemDifference = (LinearLayout) findViewById(R.id.item_difference);
        mItemFix = (LinearLayout) findViewById(R.id.item_fix);
        mItemRss = (LinearLayout) findViewById(R.id.item_rss);
        mItemCall = (LinearLayout) findViewById(R.id.item_call);
        mItemOffers = (LinearLayout) findViewById(R.id.item_offers);
        mFeedback = (LinearLayout) findViewById(R.id.d_feedback);
        mRate = (LinearLayout) findViewById(R.id.d_rate);
        mShare = (LinearLayout) findViewById(R.id.d_share);
        mFeedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);
        mImageCloseFeedbackUi = (ImageView) findViewById(R.id.img_close_feedback_ui);
        profileImage = (ImageView) findViewById(R.id.img_profile);

        //-------onClick-------//
        profileImage.setOnClickListener(this);
        mTextWelcome.setOnClickListener(this);
        mImageCloseFeedbackUi.setOnClickListener(this);
        mItemLogin.setOnClickListener(this);
        mItemCarPrice.setOnClickListener(this);
        mItemCalculate.setOnClickListener(this);
        mItemDifference.setOnClickListener(this);
        mImageNotification.setOnClickListener(this);
        mItemFix.setOnClickListener(this);
        mItemOffers.setOnClickListener(this);
        mItemRss.setOnClickListener(this);
        mItemCall.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mItemLove.setOnClickListener(this);


        //-------setType-------//
        mTextLove.setTypeface(custom_font);
        mTextLogout.setTypeface(custom_font);
        mEditFeedback.setTypeface(custom_font);
        mButtonSendFeedback.setTypeface(custom_font);
        mTextFeedbackTitleUi.setTypeface(custom_font);
        mTextFeedbackHint.setTypeface(custom_font);
        mTextWelcome.setTypeface(custom_font);
        mTextHome.setTypeface(custom_font);
        mTextLogin.setTypeface(custom_font);
        mTextPrice.setTypeface(custom_font);
        mTextCalculate.setTypeface(custom_font);
        mTextShare.setTypeface(custom_font);
        mTextRate.setTypeface(custom_font);
        mTextFeedback.setTypeface(custom_font);
        mTextDifference.setTypeface(custom_font);
        mTextFix.setTypeface(custom_font);
        mTextRss.setTypeface(custom_font);
        mTextCall.setTypeface(custom_font);
        mTextOffers.setTypeface(custom_font);

        //-------onClickListener-------//
        mFeedback.setOnClickListener(this);
        mRate.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mButtonSendFeedback.setOnClickListener(this);
        // gif has no case in onClick, so taps on the loading indicator are absorbed and do
        // nothing.
        alph.setOnClickListener(this);
        gif.setOnClickListener(this);


        //-------Set Adapter ------//
        gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        gridView.setExpanded(true);
        // Gulf and agent brand grids under tabs, opened on the agent page.
        mBrandPager = (ViewPager) findViewById(R.id.brand_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.brand_tabs);
        mBrandPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new KaleegyFragment(HomeActivity.this, alph, gif) : new WakeelFragment(HomeActivity.this, alph, gif);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.brand_kaleegy : R.string.brand_wakeel);
            }
        });
        mBrandPager.setCurrentItem(VIEWPAGERNUMBER);
        tabs.setViewPager(mBrandPager);
        // The toggle links the toolbar's navigation icon to mDrawerLayout so that tapping the icon
        // opens and closes the drawer; the two strings are its accessibility descriptions for the
        // open and closed states.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // syncState aligns the indicator icon with the drawer's current state. addDrawerListener
        // lets the toggle receive open and close events, including the two overrides above.
        mDrawerToggle.syncState();
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Loading starts only after every view that the callbacks touch (alph, gif, gridView,
        // mAdsPager, mAdsCard) has been bound above.
        refresh();


    }

    /**
     * Index of the ad page the auto-slider shows next. Both the page listener and the timer's
     * runnable write it, and both run on the main thread.
     */
    int currentPage = 0;

    /**
     * Runs on every return to the home screen, so a signed-in user's name, photo and badge count
     * are re-fetched each time the screen becomes visible. Nothing happens offline or when the
     * login snapshot from onCreate is false, and any exception in the block is silently dropped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(login && isNetworkAvailable()){
            try{
                // The cache is filled by GetUserData (and possibly the login flow). An empty value
                // means nothing is cached, and the whole block is skipped.
                String user = prefs.getString(PREFS_USER_DATA, "");
                if(!user.isEmpty()){
                    mLogout.setVisibility(View.VISIBLE);
                    mItemLove.setVisibility(View.VISIBLE);
                    // The first array element is the user record with id, First_Name and Image
                    // fields. A missing field throws into the empty catch, after the logout and
                    // favourites rows have already been made visible.
                    JSONArray data = new JSONArray(user);
                    String id = data.getJSONObject(0).getString("id");
                    UserName = data.getJSONObject(0).getString("First_Name");
                    UserImage = data.getJSONObject(0).getString("Image");
                    if (!UserImage.equals("0") && !UserImage.equals("")) {
                        Glide.with(this).load(UserImage).into(profileImage);
                    }
                    mTextWelcome.setText(UserName);
                    mTextLogin.setText(UserName);

                    // The user id is appended to both resource URLs. GetUserData rewrites the
                    // cache and the displayed name, while GetNotificationData sets the badge
                    // count; both do network work in the background and apply results in
                    // onPostExecute on the main thread.
                    new GetUserData().execute(getString(R.string.GIT_USER_DATA)+"view&id="+id);
                    new GetNotificationData().execute(getString(R.string.NOTIFICATION) + id + "&action=view");
                }

            }catch (Exception e){

            }
        }
    }

    /**
     * The ad slider's timer runs for as long as the screen lives, and stops with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adSlideTimer != null)
            adSlideTimer.cancel();
    }

    public void getAdds() {
    }
    /**
     * Shows the loading overlay and starts the brand and ad requests. With no connection it shows
     * showAlert, whose positive button calls refresh again, so the dialog keeps returning until a
     * connection appears or the user cancels.
     */
    private void refresh() {
        if (isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alph.setVisibility(View.VISIBLE);
                    gif.setVisibility(View.VISIBLE);
                }
            });
            // Each WebGet receives this activity and a tag. onCallBackResult branches on the same
            // tags: ApiMain fills the brand grid and ApiMainAdds fills the ad slider.
            new WebGet(this, getString(R.string.GET_MODELS_ALL), ActivityHelper.Tags.ApiMain);
            new WebGet(this, getString(R.string.GET_MODELS_ADDS), ActivityHelper.Tags.ApiMainAdds);
        } else {
            showAlert();
        }
    }

    /**
     * Builds a two-choice connectivity dialog: retry by calling refresh, or finish this activity
     * with the right-slide animation. Any exception while building or showing the dialog is only
     * logged.
     */
    private void showAlert() {

        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));

            // Non-cancelable, so back or an outside tap cannot dismiss it; the user must retry or
            // leave.
            dlgAlert.setCancelable(false);

            dlgAlert.setPositiveButton(getString(R.string.M_go_internet), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    refresh();
                }
            });

            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    HomeActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            });
            dlgAlert.create().show();

        } catch (Exception e) {
            Log.v("ERROR", e.getMessage());
        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected. It does not
     * test whether the server is reachable. Almost every drawer action and both server loads check
     * it first.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, hence the null check before isConnected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The badge icon is rebuilt from the current count each time the menu is created.
        // setNotificationCount invalidates the menu so that this runs again with the new number.
        MenuItem item = menu.findItem(R.id.testAction);
        item.setIcon(buildCounterDrawable(count, R.drawable.notification));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Search opens regardless of login state or connectivity.
        if (id == R.id.menu_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            result = true;
        } else if (id == R.id.testAction) {
            // Signed-out users get a toast. Signed-in users with a count of 0 get the "no
            // notification" toast. Only a nonzero count opens CarsPriceActivity with COME_FROM set
            // to "notification".
            if (login) {
                if (count != 0){

                    Intent intent = new Intent(this, CarsPriceActivity.class);
                    intent.putExtra("COME_FROM", "notification");
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_notification), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.M_show_like), Toast.LENGTH_LONG).show();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Renders counter_menuitem_layout off-screen into a bitmap so that a full layout can serve as
     * a menu icon. The background resource becomes the bell image. A count of 0 hides the counter
     * panel; otherwise the count is written as text, for example 7 becomes "7".
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // The inflated view is never attached to a window, so measure and layout must be called by
        // hand. UNSPECIFIED lets it take its natural size, and that size becomes the bitmap size.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The drawing cache is switched on only for the capture. getDrawingCache renders the
        // laid-out view, and the bitmap is created from it before the cache is switched off again.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Stores the new badge count and invalidates the options menu so onCreateOptionsMenu rebuilds
     * the icon. Its only caller is GetNotificationData.onPostExecute, on the main thread.
     */
    private void setNotificationCount(int n) {
        count = n;
        invalidateOptionsMenu();
    }

    /**
     * Back is handled in priority order: close an open drawer first, then hide the feedback panel
     * and the dim overlay, and only otherwise call finishAffinity. That finishes this activity and
     * the activities below it in the task with the same affinity, so back from home leaves the
     * app.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(mDrawerRelativeLayout)) {
            mDrawerLayout.closeDrawers();
        } else if (mFeedbackLayout.getVisibility() == View.VISIBLE) {
            mFeedbackLayout.setVisibility(View.GONE);
            alph.setVisibility(View.GONE);
        } else {
            finishAffinity();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        // The focused view is captured once so the keyboard-hiding cases have a window token. It
        // is null when nothing has focus, and hiding is then skipped.
        View view = this.getCurrentFocus();
        // One main-thread Handler shared by the highlight cases below (logout makes its own) to
        // restore the row colours after 100 ms.
        final Handler handler = new Handler();
        switch (v.getId()) {
            // The toggle flips notificationOn in both branches and only swaps the on/off image.
            case R.id.img_notification_switch:
                if(notificationOn){
                    mImageNotification.setImageResource(R.drawable.off);
                    notificationOn=!notificationOn;
                }else {
                    mImageNotification.setImageResource(R.drawable.on);
                    notificationOn=!notificationOn;
                }
                break;
            // Shared pattern for drawer entries: check connectivity, set the tapped row to
            // colorApp2 and the home row to white, swap them back after 100 ms, close the drawer,
            // then start the target screen. The API-level split only changes how the colour is
            // resolved; both branches set the same colours.
            case R.id.item_calculate:
                if (isNetworkAvailable()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mItemCalculate.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                        mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemCalculate.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            }
                        }, 100L);
                    } else {
                        mItemCalculate.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                        mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemCalculate.setBackgroundColor(getResources().getColor(R.color.white));
                                mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            }
                        }, 100L);
                    }

                    mDrawerLayout.closeDrawers();
                    Intent calculate = new Intent(this, InstallmentActivity.class);
                    startActivity(calculate);
                } else {
                    showAlert();
                }

                break;
            // Favourites: a signed-in, online user gets CarModelActivity with COME_FROM "FAV" and
            // the drawer label as NAME. A signed-out user gets a dialog offering
            // LoginBaseActivity, and that dialog path does not check connectivity.
            case R.id.item_love:
                if (login) {
                    if (isNetworkAvailable()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            mItemLove.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemLove.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                                }
                            }, 100L);
                        } else {
                            mItemLove.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemLove.setBackgroundColor(getResources().getColor(R.color.white));
                                    mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                                }
                            }, 100L);
                        }
                        mDrawerLayout.closeDrawers();
                        Intent intent = new Intent(this, CarModelActivity.class);
                        intent.putExtra("COME_FROM", "FAV");
                        intent.putExtra("NAME", getString(R.string.d_love));
                        startActivity(intent);
                    } else {
                        showAlert();
                    }
                } else {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(getString(R.string.M_show_like));
                    dlgAlert.setTitle(getString(R.string.M_login_title));
                    dlgAlert.setPositiveButton(getString(R.string.M_login_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(HomeActivity.this, LoginBaseActivity.class));
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.M_cancel), null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
                break;
            // Tapping the dim overlay hides the keyboard and closes the feedback panel, but only
            // while the loading indicator is hidden. The overlay shown during loading therefore
            // cannot be tapped away.
            case R.id.alpha_layout:
                if (gif.getVisibility() != View.VISIBLE) {
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    mFeedbackLayout.setVisibility(View.GONE);
                    alph.setVisibility(View.GONE);
                }
                break;

            // Send hands the typed text to a mail app, then falls through to close the panel as
            // the close icon does.
            case R.id.btn_send_feedback:
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mail)));
                mail.putExtra(Intent.EXTRA_TEXT, mEditFeedback.getText().toString());
                startActivity(mail);
            case R.id.img_close_feedback_ui:

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                mFeedbackLayout.setVisibility(View.GONE);
                alph.setVisibility(View.GONE);
                break;

            // The feedback panel and the dim overlay are always shown together, and every close
            // path (back, overlay tap, close icon) hides both, which keeps them in step.
            case R.id.d_feedback:
                mDrawerLayout.closeDrawers();
                mFeedbackLayout.setVisibility(View.VISIBLE);
                alph.setVisibility(View.VISIBLE);
                break;
            case R.id.d_share:
                mDrawerLayout.closeDrawers();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, mTextShare.getText()));
                break;
            case R.id.d_rate:
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case R.id.item_fix:
                if (isNetworkAvailable()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mItemFix.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                        mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemFix.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            }
                        }, 100L);
                    } else {
                        mItemFix.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                        mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemFix.setBackgroundColor(getResources().getColor(R.color.white));
                                mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            }
                        }, 100L);
                    }

                    mDrawerLayout.closeDrawers();
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("DATA", "FIX");
                    startActivity(intent);
                } else {
                    showAlert();
                }
                break;
            // Logout first asks for confirmation. On yes, the row is highlighted, and after 100 ms
            // both preference keys are cleared with commit (a synchronous write), login is set to
            // false, the logout and favourites rows are hidden, and the welcome text, sign-in
            // label and profile image are reset. The two API branches differ only in how colours
            // are resolved.
            case R.id.item_logout:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(getString(R.string.logout_message));
                    dlgAlert.setPositiveButton(getString(R.string.logout_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mLogout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLogout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                                    mLogout.setVisibility(View.GONE);
                                    mItemLove.setVisibility(View.GONE);
                                    // Emptying PREFS_USER_DATA together with clearing the flag
                                    // makes onStart skip the cached-user block on later visits.
                                    prefs.edit().putString(PREFS_USER_DATA, "").commit();
                                    prefs.edit().putBoolean(PREFS_LOGIN, false).commit();
                                    login = false;
                                    mTextWelcome.setText(getString(R.string.d_welcome));
                                    mTextLogin.setText(getString(R.string.d_sign_in));
                                    profileImage.setImageResource(R.drawable.profile);

                                }
                            }, 100L);
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.logout_no), null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                } else {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(getString(R.string.logout_message));
                    dlgAlert.setPositiveButton(getString(R.string.logout_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mLogout.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLogout.setBackgroundColor(getResources().getColor(R.color.white));
                                    mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                                    mLogout.setVisibility(View.GONE);
                                    mItemLove.setVisibility(View.GONE);
                                    prefs.edit().putString(PREFS_USER_DATA, "").commit();
                                    prefs.edit().putBoolean(PREFS_LOGIN, false).commit();
                                    login = false;
                                    mTextWelcome.setText(getString(R.string.d_welcome));
                                    mTextLogin.setText(getString(R.string.d_sign_in));
                                    profileImage.setImageResource(R.drawable.profile);
                                }
                            }, 100L);
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.logout_no), null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
                break;

            // The comparison entry opens DifferenceActivity with COMEFROM "HOME" and has no
            // connectivity check around it.
            case R.id.item_difference: {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mItemDifference.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mItemDifference.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                        }
                    }, 100L);
                } else {
                    mItemDifference.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                    mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mItemDifference.setBackgroundColor(getResources().getColor(R.color.white));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                        }
                    }, 100L);
                }
                mDrawerLayout.closeDrawers();
                Intent intent = new Intent(this, DifferenceActivity.class);
                intent.putExtra("COMEFROM","HOME");
                startActivity(intent);
                break;
            }
            // RSS, fix and offers all open the same WebActivity, distinguished only by the DATA
            // extra: "RSS", "FIX" or "OFFERS".
            case R.id.item_rss:
                if (isNetworkAvailable()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mItemRss.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                        mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemRss.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            }
                        }, 100L);
                    } else {
                        mItemRss.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                        mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemRss.setBackgroundColor(getResources().getColor(R.color.white));
                                mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            }
                        }, 100L);
                    }

                    mDrawerLayout.closeDrawers();
                    Intent rssIntent = new Intent(this, WebActivity.class);
                    rssIntent.putExtra("DATA", "RSS");
                    startActivity(rssIntent);
                } else {
                    showAlert();
                }
                break;
            // checkPhoneCallAllow may open the system permission prompt without waiting for an
            // answer. The call intent starts only if the permission is already granted at this
            // moment; otherwise onRequestPermissionsResult replays this click after a grant. Any
            // exception in this case is swallowed.
            case R.id.item_call:
                checkPhoneCallAllow();
                try {
                    if (isNetworkAvailable()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            mItemCall.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemCall.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                                }
                            }, 100L);
                        } else {
                            mItemCall.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemCall.setBackgroundColor(getResources().getColor(R.color.white));
                                    mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                                }
                            }, 100L);
                        }

                        mDrawerLayout.closeDrawers();
                        // ACTION_CALL places the call directly without the dialer's confirmation
                        // step, which is why it needs the CALL_PHONE permission check just below.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:01000000000"));

                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                        }
                    } else {
                        showAlert();
                    }
                } catch (Exception e) {

                }
                break;
            // When signed in, this row goes straight to the profile without a connectivity check.
            // When signed out, it opens the login screen, but only if online.
            case R.id.item_login:
                if(login){
                    mDrawerLayout.closeDrawers();
                    startActivity(new Intent(this, ProfileActivity.class));
                }else {
                    if (isNetworkAvailable()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            mItemLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                                }
                            }, 100L);
                        } else {
                            mItemLogin.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemLogin.setBackgroundColor(getResources().getColor(R.color.white));
                                    mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                                }
                            }, 100L);
                        }
                        mDrawerLayout.closeDrawers();
                        Intent loginIntent = new Intent(this, LoginBaseActivity.class);
                        startActivity(loginIntent);
                    } else {
                        showAlert();
                    }
                }
                break;
            // Price list entry: CarsPriceActivity is started with COME_FROM "home" here, compared
            // with "notification" from the badge menu item.
            case R.id.item_price:
                if (isNetworkAvailable()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mItemCarPrice.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                        mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemCarPrice.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            }
                        }, 100L);
                    } else {
                        mItemCarPrice.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                        mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mItemCarPrice.setBackgroundColor(getResources().getColor(R.color.white));
                                mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            }
                        }, 100L);
                    }

                    mDrawerLayout.closeDrawers();
                    Intent intent = new Intent(this, CarsPriceActivity.class);
                    intent.putExtra("COME_FROM", "home");
                    startActivity(intent);
                } else {
                    showAlert();
                }
                break;
                case R.id.item_offers:
                    if (isNetworkAvailable()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            mItemOffers.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                            mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemOffers.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    mItemHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorApp2));
                                }
                            }, 100L);
                        } else {
                            mItemOffers.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                            mItemHome.setBackgroundColor(getResources().getColor(R.color.white));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mItemOffers.setBackgroundColor(getResources().getColor(R.color.white));
                                    mItemHome.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                                }
                            }, 100L);
                        }

                        mDrawerLayout.closeDrawers();
                        Intent offersIntent = new Intent(this, WebActivity.class);
                        offersIntent.putExtra("DATA", "OFFERS");
                        startActivity(offersIntent);
                    } else {
                        showAlert();
                    }
                    break;
            // Same routing as the login row, but without the row highlight.
            case R.id.img_profile:
            case R.id.txt_d_welcome:
                if (login){
                    mDrawerLayout.closeDrawers();
                    startActivity(new Intent(this, ProfileActivity.class));
                }else {
                    if (isNetworkAvailable()) {
                        mDrawerLayout.closeDrawers();
                        startActivity(new Intent(this, LoginBaseActivity.class));
                    } else {
                        showAlert();
                    }
                }

                break;
        }
    }

    /**
     * Requests CALL_PHONE only when it is not yet granted. The user's answer arrives later in
     * onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_CALL_PHONE as the code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPhoneCallAllow() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }
    /**
     * Stays 0 until the replayed call click has run once. After that, later grants in this
     * activity instance do not replay the click.
     */
    int callReplayed = 0;
    /**
     * Acts only on a single-permission result with the matching request code. callOnClick reruns
     * the item_call case, which now finds the permission granted and starts the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retry the call once after the permission has been granted
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callReplayed == 0) {
                    mItemCall.callOnClick();
                    callReplayed = 1;
                }
            }
        }
    }

    /**
     * Pager adapter that creates one ImageAddsFragment per ad. As a FragmentStatePagerAdapter it
     * keeps only nearby pages as live fragments and saves the state of the others. It holds the
     * caller's list by reference.
     */
    private class AdsPagerAdapter extends FragmentStatePagerAdapter {

        List<ImagesAdds> ads;

        public AdsPagerAdapter(List<ImagesAdds> ads, FragmentManager fm) {
            super(fm);
            this.ads = ads;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its ad record, the application context and that ad's link.
            return new ImageAddsFragment(ads.get(position), getApplicationContext(), ads.get(position).getLink());
        }

        @Override
        public int getCount() {
            return ads.size();
        }
    }

    /**
     * Handles both tagged replies on the main thread because every branch touches views. A null
     * array or any other tag does nothing, and parse exceptions are swallowed.
     */
    @Override
    public void onCallBackResult(JSONArray models, ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CarModel> carModelList;
                List<ImagesAdds> addsList;
                if (tag == ActivityHelper.Tags.ApiMain) {
                    carModelList = new ArrayList<CarModel>();
                    try {
                        if (models != null) {

                            // The flag is set before parsing, so it is true even if a later record
                            // fails.
                            isPageLoadedComplete = true;
                            // Each record needs id, title, img and an integer type_brand; the rest
                            // of CarModel is filled with empty strings and nulls. A missing field
                            // throws into the empty catch before the overlay is hidden, so the
                            // loading overlay stays up and the grid stays empty.
                            for (int i = 0; i < models.length(); i++) {
                                String id = models.getJSONObject(i).getString("id");
                                String name = models.getJSONObject(i).getString("title");
                                String image = models.getJSONObject(i).getString("img");
                                int typebrand = models.getJSONObject(i).getInt("type_brand");
                                carModelList.add(new CarModel(id, name, image, "", "",null,null,typebrand));
                            }
                            ListModelsAdapter listModelsAdapter = new ListModelsAdapter(HomeActivity.this, carModelList);
                            alph.setVisibility(View.GONE);
                            gif.setVisibility(View.GONE);
                            gridView.setAdapter(listModelsAdapter);
                        }
                    } catch (Exception e) {
                    }
                } else if (tag == ActivityHelper.Tags.ApiMainAdds) {
                    addsList = new ArrayList<ImagesAdds>();
                    try {
                        if (models != null) {
                            // An empty ad array hides the banner card, but the adapter, listener
                            // and timer are still set up with zero pages.
                            if (models.length() == 0) {
                                mAdsCard.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < models.length(); i++) {
                                String id = models.getJSONObject(i).getString("banner_id");
                                String link = models.getJSONObject(i).getString("link");
                                String image = models.getJSONObject(i).getString("image");
                                addsList.add(new ImagesAdds(id, image, link));
                            }
                            // adPageCount is the wrap point used by the slider runnable below.
                            adPageCount = models.length();
                            mPagerAdapter = new AdsPagerAdapter(addsList, getSupportFragmentManager());
                            mAdsPager.setAdapter(mPagerAdapter);
                            // The listener keeps currentPage equal to the page the user swipes to,
                            // so the timer continues from whatever is on screen.
                            mAdsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    currentPage = position;
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    currentPage = position;
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // This Handler is created on the main thread. The TimerTask runs on
                            // the Timer's own thread, so it only posts update to the handler, and
                            // the page change itself happens on the main thread.
                            final Handler handler = new Handler();
                            final Runnable update = new Runnable() {
                                public void run() {
                                    // Wrap example with adPageCount 3: when currentPage is 2, page 2
                                    // is shown and currentPage becomes 3. On the next tick it is
                                    // reset to 0 and page 0 is shown. The post-increment passes
                                    // the old value to setCurrentItem.
                                    if (currentPage == adPageCount) {
                                        currentPage = 0;
                                    }
                                    mAdsPager.setCurrentItem(currentPage++, true);
                                }
                            };

                            // The first slide runs 500 ms after scheduling, then one runs every
                            // 4000 ms. Ads loaded again by a retry replace the earlier timer.
                            if (adSlideTimer != null)
                                adSlideTimer.cancel();
                            adSlideTimer = new Timer();
                            adSlideTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(update);
                                }
                            }, 500, 4000);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Any failed request shows the retry dialog on the main thread. Retrying calls refresh, which
     * reruns both requests.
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

    /**
     * Brand grid adapter over its own mCarModels list; getCount is overridden because the super
     * constructor was given no items. The row view fields always point at the last bound or
     * clicked row, and they are reassigned before every use.
     */
    class ListModelsAdapter extends ArrayAdapter<CarModel> implements View.OnClickListener {

        List<CarModel> mCarModels;
        ImageView modelImage;
        LinearLayout modelLayer;
        RelativeLayout modelLayerSub;
        TextView modelName,textKalegy;
        Context mContext;

        public ListModelsAdapter(Context context,
                                 List<CarModel> carModelList) {
            // Only the layout id is passed to super; the item count and items come from
            // mCarModels.
            super(context, R.layout.list_models);
            mCarModels = carModelList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCarModels.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A recycled row is reused as is, and a new one is inflated without a parent.
                // Every child view is rebound below either way.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater
                            .inflate(R.layout.list_models, null, false);
                }

                // The scale-up animation plays on every bind, including when a recycled row
                // scrolls back into view.
                Animation scaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_fast);
                convertView.startAnimation(scaleUp);

                modelImage = (ImageView) convertView.findViewById(R.id.model_image);
                modelName = (TextView) convertView.findViewById(R.id.model_name);
                modelLayer = (LinearLayout) convertView.findViewById(R.id.model_layer);
                modelLayerSub = (RelativeLayout) convertView.findViewById(R.id.model_layer_sub);
                textKalegy = (TextView) convertView.findViewById(R.id.text_kalegy);

                // The position is stored as a tag on each part of the row. onClick reads it from
                // modelLayer, the only view that has the click listener.
                modelLayerSub.setTag(position);
                modelLayer.setTag(position);
                modelImage.setTag(position);
                modelName.setTag(position);
                modelName.setTypeface(custom_font);
                textKalegy.setTypeface(custom_font);
                // Type 2 shows the textKalegy label and removes a marker word from the displayed
                // name; the two checks are two spellings that differ only in the last letter. The
                // first spelling found wins, and replace removes every occurrence of it. Other
                // types show the name unchanged and hide the label.
                if(mCarModels.get(position).getTypeBrand() == 2){
                    textKalegy.setVisibility(View.VISIBLE);
                    if(mCarModels.get(position).getName().contains("خليجى")){
                        modelName.setText(mCarModels.get(position).getName().replace("خليجى",""));
                    }else  if(mCarModels.get(position).getName().contains("خليجي")){
                        modelName.setText(mCarModels.get(position).getName().replace("خليجي",""));
                    } else {
                        modelName.setText(mCarModels.get(position).getName());
                    }
                } else {
                    textKalegy.setVisibility(View.GONE);
                    modelName.setText(mCarModels.get(position).getName());
                }
                modelLayer.setOnClickListener(this);
                // Clearing the image before Picasso loads keeps a recycled row from briefly
                // showing the previous brand's picture.
                modelImage.setImageDrawable(null);
                // Spaces are stripped from the URL. The image is resized to a square of
                // phoneInch*30, for example 150 by 150 pixels when phoneInch is 5. A failed load
                // shows R.drawable.not, and noFade makes the image appear at once.
                Picasso.with(convertView.getContext()).load(mCarModels.get(position).getImage().replace(" ", ""))
                        .resize(StaticData.phoneInch*30, StaticData.phoneInch*30)
                        .error(R.drawable.not)
                        .noFade()
                        .into(modelImage);
                modelImage.setBackgroundColor(getResources().getColor(R.color.white));

            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Offline, this shows the retry dialog. Online, it flashes the row in colorApp2 for 100
         * ms, sets StaticData.BrandType and opens CarModelActivity with COME_FROM "HOME" plus the
         * brand's ID and NAME.
         */
        @Override
        public void onClick(final View v) {
            if (isNetworkAvailable()) {
                Position = (int) v.getTag();

                // v is the model_layer view itself, and findViewById also matches the view it is
                // called on, so this returns v; the other lookups find its children.
                modelLayer = (LinearLayout) v.findViewById(R.id.model_layer);
                modelName = (TextView) v.findViewById(R.id.model_name);
                modelImage = (ImageView) v.findViewById(R.id.model_image);
                modelLayerSub = (RelativeLayout) v.findViewById(R.id.model_layer_sub);

                modelName.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelImage.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelLayerSub.setBackgroundColor(getResources().getColor(R.color.colorApp2));

                // The tapped row's views are looked up again, as getView reassigns the fields.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.findViewById(R.id.model_layer_sub).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_name).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_image).setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }, 100L);

                Intent intent = new Intent(HomeActivity.this, CarModelActivity.class);
                intent.putExtra("COME_FROM", "HOME");
                intent.putExtra("ID",mCarModels.get(Position).getId());
                intent.putExtra("NAME",mCarModels.get(Position).getName());
                // The brand type is stored as a string in the static field before the next screen
                // starts; for example, type 2 becomes "2".
                StaticData.BrandType = ""+mCarModels.get(Position).getTypeBrand();
                startActivity(intent);
            } else {
                showAlert();
            }

        }
    }

    /**
     * Example with a page width of 1000 at position 0.5: alpha becomes 0.5, translationX becomes
     * -500, which holds the page in place, and scale becomes 0.75 + 0.25 * 0.5 = 0.875. A page
     * leaving to the left slides normally; a page entering from the right fades and grows in
     * place.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * A page at position 1 is drawn at 75% of its size.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // The scale rises linearly from MIN_SCALE at position 1 to 1 at position 0.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
    /**
     * Example with a width of 1000 and height of 1600 at position 0.1: scale is max(0.85, 0.9) =
     * 0.9, vertMargin is 80, horzMargin is 50, translationX is -50 + 40 = -10, and alpha is 0.5 +
     * (0.05 / 0.15) * 0.5 ≈ 0.667. From |position| 0.15 outward, scale stays at 0.85 and alpha at
     * 0.5.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Each margin is half the space freed by scaling. The translation pulls the
                // shrunken page back toward the centre by the horizontal margin less half the
                // vertical one.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
    /**
     * Downloads the user record on a background thread. The whole body is read and parsed as one
     * JSON array. Any failure returns null, and onPostExecute then does nothing.
     */
    class GetUserData extends AsyncTask<String, String, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray result = null;

            try {
                URL   url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader isr=new InputStreamReader(inputStream);
                BufferedReader streamReader = new BufferedReader(isr);

                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine drops line terminators, so the lines are joined without separators; for
                // JSON this only removes whitespace between tokens.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();


                result = new JSONArray(responseStrBuilder.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){

            }

            return result; // return the JSON array result
        }

        /**
         * Runs on the main thread. The raw array is written as the new cache before it is read, so
         * an empty array still replaces the cache but then throws on getJSONObject(0), leaving the
         * displayed name and photo unchanged.
         */
        @Override
        protected void onPostExecute(JSONArray models) {
            if (models != null) {
                try  {
                    prefs.edit().putString(PREFS_USER_DATA, models.toString()).commit();
                    UserName = models.getJSONObject(0).getString("First_Name");
                    UserImage = models.getJSONObject(0).getString("Image");
                    // Same rule as in onStart: "0" or an empty string means no photo, so the
                    // current image stays.
                    if(!UserImage.equals("0") && !UserImage.equals("")) {
                        Glide.with(HomeActivity.this).load(UserImage).into(profileImage);
                    }
                    mTextWelcome.setText(UserName);
                    mTextLogin.setText(UserName);
                }catch (Exception e){

                }


            }
        }
    }

    /**
     * Same download and parse as GetUserData, but the result only feeds the badge count.
     */
    class GetNotificationData extends AsyncTask<String, String, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray result = null;

            try {
                URL   url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(inputStream);

                BufferedReader streamReader = new BufferedReader(isr);

                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();

                result = new JSONArray(responseStrBuilder.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){

            }

            return result; // return the JSON array result
        }

        @Override
        protected void onPostExecute(JSONArray models) {
            if (models != null) {
                try  {

                    // The count arrives as a string in the first object; for example, "4" becomes
                    // a badge of 4. A missing or non-numeric value throws, is logged, and leaves
                    // the badge unchanged.
                    setNotificationCount(Integer.parseInt(models.getJSONObject(0).getString("count")));
                }catch (Exception e){
                    Log.v("ERROR",e.getMessage());
                }
            }
        }
    }
}
