/*
 * Downloads a list of car models from the URL in the GET_MODELS_KHALEGY string resource and shows
 * each model's picture and title in a grid; tapping a cell opens CarModelActivity for that model.
 * onCreateView calls refresh, which checks the network, starts a 10 s Timer and runs ModelTask;
 * ModelTask parses the reply off the UI thread, then builds a ListModelsAdapter and hides the two
 * overlay layouts Alph and Gif. When offline, showAlert offers a retry that calls refresh again.
 * onDestroyView cancels the timer, and the custom font loaded in onCreateView is shared by every
 * grid cell.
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

public class KaleegyFragment extends Fragment {
    Timer myTimer;
    GridView gridView;
    ListModelsAdapter listModelsAdapter;
    Typeface custom_font;
    /**
     * Index of the last tapped cell, read from the tapped view's tag in onClick and then used to
     * pick the model passed to CarModelActivity.
     */
    int Position;
    /**
     * Set to true only when a non-null array reaches onPostExecute; loaderTask is the only reader.
     */
    private boolean isPageLoadedComplete = false;
    Activity activity;
    /**
     * Overlay layouts shown while loading; they are hidden only after a successful download.
     */
    RelativeLayout Alph, Gif;

    public KaleegyFragment() {
    }

    /**
     * Views and the activity arrive through the constructor; a copy rebuilt by the system through
     * the empty constructor takes them from the host activity in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public KaleegyFragment(Activity activity, RelativeLayout alph, RelativeLayout gif) {
        this.activity = activity;
        Alph = alph;
        Gif = gif;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_kaleegy, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // A null activity means the empty constructor was used, so both overlays are looked up by
        // id in the host activity's layout, which must contain alpha_layout and gif_layout.
        if (activity == null) {
            activity = getActivity();
            Alph = (RelativeLayout) activity.findViewById(R.id.alpha_layout);
            Gif = (RelativeLayout) activity.findViewById(R.id.gif_layout);
        }
        // Loaded before refresh so that it is set before the adapter binds its first cell.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TheSans-Plain.otf");
        // Runs on every view creation, so returning to this fragment downloads the list again.
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending loaderTask from firing after the view is gone.
        if (myTimer != null)
            myTimer.cancel();
    }

    private void refresh() {
        if (isNetworkAvailable()) {

            //set a new Timer, cancelling the one of an earlier try
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();

            //schedule the timer to run once after 10000ms
            myTimer.schedule(new loaderTask(), 10000);


            ModelTask modelTask = new ModelTask();
            // The download URL comes from a string resource.
            modelTask.execute(getString(R.string.GET_MODELS_KHALEGY));


        } else {
            // Offline: nothing is loaded and the overlays stay visible until a retry succeeds.
            showAlert();
        }
    }

    ////// Timer
    class loaderTask extends TimerTask {
        @Override
        public void run() {
            try {
                System.out.println("Times Up");
                if (isPageLoadedComplete) {

                } else {

                }
            } catch (Exception e) {
            }

        }
    }

    class ModelTask extends AsyncTask<String, String, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {

            // Stays null on any failure, and onPostExecute then leaves the grid empty and the
            // overlays visible.
            JSONArray array = null;
            try {

                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader streamReader = new BufferedReader(reader);

                StringBuilder responseStrBuilder = new StringBuilder();


                String inputStr;
                // readLine drops line breaks and the lines are joined without separators; JSON
                // treats newlines between tokens as whitespace, so they are not needed.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                streamReader.close();
                // The reply must be a JSON array at top level; a JSON object or other text throws
                // JSONException and leaves array null.
                array = new JSONArray(responseStrBuilder.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return array;
        }

        @Override
        protected void onPostExecute(JSONArray models) {
            List<CarModel> carModelList = new ArrayList<>();
            try {
                if (models != null) {
                    isPageLoadedComplete = true;
                    for (int i = 0; i < models.length(); i++) {

                        // Each element must be an object with string keys id, title and img; one
                        // missing key throws, the catch below swallows it, and no adapter is set
                        // for the whole list.
                        String id = models.getJSONObject(i).getString("id");
                        String name = models.getJSONObject(i).getString("title");
                        String image = models.getJSONObject(i).getString("img");


                        // Only id, name and image are filled because the grid and the click
                        // handler use nothing else.
                        carModelList.add(new CarModel(id, name, image, "", ""
                                , null, null, 0));

                    }

                    listModelsAdapter = new ListModelsAdapter(
                            getContext(), carModelList);

                    // Replaces any earlier adapter, so a retry rebuilds the grid from the new
                    // reply.
                    gridView.setAdapter(listModelsAdapter);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Alph.setVisibility(View.GONE);
                            Gif.setVisibility(View.GONE);
                        }
                    });


                } else {

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Keeps the models in its own list and passes none to ArrayAdapter, so getCount is overridden
     * to report that list's size.
     */
    class ListModelsAdapter extends ArrayAdapter<CarModel> implements View.OnClickListener {

        List<CarModel> mCarModels;
        Context mContext;

        /**
         * These fields hold the views of whichever cell was bound or tapped last; getView and
         * onClick both overwrite them.
         */
        ImageView modelImage;
        TextView modelName;
        RelativeLayout modelLayerSub;
        LinearLayout modelLayer;

        public ListModelsAdapter(Context context, List<CarModel> carModelList) {

            super(context, R.layout.list_models);
            mCarModels = carModelList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCarModels.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Recycled cells reuse their old view, so every field below must be reset here.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_models, null, false);
                }
                // The scale-up animation replays on every bind, including when a recycled cell
                // scrolls back into view.
                Animation animScaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_fast);
                convertView.startAnimation(animScaleUp);

                modelImage = (ImageView) convertView.findViewById(R.id.model_image);
                modelName = (TextView) convertView.findViewById(R.id.model_name);
                modelLayer = (LinearLayout) convertView.findViewById(R.id.model_layer);
                modelLayerSub = (RelativeLayout) convertView.findViewById(R.id.model_layer_sub);

                // Each view is tagged with its position; onClick reads the tag of modelLayer, the
                // only view given the listener.
                modelLayerSub.setTag(position);
                modelLayer.setTag(position);
                modelImage.setTag(position);
                modelName.setTag(position);


                modelName.setTypeface(custom_font);
                // Removes the word خليجى (Gulf) from the shown title only; the name passed on click
                // keeps it.
                modelName.setText(mCarModels.get(position).getName().replace("خليجى", ""));
                modelLayer.setOnClickListener(this);
                // Clears the previous model's picture so a recycled cell shows none while Picasso
                // loads the new one.
                modelImage.setImageDrawable(null);

                // Spaces are removed from the image URL; the image is resized to a square of
                // phoneInch × 30 pixels, e.g. phoneInch 5 gives 150 × 150, and R.drawable.not is
                // shown if loading fails.
                Picasso.with(convertView.getContext())
                        .load(mCarModels.get(position).getImage().replace(" ", ""))
                        .resize(StaticData.phoneInch * 30, StaticData.phoneInch * 30)
                        .error(R.drawable.not)
                        .noFade()
                        .into(modelImage);

                modelImage.setBackgroundColor(getResources().getColor(R.color.white));
                gridView.setBackgroundColor(getResources().getColor(R.color.white));

            } catch (Exception e) {
            }
            // Any exception during binding is swallowed and the cell is returned as far as it got.
            return convertView;
        }

        @Override
        public void onClick(final View v) {
            // The network is checked at tap time; offline, the same dialog appears, and its retry
            // reloads the grid rather than opening the tapped model.
            if (isNetworkAvailable()) {

                // v is the modelLayer view, whose tag getView set to the cell position.
                Position = (int) v.getTag();

                // findViewById also matches v itself, so modelLayer is v; the other three views
                // must be inside model_layer in list_models.
                modelLayer = (LinearLayout) v.findViewById(R.id.model_layer);
                modelName = (TextView) v.findViewById(R.id.model_name);
                modelImage = (ImageView) v.findViewById(R.id.model_image);
                modelLayerSub = (RelativeLayout) v.findViewById(R.id.model_layer_sub);

                modelName.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelImage.setBackgroundColor(getResources().getColor(R.color.colorApp2));
                modelLayerSub.setBackgroundColor(getResources().getColor(R.color.colorApp2));

                // The highlight colour is turned back to white after 100 ms, giving a short flash
                // on tap; the tapped cell's views are looked up again, as getView reassigns the
                // fields.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.findViewById(R.id.model_layer_sub).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_name).setBackgroundColor(getResources().getColor(R.color.white));
                        v.findViewById(R.id.model_image).setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }, 100);

                Intent intent = new Intent(getActivity(), CarModelActivity.class);
                intent.putExtra("COME_FROM", "HOME");
                intent.putExtra("ID", mCarModels.get(Position).getId());
                intent.putExtra("NAME", mCarModels.get(Position).getName());
                // BrandType is a shared static field set to "2" before the detail screen starts.
                StaticData.BrandType = "2";
                startActivity(intent);

            } else {
                showAlert();
            }
        }
    }


    private void showAlert() {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

        dlgAlert.setMessage(getString(R.string.M_text_internet));
        dlgAlert.setTitle(getString(R.string.M_title_internet));
        dlgAlert.setPositiveButton(getString(R.string.M_go_internet),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // refresh checks the network again and shows another dialog if still
                        // offline.
                        refresh();
                    }
                });
        dlgAlert.setNegativeButton(getString(R.string.M_cancel_internet), null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();

    }

    /**
     * True only when an active network exists and reports it is connected; each result is logged
     * at verbose level.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            isAvailable = true;
        } else {
            Log.v("Network Testing", "Not Available");
        }

        return isAvailable;
    }

}
