package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAppearanceHandler extends BaseHandler {
    private Appearance mAppearance;
    private JsonNetworkResponder<Response> mResponder;
    public DeleteAppearanceHandler(Appearance appearance) {
        mAppearance = appearance;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new GsonBuilder().create().toJson(mAppearance));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, appearanceId 42 targets the base URL followed by "api/appearances/42".
        // setMethod then switches the verb to DELETE.
        JsonRequest jsonRequest = new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/appearances/" + mAppearance.appearanceId, json, mResponder);
        jsonRequest.setMethod("DELETE");
        return jsonRequest;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Appearance.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The first operation removes the appearance by appearance_id. The second removes its
        // activity data through activity_data_appearance_id. Both bind the same id as a string.
        ops.add(ContentProviderOperation.newDelete(Appearance.CONTENT_URI)
                .withSelection("appearance_id=?", new String[] { Long.toString(mAppearance.appearanceId) })
                .build());
        ops.add(ContentProviderOperation.newDelete(ActivityData.CONTENT_URI)
                .withSelection("activity_data_appearance_id=?", new String[] { Long.toString(mAppearance.appearanceId) })
                .build());
        return ops;
    }
    
    /**
     * success is mapped from the reply but is not read anywhere in this class.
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
