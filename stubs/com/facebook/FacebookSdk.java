// Stand-in for the Facebook SDK's FacebookSdk: the sign-in stand-in needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
