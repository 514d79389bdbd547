/*
 * Compares two cars side by side. The ids and brand types of the two cars arrive as intent extras.
 * refresh builds a query from them and hands it to WebGet with the StartCompare tag, and the reply
 * comes back through onCallBackResult. That callback parses the JSON into a Compare holding both
 * titles, both prices and a flat list of name/value rows, then fills the two name views and gives
 * the rows to CompareRowsAdapter. A missing network or a failed parse ends in showAlert, whose
 * positive button calls refresh again. Once compare is set, tapping a car name opens
 * CarFullViewActivity for that car.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.Compare;
import com.torsavex.elmalek.mohamed.elmalek.Models.ListCompareValue;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StartDifferenceActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    TextView toolbarTitle;
    Typeface custom_font;
    /**
     * Loading overlays: shown when a request starts, hidden again on both success and failure.
     */
    RelativeLayout alph, gif;
    /**
     * Set once in onCreate from the CAR1_ID, CAR2_ID, CAR1_B and CAR2_B extras. An absent extra is
     * null, and string concatenation then puts the text "null" into the query.
     */
    String car1Id, car2Id, car1Brand, car2Brand;
    TextView car1_name, car2_name;
    Typeface custom_font2;
    ListView listView;
    /**
     * Last parsed result; it is null until the first successful parse, and onClick checks for
     * that.
     */
    Compare compare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_differece);

        // Slide-in animation, paired with the right-side animation that onBackPressed applies on
        // exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setTitle("");
        Intent intent = getIntent();

        car1Id = intent.getStringExtra("CAR1_ID");
        car2Id = intent.getStringExtra("CAR2_ID");
        car1Brand = intent.getStringExtra("CAR1_B");
        car2Brand = intent.getStringExtra("CAR2_B");

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        car1_name = (TextView) findViewById(R.id.text_name_car1);
        car2_name = (TextView) findViewById(R.id.text_name_car2);

        alph = (RelativeLayout) findViewById(R.id.alpha_layout);
        gif = (RelativeLayout) findViewById(R.id.gif_layout);

        toolbarTitle.setTypeface(custom_font);
        car1_name.setTypeface(custom_font);
        car2_name.setTypeface(custom_font);

        car1_name.setOnClickListener(this);
        car2_name.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_difference);

        // The first request starts only after every view that the callbacks touch has been bound.
        refresh();
    }

    private void refresh() {

        if (isNetworkAvailable()) {
            // The overlays cover the list while the request is in flight. onCallBackResult hides
            // them, and a failed request or parse brings up the retry alert.
            alph.setVisibility(View.VISIBLE);
            gif.setVisibility(View.VISIBLE);
            Log.d("StartDifference", getString(R.string.COMPARE)
                    + "&typebrand1=" + car1Brand
                    + "&carid1=" + car1Id
                    + "&typebrand2=" + car2Brand
                    + "&carid2=" + car2Id);
            // Example: brands a and b with ids 5 and 7 give a URL ending in
            // &typebrand1=a&carid1=5&typebrand2=b&carid2=7. The tag must be StartCompare, because
            // onCallBackResult ignores every other tag.
            new WebGet(this,
                    getString(R.string.COMPARE)
                            + "&typebrand1=" + car1Brand
                            + "&carid1=" + car1Id
                            + "&typebrand2=" + car2Brand
                            + "&carid2=" + car2Id, ActivityHelper.Tags.StartCompare);
        } else {
            showAlert();
        }
    }


    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(StartDifferenceActivity.this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry runs the network check again, so a connection that is still
                            // missing shows this alert once more.
                            refresh();
                        }
                    });
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception e1) {
            Log.v("ERROR", e1.getMessage());
        }
    }

    public boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        if (networkInfo != null && networkInfo.isConnected()) {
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
        // Called after super so that closing uses the right-side animation, mirroring the
        // left-side one from onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button goes through onBackPressed so it gets the same exit
                // animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    class CompareRowsAdapter extends ArrayAdapter<ListCompareValue> {

        /**
         * Rows are read straight from this list, which is the list held by compare.
         */
        List<ListCompareValue> mCompareValues;
        Context mContext;
        /**
         * Shared by all getView calls; each call rebinds them to the row it fills, so they are
         * valid only within that call.
         */
        TextView title, text1, text2;

        public CompareRowsAdapter(Context context, List<ListCompareValue> compareValues) {

            // The base ArrayAdapter gets no list, so getCount is overridden to read mCompareValues.
            // Items are never available through getItem.
            super(context, R.layout.list_difference);
            mCompareValues = compareValues;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCompareValues.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                // A row is inflated only when the ListView has none to recycle; a recycled row
                // already contains the three text views.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_difference, null, false);
                }


                title = (TextView) convertView.findViewById(R.id.text_hider_difference);
                text1 = (TextView) convertView.findViewById(R.id.text_item1_difference);
                text2 = (TextView) convertView.findViewById(R.id.text_item2_difference);

                title.setTypeface(custom_font);
                text1.setTypeface(custom_font);
                text2.setTypeface(custom_font);

                // position is below getCount, which is the size of mCompareValues, so the index
                // stays in range.
                title.setText(mCompareValues.get(position).getName());
                text1.setText(mCompareValues.get(position).getValue1());
                text2.setText(mCompareValues.get(position).getValue2());

            } catch (Exception ex) {

            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

        // compare is null until a StartCompare result has been parsed; a tap before that is
        // ignored.
        if (compare == null)
            return;
        switch (v.getId()) {
            case R.id.text_name_car1:
                // StaticData.BrandType is shared static state; it is set to this car's brand just
                // before the launch.
                StaticData.BrandType = car1Brand;
                Intent i1 = new Intent(StartDifferenceActivity.this, CarFullViewActivity.class);
                i1.putExtra("CAR_ID", car1Id);
                // The name comes from the parsed result rather than from an extra, which is why
                // compare must be non-null.
                i1.putExtra("CAR_NAME", compare.getTitle1());
                startActivity(i1);
                break;

            case R.id.text_name_car2:
                StaticData.BrandType = car2Brand;
                Intent i2 = new Intent(StartDifferenceActivity.this, CarFullViewActivity.class);
                i2.putExtra("CAR_ID", car2Id);
                i2.putExtra("CAR_NAME", compare.getTitle2());
                startActivity(i2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if (tag == ActivityHelper.Tags.StartCompare) {
            // Everything inside touches views, so it is run through runOnUiThread; if the callback
            // is already on the UI thread, the runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One list serves every element of models: rows from all elements accumulate
                    // in it, while each iteration replaces compare. Example: two elements with 3
                    // and 2 overview entries give 5 rows shown under the second element's titles.
                    List<ListCompareValue> listCompareValues = new ArrayList<>();
                    String title1, title2, price1, price2, cVName, cvValue1, cvValue2;
                    JSONArray overview;
                    try {
                        // A null models skips all of this, so the overlays stay visible and no
                        // alert appears.
                        if (models != null) {
                            for (int i = 0; i < models.length(); i++) {
                                // getString and getJSONArray throw JSONException for a missing
                                // key, which sends the whole result to onFailedResult.
                                title1 = models.getJSONObject(i).getString("title1");
                                title2 = models.getJSONObject(i).getString("title2");
                                price1 = models.getJSONObject(i).getString("price1");
                                // The prices are stored in compare but not shown by this activity.
                                price2 = models.getJSONObject(i).getString("price2");

                                overview = models.getJSONObject(i).getJSONArray("overview");

                                for (int j = 0; j < overview.length(); j++) {
                                    cVName = overview.getJSONObject(j).getString("name");
                                    cvValue1 = overview.getJSONObject(j).getString("value1");
                                    cvValue2 = overview.getJSONObject(j).getString("value2");

                                    listCompareValues.add(new ListCompareValue(cVName, cvValue1, cvValue2));
                                }

                                compare = new Compare(title1, title2, price1, price2, listCompareValues);


                            }

                            // If models is an empty array, compare was never assigned. It is then
                            // null here, so this throws, and the catch below hides the loading
                            // overlays and shows the retry alert.
                            car1_name.setText(compare.getTitle1());
                            car2_name.setText(compare.getTitle2());

                            listView.setAdapter(new CompareRowsAdapter(getApplicationContext(), compare.getListCompareValues()));

                            // This already runs on the UI thread, so the nested runnable runs at
                            // once; the overlays go away only after the adapter is set.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alph.setVisibility(View.GONE);
                                    gif.setVisibility(View.GONE);
                                }
                            });

                        }


                    } catch (Exception ex) {
                        // Any parse or view error hides the overlays and offers a retry.
                        onFailedResult();
                    }

                }
            });
        }
    }

    @Override
    public void onFailedResult() {
        // Wrapped in runOnUiThread so it can be called from any thread; when called from
        // onCallBackResult it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alph.setVisibility(View.GONE);
                gif.setVisibility(View.GONE);
                showAlert();
            }
        });
    }

    /**
     * Downloads one URL and parses the whole response body as a JSON array.
     */
    class ModelTask extends AsyncTask<String, String, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
            // Only the first parameter is read.
            String stringURL = params[0];
            URL url = null;
            URLConnection conn;
            try {
                url = new URL(stringURL);
                conn = url.openConnection();
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader streamReader = new BufferedReader(inputStreamReader);
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;

                // readLine strips line terminators, so the body is joined without them before
                // parsing.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                return new JSONArray(responseStrBuilder.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {

            }
            // Every caught failure ends here, so the task yields null instead of throwing.
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray s) {


        }
    }


}
