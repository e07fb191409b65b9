/*
 * Sends an edited Player to the server as a PUT with a JSON body and then updates the local player
 * row from the server's reply. The constructor prepares mResponder, getNetworkRequest builds the
 * request that fills it, and wasSuccessful and getContentProviderOperations read the parsed
 * Response afterwards. Because of this, the request must execute before either of those two
 * methods is called, which ZenteTecClient.executeHandler ensures.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePlayerHandler extends BaseHandler {

    private Player mPlayer;
    /**
     * Parses the reply into Response; success flag and returned player are read from here after
     * execution.
     */
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public UpdatePlayerHandler(Player player) {
        mPlayer = player;

        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // The player is serialized with Gson and re-parsed because JsonRequest needs a JSONObject;
        // on a parse failure the request carries an empty JSON object.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        JSONObject obj = new JSONObject();

        try {
            obj = new JSONObject(gson.toJson(mPlayer));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For playerId 7 the URL ends in "api/players/7", addressing the existing player to
        // overwrite.
        StringBuilder url = new StringBuilder();
        url.append(ZenteTecClient.URL_API_BASE());
        url.append("api/players/");
        url.append(mPlayer.playerId);

        NetworkRequest.JsonRequest request = new NetworkRequest.JsonRequest(url.toString(), obj, mResponder);
        request.setMethod("PUT");

        return request;
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Player.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // The update selects rows by the id that was sent and writes the player returned by the
        // server, keeping the local table in line with the server's version.
        operations.add(
            ContentProviderOperation
            .newUpdate(Player.CONTENT_URI)
            .withValues(mResponder.getResponse().player.toContentValues())
            .withSelection("player_id=?", new String[]{Long.toString(mPlayer.playerId)})
            .build()
        );

        return operations;
    }

    public static class Response {

        @SerializedName("success")
        public boolean success;

        @SerializedName("player")
        public Player player;
    }
}
