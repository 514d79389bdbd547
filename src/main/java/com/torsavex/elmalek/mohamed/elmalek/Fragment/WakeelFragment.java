/*
 * Shows a grid of car models downloaded as a JSON array from the address in the GET_MODELS_WAKEEL
 * string resource. refresh checks connectivity, shows the two overlay layouts, arms a 10-second
 * Timer and starts ModelTask. onPostExecute turns the array into CarModel items, hands them to
 * ListModelsAdapter, hides the overlays and sets isPageLoadedComplete. If that flag is still false
 * when the timer fires, loaderTask shows the connection dialog and hides the overlays. Tapping a
 * cell flashes it and opens CarModelActivity for that model, while an offline device gets the
 * dialog, whose retry button calls refresh again.
 */
package com.torsavex.elmalek.mohamed.elmalek.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.CarModelActivity;
import com.torsavex.elmalek.mohamed.elmalek.Models.CarModel;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;
import com.torsavex.elmalek.mohamed.elmalek.R;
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

public class WakeelFragment extends Fragment{
    GridView gridView;
    /**
     * Set only once a non-null array comes back and parses; the 10-second timer reads it from its
     * own thread to decide whether to report a failed load.
     */
    private boolean isPageLoadedComplete = false;
    /**
     * Host activity, used for runOnUiThread and for finishing the screen from the dialog; it comes
     * from the constructor or, when null, from getActivity in onCreateView.
     */
    Activity activity;
    /**
     * Overlay layouts shown while the list loads and hidden on success or on timeout.
     */
    RelativeLayout Alph,Gif;
    /**
     * Index of the last tapped cell, read from the tag that getView stored on it.
     */
    int Position;
    /**
     * Loaded in onCreateView and applied to every cell's name.
     */
    Typeface custom_font;
    /**
     * Pending 10-second timeout; each online refresh replaces it.
     */
    Timer myTimer;

    /**
     * Empty constructor used when the system recreates the fragment; activity, Alph and Gif are
     * then taken from the host activity in onCreateView.
     */
    public WakeelFragment(){

    }

    @SuppressLint("ValidFragment")
    public WakeelFragment(Activity act,RelativeLayout alph,RelativeLayout gif){
        activity = act;
        Alph = alph;
        Gif = gif;
    }

