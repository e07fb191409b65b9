/*
 * Fetches a coach's players from the players endpoint and replaces that coach's local player rows
 * with them. The success flag comes straight from the reply, and the content operations read the
 * parsed player list, so both belong after the request has completed.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class PlayerHandler extends BaseHandler {
    private long mCoachId;
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public PlayerHandler(long coachId) {
        mCoachId = coachId;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // For coach 42 the URL ends in api/coaches/42/players.
        return new NetworkRequest.JsonRequest(
                ZenteTecClient.URL_API_BASE() + "api/coaches/" + mCoachId + "/players",
                mResponder);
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
        // replace all of this coach's players with the fetched ones
        ops.add(ContentProviderOperation.newDelete(Player.CONTENT_URI)
                .withSelection("player_coach_id=?", new String[]{ Long.toString(mCoachId) })
                .build());
        // The delete comes first in the list, so the rows inserted here are not removed by it. An
        // empty list leaves the coach with no players.
        for (Player player : mResponder.getResponse().players) {
            ops.add(ContentProviderOperation.newInsert(Player.CONTENT_URI)
                    .withValues(player.toContentValues())
                    .build());
        }
        return ops;
    }

    public static class Response {
        @SerializedName("success") public boolean success;
        /**
         * Starts empty, so a reply without players yields only the delete.
         */
        @SerializedName("players") public List<Player> players = new ArrayList<>();
    }
}
