/*
 * Second step of an installment form: it takes car details from the launching Intent, downloads a
 * list of jobs, and lets the user pick a job and answer up to three questions before passing
 * everything on to InstallmentActivity3. onCreate binds the views and calls refresh, which checks
 * connectivity, starts a WebGet request and shows a loading overlay. The reply arrives in
 * onCallBackResult, which builds JobList, fills the spinners, installs their listeners and hides
 * the overlay; onFailedResult hides the overlay and offers a retry instead. The spinner listeners
 * write workId and question1 to question3, which the next button reads and forwards.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.Job;
import com.torsavex.elmalek.mohamed.elmalek.Models.Rules;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebGet;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A single onClick serves the four question buttons, the next button and both overlay layouts,
 * dispatching on the view id.
 */
public class InstallmentActivity2 extends BaseActivity implements View.OnClickListener
{
    /**
     * Each button opens the spinner with the same number through performClick, so the button text
     * acts as the visible label while the spinner holds the value.
     */
    Button type1Button;
    Button type2Button;
    Button type3Button;
    Button type4Button;

    /**
     * type1Spinner lists job titles; type2Spinner to type4Spinner share one adapter of answers and
     * feed question1 to question3 in that order.
     */
    Spinner type1Spinner;
    Spinner type2Spinner;
    Spinner type3Spinner;
    Spinner type4Spinner;

    /**
     * These rows are shown or hidden according to how many rules the selected job has: one row per
     * rule, up to three.
     */
    LinearLayout question1Layout;
    LinearLayout question2Layout;
    LinearLayout question3Layout;

    /**
     * These four values come from the Intent and are forwarded unchanged to InstallmentActivity3;
     * getStringExtra gives null for any extra that was not supplied.
     */
    String brandType;
    String carId;
    String carName;
    String carPrice;
    /**
     * Stays null until the job spinner reports a selection, so pressing next before the list loads
     * forwards a null WORK_ID.
     */
    String workId;
    /**
     * Each holds "0" or "1", written only by the matching answer spinner's listener.
     */
    String question1;
    String question2;
    String question3;

    Button next;

    Typeface custom_font,custom_font2;

    TextView toolbarTitle;
    private Toolbar toolbar;

    /**
     * The overlay is shown while the job request is pending. Registering a click listener makes it
     * clickable, so taps land on it rather than on the form underneath, and onClick has no case
     * for it.
     */
    RelativeLayout alphaLayout;
    RelativeLayout gifLayout;

