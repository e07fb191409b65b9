/*
 * Fetches the full list of activity tracker items and replaces the whole ActivityItem table with
 * it. The request feeds the responder, and the success flag and the insert operations are both
 * read from the Response that it parsed.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ActivityItem;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemHandler extends BaseHandler
{
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public ActivityItemHandler()
    {
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest()
    {
        return new NetworkRequest.JsonRequest(
                        ZenteTecClient.URL_API_BASE() + "api/activityTracker/items",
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
        uris.add(ActivityItem.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations()
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Has no selection, so every existing item is deleted; with the inserts that follow, the
        // table mirrors the server list exactly, and an empty list empties it.
        ops.add(ContentProviderOperation.newDelete(ActivityItem.CONTENT_URI).build());

        for (ActivityItem activityItem : mResponder.getResponse().items)
        {
            ops.add(ContentProviderOperation.newInsert(ActivityItem.CONTENT_URI).withValues(activityItem.toContentValues()).build());
        }

        return ops;
    }

    public static class Response
    {
        @SerializedName("success")
        public boolean success;

        /**
         * The JSON key is activityItems, while the field is named items.
         */
        @SerializedName("activityItems")
        public List<ActivityItem> items = new ArrayList<>();
    }
}
