/*
 * Runs login through the Facebook SDK and returns the outcome to the game's JavaScript as one JSON
 * object. apply starts the login. loginCallback, given either error text or a result, fills in the
 * user id, access token, name and picture link, fetching the name over the network when no profile
 * is cached. calljs then passes the JSON to window.jsb_callbacks.onFacebookLogin on the GL thread.
 */
package com.ss.functions;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ss.MainActivity;

import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFunction {

    /**
     * The argument is not read. Only the public_profile read permission is requested, using the
     * MainActivity context.
     */
    public static void apply(String s) {
        LoginManager.getInstance().logInWithReadPermissions(MainActivity.getContext(), Collections.singletonList("public_profile"));
    }

    public static void loginCallback(String error, LoginResult result) throws JSONException {
        JSONObject json = new JSONObject();
        // A null result counts as failure and is sent as {"success":false,"err":error}, without
        // user fields.
        if (result == null) {
            json.put("success", false);
            json.put("err", error);
            calljs(json);
            return;
        }

        final String uuid = result.getAccessToken().getUserId();
        final String token = result.getAccessToken().getToken();

        json.put("success", true);
        json.put("uuid", uuid);
        json.put("token", token);

        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            // Log text meaning "has profile"; the cached profile supplies name and picture
            // directly.
            System.out.println("有profile");
            String name = profile.getName();
            // The picture link is requested at 400 by 400 pixels, the same size as in the fetched
            // case.
            String head = profile.getProfilePictureUri(400, 400).toString();
            json.put("name", name);
            json.put("head", head);
            calljs(json);
        } else {
            System.out.println("开始获取profile");
            // With no cached profile, a profile fetch is started. Separately, a Graph "me" request
            // supplies the name, and the picture link is built from the user id and token.
            Profile.fetchProfileForCurrentAccessToken();

            Utility.getGraphMeRequestWithCacheAsync(token, new Utility.GraphMeRequestWithCacheCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    String name = jsonObject.optString("name");
                    String head = ImageRequest.getProfilePictureUri(uuid, 400, 400, token).toString();
                    try {
                        json.put("name", name);
                        json.put("head", head);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    calljs(json);
                }

                @Override
                public void onFailure(FacebookException e) {
                    // The failure case keeps the uuid and token already in json but sets success
                    // to false, so the script receives both.
                    try {
                        json.put("success", false);
                        json.put("err", "fetch profile failed");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    calljs(json);
                }
            });
        }
    }

    /**
     * The JSON is serialized only when the runnable runs on the GL thread, after all fields have
     * been put.
     */
    private static void calljs(JSONObject json) {
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // escape for embedding in a single-quoted JS string literal
                String data = json.toString().replace("\\", "\\\\").replace("'", "\\'");
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.jsb_callbacks.onFacebookLogin('%s')", data));
            }
        });
    }
}
