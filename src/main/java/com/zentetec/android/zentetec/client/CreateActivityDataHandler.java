/*
 * Posts a new activity-data record to the server and stores the server's returned copy in the
 * local content provider. getNetworkRequest sends the held ActivityData as JSON through a
 * JsonRequest that is given the responder built in the constructor. wasSuccessful,
 * getContentProviderOperations and getResponseActivityData all read that responder's parsed
 * Response, so they only make sense once the request has completed.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateActivityDataHandler extends BaseHandler {
    private ActivityData mActivityData;
    private JsonNetworkResponder<Response> mResponder;
    public CreateActivityDataHandler(ActivityData activityData) {
        mActivityData = activityData;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            // Gson's output string is parsed again into a JSONObject because JsonRequest takes
            // one. If that parse throws, the exception is only printed and the empty object
            // created above is sent.
            json = new JSONObject(new GsonBuilder().create().toJson(mActivityData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path nests under the appearance: for example, appearanceId 42 posts to the base URL
        // followed by "api/appearances/42/activityData".
        return new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/appearances/" + mActivityData.appearanceId + "/activityData", json, mResponder);
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(ActivityData.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ActivityData activityData = mResponder.getResponse().activityData;
        // The stored row is the reply's record with three values taken from the object that was
        // sent: player id, appearance date string and properties JSON. Those three replace
        // whatever the reply held for them. The reply must carry activityData, or this line
        // throws.
        activityData.playerId = mActivityData.playerId;
        activityData.appearanceDateString = mActivityData.appearanceDateString;
        activityData.setPropertiesJsonString(mActivityData.getPropertiesJsonString());
        ops.add(ContentProviderOperation.newInsert(ActivityData.CONTENT_URI)
                .withValues(activityData.toContentValues())
                .build());
        return ops;
    }
    
    public static class Response {
        @SerializedName("success")
        public boolean success;
        @SerializedName("activityData")
        public ActivityData activityData;
    }
    
    /**
     * Returns the activity data parsed from the reply, not the object that was sent.
     */
    public ActivityData getResponseActivityData() {
        return mResponder.getResponse().activityData;
    }
}
