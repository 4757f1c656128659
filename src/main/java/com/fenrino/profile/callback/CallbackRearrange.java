/*
 * Declares a single callback that passes a list of JSON objects to its implementer.
 */
package com.fenrino.profile.callback;

import java.util.List;

import org.json.JSONObject;

public interface CallbackRearrange {
    public void getImageList(List<JSONObject> mImageList);
}
