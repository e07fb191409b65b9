package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppearanceHandler extends BaseHandler {
    private Appearance mAppearance;
    private JsonNetworkResponder<Response> mResponder;
    public CreateAppearanceHandler(Appearance appearance) {
        mAppearance = appearance;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            // When the Gson output cannot be parsed, the exception is only printed and the empty
            // JSONObject above is sent.
            json = new JSONObject(new GsonBuilder().create().toJson(mAppearance));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, playerId 7 posts to the base URL followed by "api/players/7/appearances".
        return new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/players/" + mAppearance.playerId + "/appearances", json, mResponder);
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }
    
    public Appearance getResponseAppearance() {
        return mResponder.getResponse().appearance;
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
        // The inserted values come from the reply's appearance, not from mAppearance, so the row
        // holds whatever the server returned. A reply with no appearance makes this throw.
        ops.add(ContentProviderOperation.newInsert(Appearance.CONTENT_URI)
                .withValues(mResponder.getResponse().appearance.toContentValues())
                .build());
        return ops;
    }

    
    public static class Response {
        @SerializedName("success")
        public boolean success;
        @SerializedName("appearance")
        public Appearance appearance;
    }

}
