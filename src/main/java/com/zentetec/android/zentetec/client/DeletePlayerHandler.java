package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePlayerHandler extends BaseHandler {
    private Player mPlayer;
    private JsonNetworkResponder<Response> mResponder;
    public DeletePlayerHandler(Player player) {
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
        // For example, playerId 7 targets the base URL followed by "api/players/7". setMethod then
        // makes the request a DELETE.
        JsonRequest jsonRequest = new JsonRequest(ZenteTecClient.URL_API_BASE() + "api/players/" + mPlayer.playerId, json, mResponder);
        jsonRequest.setMethod("DELETE");
        return jsonRequest;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        // The player and appearance URIs are notified; ActivityData.CONTENT_URI is not added to
        // this list.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Player.CONTENT_URI);
        uris.add(Appearance.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // All three deletes bind the same player id. Each uses its own table's column: player_id,
        // appearance_player_id and activity_data_player_id.
        ops.add(ContentProviderOperation.newDelete(Player.CONTENT_URI)
                .withSelection("player_id=?", new String[] { Long.toString(mPlayer.playerId) })
                .build());
        ops.add(ContentProviderOperation.newDelete(Appearance.CONTENT_URI)
                .withSelection("appearance_player_id=?", new String[] { Long.toString(mPlayer.playerId) })
                .build());
        ops.add(ContentProviderOperation.newDelete(ActivityData.CONTENT_URI)
                .withSelection("activity_data_player_id=?", new String[] { Long.toString(mPlayer.playerId) })
                .build());
        return ops;
    }
    
    /**
     * success is parsed from the reply but is not read by wasSuccessful.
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
