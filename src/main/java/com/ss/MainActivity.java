/*
 * Hooks Facebook login into the Cocos activity. A login callback registered in onCreate turns each
 * outcome into one LoginFunction.loginCallback(error, result) call. onActivityResult hands
 * returning activity results to the Facebook callback manager, which is what lets that callback
 * fire. On success the error is null and the LoginResult is passed; on cancel the error is
 * "cancel"; on failure it is the exception message, and the session is logged out.
 */
package com.ss;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ss.common.base.util.LogUtil;
import com.ss.functions.LoginFunction;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;

public class MainActivity extends AppActivity {

    /**
     * Created once per activity instance; the same manager has to be used both for registering the
     * callback and for forwarding activity results, or the callback never receives them.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before super.onCreate, so the callback is in place before the base activity's
        // own setup runs.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("id:" + loginResult.getAccessToken().getUserId());
                        System.out.println("appid:" + loginResult.getAccessToken().getApplicationId());

                        try {
                            // A null first argument is what marks success for LoginFunction.
                            LoginFunction.loginCallback(null, loginResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            LoginFunction.loginCallback("cancel", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.e("MainActivity:onError" + e.getMessage());
                        try {
                            LoginFunction.loginCallback(e.getMessage(), null);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        // Logging out after an error drops any partial session, so the next login
                        // attempt starts fresh.
                        LoginManager.getInstance().logOut();
                    }
                });


        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK sees every result first; super is still called for all of them, so
        // AppActivity's own result handling keeps working.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