    /**
     * Static, so it is shared across instances; it is replaced with a new list on every successful
     * callback.
     */
    public static List<Job> JobList;
    /**
     * Holds the rules of the job most recently selected in type1Spinner.
     */
    public static List<Rules> RulesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment2);

        // Slide-in pair for entering; onBackPressed applies the opposite pair when leaving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // The default title is cleared so only the custom toolbarTitle TextView, with its own
        // font, shows text.
        setTitle("");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/29ltbukrabold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(custom_font2);

        // Defaults apply before any answer spinner fires, so next always has a value to forward
        // for each question.
        question1="0";
        question2="0";
        question3="0";

        Intent intent = getIntent();
        brandType = intent.getStringExtra("TYPE_BRAND");
        carId = intent.getStringExtra("CAR_ID");
        carPrice= intent.getStringExtra("CAR_PRICE");
        carName = intent.getStringExtra("CAR_NAME");

        type1Spinner = (Spinner) findViewById(R.id.spinner_type1);
        type2Spinner = (Spinner) findViewById(R.id.spinner_type2);
        type3Spinner = (Spinner) findViewById(R.id.spinner_type3);
        type4Spinner = (Spinner) findViewById(R.id.spinner_type4);

        type1Button= (Button) findViewById(R.id.button_type1);
        type2Button = (Button) findViewById(R.id.button_type2);
        type3Button = (Button) findViewById(R.id.button_type3);
        type4Button = (Button) findViewById(R.id.button_type4);

        question1Layout = (LinearLayout) findViewById(R.id.job_q1);
        question2Layout = (LinearLayout) findViewById(R.id.job_q2);
        question3Layout = (LinearLayout) findViewById(R.id.job_q3);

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

        alphaLayout = (RelativeLayout)findViewById(R.id.alpha_layout);
        gifLayout = (RelativeLayout)findViewById(R.id.gif_layout);

        alphaLayout.setOnClickListener(this);
        gifLayout.setOnClickListener(this);

        // Starts the first load; the same method is used again for retries from the alert dialog.
        refresh();
    }

    /**
     * When online, it logs an analytics event and starts the request, whose outcome returns
     * through onCallBackResult or onFailedResult. When offline, it shows the alert, whose positive
     * button calls refresh again, giving a retry loop until a connection exists or the user
     * cancels.
     */
    private void refresh() {
        if (isNetworkAvailable()) {

            MyAnalytics.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Installment")
                    .setAction("Open")
                    .setLabel("open installment activity")
                    .build());

            // The Installment2 tag lets onCallBackResult ignore replies meant for other requests.
            new WebGet(InstallmentActivity2.this, getString(R.string.JOBS), ActivityHelper.Tags.Installment2);
            // The overlay stays up until a callback hides it.
            alphaLayout.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            showAlert();
        }
    }

    /**
     * The dialog's negative button has no listener, so it only dismisses; being cancelable, back
     * or an outside tap also closes it without retrying.
     */
    private void showAlert() {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InstallmentActivity2.this);
            dlgAlert.setMessage(getString(R.string.M_text_internet));
            dlgAlert.setTitle(getString(R.string.M_title_internet));
            dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            refresh();

                        }
                    });
            dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet),
                    null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();


        } catch (Exception e) {
            Log.v("ERROR", e.getMessage());
        }
    }

    /**
     * Reports true only when an active network exists and is connected; a null NetworkInfo counts
     * as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is overridden after super.onBackPressed finishes the activity,
        // matching the slide-in used in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.button_type1:
                // Opening the spinner programmatically shows its dropdown without the spinner
                // itself needing to be tapped.
                type1Spinner.performClick();
                break;
            case R.id.button_type2:
                type2Spinner.performClick();
                break;
            case R.id.button_type3:
                type3Spinner.performClick();
                break;
            case R.id.button_type4:
                type4Spinner.performClick();
                break;
            // Connectivity is checked again before leaving, reusing the same retry dialog when
            // offline.
            case R.id.button_next:

                if(isNetworkAvailable())
                {
                    Intent intent = new Intent(InstallmentActivity2.this, InstallmentActivity3.class);
                    intent.putExtra("TYPE_BRAND", brandType);
                    intent.putExtra("CAR_ID",carId);
                    intent.putExtra("CAR_PRICE",carPrice);
                    intent.putExtra("CAR_NAME",carName);
                    // Null if no job was ever selected, as when loading failed.
                    intent.putExtra("WORK_ID",workId);
                    intent.putExtra("Q1",question1);
                    intent.putExtra("Q2",question2);
                    intent.putExtra("Q3",question3);
                    startActivity(intent);
                }
                else
                {
                    showAlert();
                }

                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same exit animation
            // as the hardware back key.
            case android.R.id.home:
onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Only replies tagged Installment2 are handled. The work is posted with runOnUiThread because
     * it changes spinners and layouts.
     */
    @Override
    public void onCallBackResult(final JSONArray models, ActivityHelper.Tags tag) {
        if(tag == ActivityHelper.Tags.Installment2)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A fresh list is created before parsing, so jobs from an earlier load are
                    // discarded even if this parse fails.
                    JobList = new ArrayList<>();

                    try {
                        // With a null array nothing is built and the overlay is not hidden, since
                        // the hide calls sit inside this branch.
                        if (models != null) {

                            // Each object must have "id", "title" and a "rules" array whose
                            // entries have "title". A missing key throws, jumping to the catch
                            // with only the jobs parsed so far in JobList and the overlay still
                            // shown.
                            for (int i = 0; i < models.length(); i++) {

                                List<Rules> rulesList = new ArrayList<>();
                                String id = models.getJSONObject(i).getString("id");
                                String title = models.getJSONObject(i).getString("title");

                                JSONArray rulesJSON = models.getJSONObject(i).getJSONArray("rules");
                                for (int j = 0; j < rulesJSON.length(); j++) {
                                    String ruleTitle = rulesJSON.getJSONObject(j).getString("title");
                                    rulesList.add(new Rules(ruleTitle));
                                }
                                JobList.add(new Job(id, title, rulesList));

                                // The title list, both adapters and all listeners are rebuilt on
                                // every pass of the loop. For three jobs the job spinner's adapter
                                // is set three times, and the last adapter holds all three titles.
                                List<String> list = new ArrayList<String>();
                                for (int z = 0; z < JobList.size(); z++) {
                                    list.add(JobList.get(z).getTitle());
                                }

                                ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.spinner_item, list);
                                jobAdapter.setDropDownViewResource(R.layout.spinner_item);
                                type1Spinner.setAdapter(jobAdapter);


                                // One adapter backs all three answer spinners; only its first
                                // entry maps to "0", and every other position maps to "1".
                                ArrayAdapter<String> answerAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.spinner_item, getResources().getStringArray(R.array.Q));
                                answerAdapter.setDropDownViewResource(R.layout.spinner_item);
                                type2Spinner.setAdapter(answerAdapter);
                                type3Spinner.setAdapter(answerAdapter);
                                type4Spinner.setAdapter(answerAdapter);


                                // This listener is replaced on each pass, so the one installed
                                // last is active; it reads the static JobList, which by then holds
                                // every job.
                                type1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Spinner positions match JobList indexes because the
                                        // title list is built from JobList in order.
                                        RulesList = JobList.get(position).getRulesList();
                                        workId=JobList.get(position).getId();

                                        // Exactly one, two or three rules select a branch. Any
                                        // other count, such as zero or four, changes no rows,
                                        // labels or answers, leaving the previous job's layout in
                                        // place.
                                        if(RulesList.size() == 1)
                                        {
                                            // All three rows are hidden first so rows left visible
                                            // by a job with more rules disappear before the needed
                                            // ones are shown again.
                                            question1Layout.setVisibility(View.INVISIBLE);
                                            question2Layout.setVisibility(View.INVISIBLE);
                                            question3Layout.setVisibility(View.INVISIBLE);
                                            question1Layout.setVisibility(View.VISIBLE);
                                            // The button texts follow rule order: rule 0 labels
                                            // the second button, rule 1 the third, rule 2 the
                                            // fourth. A button whose row is hidden keeps its old
                                            // label; its answer goes back to the first entry, "0".
                                            type2Button.setText(RulesList.get(0).getTitle());
                                            type3Spinner.setSelection(0);
                                            type4Spinner.setSelection(0);
                                        }

                                        // Example with two rules: rows one and two are visible,
                                        // the third row is invisible, and type4Spinner goes back
                                        // to position 0, so question3 returns to "0".
                                        if(RulesList.size() == 2)
                                        {
                                            question1Layout.setVisibility(View.INVISIBLE);
                                            question2Layout.setVisibility(View.INVISIBLE);
                                            question3Layout.setVisibility(View.INVISIBLE);
                                            question1Layout.setVisibility(View.VISIBLE);
                                            question2Layout.setVisibility(View.VISIBLE);
                                            type2Button.setText(RulesList.get(0).getTitle());
                                            type3Button.setText(RulesList.get(1).getTitle());
                                            type4Spinner.setSelection(0);
                                        }

                                        // All three rows are used, so no answer is reset and each
                                        // keeps its current value.
                                        if(RulesList.size() == 3)
                                        {
                                            question1Layout.setVisibility(View.INVISIBLE);
                                            question2Layout.setVisibility(View.INVISIBLE);
                                            question3Layout.setVisibility(View.INVISIBLE);
                                            question1Layout.setVisibility(View.VISIBLE);
                                            question2Layout.setVisibility(View.VISIBLE);
                                            question3Layout.setVisibility(View.VISIBLE);
                                            type2Button.setText(RulesList.get(0).getTitle());
                                            type3Button.setText(RulesList.get(1).getTitle());
                                            type4Button.setText(RulesList.get(2).getTitle());
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                type2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // Position 0 gives "0" and any other position gives "1";
                                        // with a three-entry answer array, positions 1 and 2 both
                                        // give "1".
                                        if(position ==0)
                                        {
                                            question1="0";
                                        }
                                        else
                                        {
                                            question1="1";
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                type3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // Same mapping as question1, applied to the second
                                        // question row.
                                        if(position ==0)
                                        {
                                            question2="0";
                                        }
                                        else
                                        {
                                            question2="1";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                type4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // Same mapping, applied to the third question row.
                                        if(position ==0)
                                        {
                                            question3="0";
                                        }
                                        else
                                        {
                                            question3="1";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                            // The overlay is hidden only after every job has parsed without error.
                            alphaLayout.setVisibility(View.GONE);
                            gifLayout.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        // A failed parse logs an empty message under this tag.
                        Log.v("ErrorSearch", "");
                    }
                }
            });

        }
    }

    /**
     * On a failed request the overlay is removed and the offline dialog is reused, so its positive
     * button retries through refresh.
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
