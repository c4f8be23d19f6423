// Stand-in for the Facebook SDK's profile of the signed-in account: there is none until it is
// fetched for the current access token.
package com.facebook;

import android.net.Uri;

import com.facebook.internal.ImageRequest;
import com.facebook.internal.Utility;

import org.json.JSONObject;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** Asks the Graph for the current account; the profile is set when it answers. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }
        Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject me) {
                setCurrentProfile(new Profile(me.optString("id"), me.optString("name")));
            }

            @Override
            public void onFailure(FacebookException error) {
            }
        });
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return ImageRequest.getProfilePictureUri(id, width, height, accessToken == null ? "" : accessToken.getToken());
    }
}
