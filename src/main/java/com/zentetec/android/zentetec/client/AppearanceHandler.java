/*
 * Fetches one player's appearances together with their nested activity data. It turns them into a
 * batch that replaces both the player's appearances and the activity data of each returned
 * appearance. The parsed JSON is held by the responder, and the success flag and the operations
 * are read from it. Change notifications cover both tables, since the batch writes to both.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class AppearanceHandler extends BaseHandler
{
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;
    private long mPlayerId;

    public AppearanceHandler(long playerId)
    {
        mPlayerId = playerId;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest()
    {
        return
                new NetworkRequest.JsonRequest(
                        ZenteTecClient.URL_API_BASE() + "api/players/" + mPlayerId + "/appearances",
                        mResponder);
    }

    @Override
    public boolean wasSuccessful()
    {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris()
    {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Appearance.CONTENT_URI);
        uris.add(ActivityData.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations()
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Removes every stored appearance of this player so the inserts below replace them.
        ops.add(ContentProviderOperation.newDelete(Appearance.CONTENT_URI).withSelection("appearance_player_id=?", new String[] {Long.toString(mPlayerId)}).build());

        for (Appearance appearance : mResponder.getResponse().appearances)
        {
            ops.add(ContentProviderOperation.newInsert(Appearance.CONTENT_URI).withValues(appearance.toContentValues()).build());

            // Must come before the nested inserts, so it clears this appearance's old rows without
            // removing the new ones; activity data is cleared only for appearances present in the
            // response.
            ops.add(ContentProviderOperation.newDelete(ActivityData.CONTENT_URI).withSelection("activity_data_appearance_id=?", new String[] {Long.toString(appearance.appearanceId)}).build());

            for (ActivityData activityData : appearance.activityData)
            {
                // Copies the parent's player id and date into each child, so every stored row
                // carries them whatever the nested JSON held.
                activityData.playerId = appearance.playerId;
                activityData.appearanceDateString = appearance.appearanceDateString;

                ops.add(ContentProviderOperation.newInsert(ActivityData.CONTENT_URI).withValues(activityData.toContentValues()).build());
            }
        }

        return ops;
    }

    public static class Response
    {
        @SerializedName("success")
        public boolean success;

        @SerializedName("appearances")
        public List<Appearance> appearances = new ArrayList<>();
    }
}
