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

public class DeleteActivityDataHandler extends BaseHandler {
    private ActivityData mActivityData;
    private JsonNetworkResponder<Response> mResponder;
    public DeleteActivityDataHandler(ActivityData activityData) {
        mActivityData = activityData;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new GsonBuilder().create().toJson(mActivityData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest jsonRequest = new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/activityData/" + mActivityData.activityDataId, json, mResponder);
        // Without this call the request would go out with JsonRequest's own method to the same
        // URL.
        jsonRequest.setMethod("DELETE");
        return jsonRequest;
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
        // The row is matched on activity_data_id, with the id bound as a string argument. For
        // example, id 15 binds "15" to the placeholder.
        ops.add(ContentProviderOperation.newDelete(ActivityData.CONTENT_URI)
                .withSelection("activity_data_id=?", new String[] { Long.toString(mActivityData.activityDataId) })
                .build());
        return ops;
    }
    
    /**
     * The success field is parsed here but is never consulted by wasSuccessful below.
     */
    public static class Response {
        @SerializedName("success")
        public boolean success;
    }

    @Override
    public boolean wasSuccessful() {
        return true;
    }

}
