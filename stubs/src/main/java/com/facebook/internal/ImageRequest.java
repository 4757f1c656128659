// Stand-in for the Facebook SDK's internal ImageRequest: builds the public profile picture address;
// only the members the app calls.
package com.facebook.internal;

import android.net.Uri;

public class ImageRequest {

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
    }
}
