// Stand-in for the Facebook SDK's LoginButton: a click calls the listener set with
// setOnClickListener, then signs in and calls the registered callback's onSuccess.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private OnClickListener userListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userListener != null) {
                    userListener.onClick(v);
                }
                LoginResult result = LoginManager.getInstance().logIn();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        userListener = l;
    }

    /**
     * This does nothing here; the SDK's button asks for these permissions at sign-in.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The callback manager is ignored here; in the SDK, results reach the callback only through
     * it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
