/*
 * Downloads the activity data of one appearance and turns it into a batch that replaces that
 * appearance's rows in the ActivityData table. getNetworkRequest builds a JSON request whose
 * parsed body lands in the shared responder. wasSuccessful and getContentProviderOperations then
 * read that parsed Response.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivityDataHandler extends BaseHandler
{
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;
    private long mAppearanceId;

    public ActivityDataHandler(long appearanceId)
    {
        mAppearanceId = appearanceId;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest()
    {
        // For appearance 42 the path after the API base is "api/appearances/42/activityData".
        return
                new NetworkRequest.JsonRequest(
                        ZenteTecClient.URL_API_BASE() + "api/appearances/" + mAppearanceId + "/activityData",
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
        uris.add(ActivityData.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations()
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Deletes only this appearance's rows before the inserts, so the batch replaces them; an
        // empty list leaves the appearance with no rows at all.
        ops.add(ContentProviderOperation.newDelete(ActivityData.CONTENT_URI).withSelection("activity_data_appearance_id=?", new String[] {Long.toString(mAppearanceId)}).build());

        for (ActivityData activityData : mResponder.getResponse().activityData)
        {
            ops.add(ContentProviderOperation.newInsert(ActivityData.CONTENT_URI).withValues(activityData.toContentValues()).build());
        }

        return ops;
    }

    public static class Response
    {
        @SerializedName("success")
        public boolean success;

        /**
         * The initializer leaves an empty list when the JSON has no activityData key, so the
         * insert loop then runs zero times.
         */
        @SerializedName("activityData")
        public List<ActivityData> activityData = new ArrayList<>();
    }
}
