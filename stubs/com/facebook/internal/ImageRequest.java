// Stand-in for the Facebook SDK's profile picture address: the Graph picture URL of its arguments.
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {

    public static Uri getProfilePictureUri(String userId, int width, int height, String accessToken) {
        Uri.Builder builder = Uri.parse("https://graph.facebook.com").buildUpon()
                .appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height));
        if (accessToken != null && accessToken.length() > 0) {
            builder.appendQueryParameter("access_token", accessToken);
        }
        return builder.build();
    }
}
