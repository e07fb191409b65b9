package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePlayerHandler extends BaseHandler {
    private Player mPlayer;
    private JsonNetworkResponder<Response> mResponder;
    public CreatePlayerHandler(Player player) {
        mPlayer = player;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new GsonBuilder().create().toJson(mPlayer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, coachId 3 posts to the base URL followed by "api/coaches/3/players". If
        // serialization failed above, an empty body is sent.
        return new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/coaches/" + mPlayer.coachId + "/players", json, mResponder);
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Player.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The row is built from the reply's player rather than the one sent. The reply must
        // include "player", or this dereference throws.
        ops.add(ContentProviderOperation.newInsert(Player.CONTENT_URI)
                .withValues(mResponder.getResponse().player.toContentValues())
                .build());
        return ops;
    }
    
    /**
     * This is the reply shape the responder maps into, keyed by the JSON names in the annotations.
     */
    public static class Response {
        @SerializedName("success")
        public boolean success;
        @SerializedName("player")
        public Player player;
    }

}
