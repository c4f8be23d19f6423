// Stand-in for the Facebook SDK's Graph "me" request: it answers later on the main looper with the
// id and name of the signed-in account of the token, and fails for any other token.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Utility {
    /** token to {"id", "name"} of the account that signed in with it. */
    static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();

    public interface GraphMeRequestWithCacheCallback {

        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }

    public static void getGraphMeRequestWithCacheAsync(String accessToken, GraphMeRequestWithCacheCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && current.getToken().equals(accessToken)) {
                callback.onSuccess(accounts.get(accessToken));
            } else {
                callback.onFailure(new FacebookException("Invalid OAuth access token."));
            }
        });
    }
}
