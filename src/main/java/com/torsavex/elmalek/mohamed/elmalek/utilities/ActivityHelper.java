/*
 * Checks whether the device has a connected active network, logging the answer, and lists the tags
 * that label web requests so one receiver can tell their results apart.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ActivityHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no default network exists, so the null test must
        // run first; a network that exists but is not yet connected also yields false.
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("Network Testing", "Available");
            return true;
        } else {
            Log.v("Network Testing", "Not Available");
            return false;
        }
    }

    public enum Tags {
        ApiMain,
        ApiMainAdds,
        Models,
        FullView,
        AddFavorite,
        AddSeen,
        CarPrice,
        Notification,
        Difference,
        Installment1,
        Installment2,
        Installment3,
        Installment4,
        Login,
        Register,
        Search,
        Profile,
        StartCompare
    }
}