    /**
     * Finds the grid, fills in the host references when the empty constructor was used, loads the
     * font and starts the first load through refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wakeel, container, false);

        gridView = rootView.findViewById(R.id.gridview);
        if (activity == null) {
            activity = getActivity();
            Alph = activity.findViewById(R.id.alpha_layout);
            Gif = activity.findViewById(R.id.gif_layout);
        }
        custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/TheSans-Plain.otf");

        refresh();

        return rootView;
    }

    /**
     * The view is gone, so the pending timeout must not show its dialog on a detached fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myTimer != null)
            myTimer.cancel();
    }

    /**
     * Starts one load attempt. Online, it shows the overlays, re-arms the timeout and runs a new
     * ModelTask. Offline, it only shows the dialog, so no new timer starts and the overlays keep
     * their current visibility.
     */
    private void refresh(){
        if (isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alph.setVisibility(View.VISIBLE);
                    Gif.setVisibility(View.VISIBLE);
                }
            });
            // A retry replaces the earlier timer, which is cancelled first.
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();
            // Runs loaderTask once, after 10000 ms (10 s), on the timer's own thread.
            myTimer.schedule(new loaderTask(),10000);
            ModelTask modelTask = new ModelTask();
            // A fresh instance is needed on every attempt, since an AsyncTask can be executed only
            // once.
            modelTask.execute(getString(R.string.GET_MODELS_WAKEEL));
        } else {
            showAlert();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must choose. The
     * positive button calls refresh, which shows this dialog again if the device is still offline;
     * the negative one finishes the host activity with a slide-right transition.
     */
    private void showAlert() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
        dlgAlert.setMessage(getString(R.string.M_text_internet));
        dlgAlert.setTitle(getString(R.string.M_title_internet));
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        refresh();
                    }
                });
        dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });
        dlgAlert.create().show();
    }

    /**
     * True only when an active network exists and reports itself connected; each result is logged
     * at verbose level.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        }
        Log.v("Network Testing", "Not Available");
        return false;
    }

    /**
     * Timeout check run on the Timer thread. It posts the dialog and the overlay hiding to the UI
     * thread, because views may only be touched there, and it swallows any exception.
     */
    class loaderTask extends TimerTask {
        public void run() {
            try {
                System.out.println("Times Up");
                if (!isPageLoadedComplete)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert();
                            Alph.setVisibility(View.GONE);
                            Gif.setVisibility(View.GONE);
                        }
                    });

            } catch (Exception e) {
                // do nothing
            }

        }
    }

    /**
     * Downloads the address given as the first parameter and parses the whole body as one JSON
     * array. Any failure (a bad address, an I/O error, invalid JSON or anything else) is caught
     * and yields null, which onPostExecute ignores, so the overlays stay until the timeout shows
     * the dialog.
     */
    class ModelTask extends AsyncTask<String, String, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray jsonArray = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                InputStreamReader reader = new InputStreamReader(inputStream);

                BufferedReader streamReader = new BufferedReader(reader);

                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine drops line breaks, so the lines are joined into one string with no
                // separators.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();

                jsonArray = new JSONArray(responseStrBuilder.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // do nothing
            }

            return jsonArray;
        }

        /**
         * Runs on the UI thread. Each element needs id, title and img keys; for example,
         * [{"id":"7","title":"A","img":"u"}] gives one CarModel built from 7, A and u, with empty
         * strings, nulls and 0 for the remaining arguments. A missing key throws and is caught,
         * which leaves the grid without an adapter and the flag false.
         */
        @Override
        protected void onPostExecute(JSONArray result) {

            List<CarModel> carModelList  =  new ArrayList<>();

            if(result != null){
                try {
                    for (int i = 0; i < result.length(); i++) {
                        String id = result.getJSONObject(i).getString("id");
                        String name = result.getJSONObject(i).getString("title");
                        String image = result.getJSONObject(i).getString("img");
                        carModelList.add(new CarModel(id,name,image,"","",null,null,0));
                    }
                    // Set only once every item parsed, so the timeout still reports a reply it
                    // could not read.
                    isPageLoadedComplete = true;
                    ListModelsAdapter listModelsAdapter = new ListModelsAdapter(getContext(), carModelList);
                    gridView.setAdapter(listModelsAdapter);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Alph.setVisibility(View.GONE);
                            Gif.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

    }

    /**
     * Grid adapter over the parsed models, and also the click listener for each cell's model_layer
     * view. The view fields are overwritten on every getView and onClick call, so they refer only
     * to the most recent cell touched.
     */
    class ListModelsAdapter extends ArrayAdapter<CarModel> implements View.OnClickListener{
        List<CarModel> mCarModels;
        Context mContext;
        TextView  modelName;
        ImageView modelImage;
        LinearLayout modelLayer;
        RelativeLayout modelLayerSub;

        public ListModelsAdapter(Context context, List<CarModel> carModelList){
            // No list is passed to the superclass, whose own item list stays empty, so getCount
            // and getView read mCarModels directly.
            super(context, R.layout.list_models);
            mCarModels = carModelList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCarModels.size();
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
            try {
                // Inflates only when the grid offers no recycled cell; a recycled cell is rebound
                // below.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_models, null, false);
                }
                Animation scaleUp = AnimationUtils.loadAnimation(getContext(),R.anim.scale_up_fast);
                convertView.startAnimation(scaleUp);

                modelImage = convertView.findViewById(R.id.model_image);
                modelName = convertView.findViewById(R.id.model_name);

                modelLayer = convertView.findViewById(R.id.model_layer);
                modelLayerSub = convertView.findViewById(R.id.model_layer_sub);

                // Each view carries its position so that onClick can find the item, though only
                // model_layer gets the listener.
                modelLayerSub.setTag(position);
                modelLayer.setTag(position);
                modelImage.setTag(position);
                modelName.setTag(position);

                modelName.setTypeface(custom_font);
                modelName.setText(mCarModels.get(position).getName());
                modelLayer.setOnClickListener(this);
                // Clears the recycled cell's old picture so it does not show while the new one
                // loads.
                modelImage.setImageDrawable(null);

                // Spaces are stripped from the address, and the image is resized to a square of 30
                // times StaticData.phoneInch pixels, for example 120 by 120 when phoneInch is 4. A
                // failed load shows R.drawable.not.
                Picasso.with(convertView.getContext()).load(mCarModels.get(position).getImage().replace(" ", "")).resize(30*StaticData.phoneInch, 30*StaticData.phoneInch).error(R.drawable.not).noFade().into(modelImage);
                modelImage.setBackgroundColor(getResources().getColor(R.color.white));
            } catch (Exception e) {
                // do nothing
            }

            return convertView;
        }

        /**
         * Handles a tap on a cell's model_layer. Online, it reads the position tag, flashes the
         * cell, sets StaticData.BrandType to "1" and opens CarModelActivity with COME_FROM set to
         * HOME and the model's ID and NAME. Offline, it shows the connection dialog and does not
         * navigate.
         */
        @Override
        public void onClick(final View v) {

            if (isNetworkAvailable()) {
                Position = (int) v.getTag();

                // These lookups search the tapped layer and its children.
                modelLayer = v.findViewById(R.id.model_layer);
                modelName = v.findViewById(R.id.model_name);
                modelImage = v.findViewById(R.id.model_image);
                modelLayerSub = v.findViewById(R.id.model_layer_sub);

                modelName.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelImage.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelLayerSub.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                Handler handler = new Handler();
                // Flashes the cell in colorApp2 and restores white after 100 ms as click feedback;
                // the tapped cell's views are looked up again, as getView reassigns the fields.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.findViewById(R.id.model_layer_sub).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_name).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_image).setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }, 100);

                Intent toCar = new Intent(getActivity(), CarModelActivity.class);
                toCar.putExtra("COME_FROM","HOME");
                toCar.putExtra("ID", mCarModels.get(Position).getId());
                toCar.putExtra("NAME", mCarModels.get(Position).getName());
                StaticData.BrandType = "1";
                startActivity(toCar);
            }else{
                showAlert();
            }
        }
    }

}
