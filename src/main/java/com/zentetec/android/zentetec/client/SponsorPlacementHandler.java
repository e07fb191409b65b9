/*
 * Fetches the sponsor placements from the v2 API base and replaces every local sponsor placement
 * row with them. The success flag is the reply's own, and the content operations read the parsed
 * list, so both belong after the request has completed.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class SponsorPlacementHandler extends BaseHandler {
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public SponsorPlacementHandler() {
        mResponder = new NetworkRequest.JsonNetworkResponder(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        return new NetworkRequest.JsonRequest(
                ZenteTecClient.URL_API_V2_BASE() + "api/sponsorPlacements", mResponder);
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(SponsorPlacement.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The unfiltered delete comes first so the inserts that follow refill the table. An empty
        // reply list leaves the table empty.
        ops.add(ContentProviderOperation.newDelete(SponsorPlacement.CONTENT_URI).build());
        for (SponsorPlacement placement : mResponder.getResponse().sponsorPlacements) {
            ops.add(ContentProviderOperation.newInsert(SponsorPlacement.CONTENT_URI)
                    .withValues(placement.toContentValues())
                    .build());
        }
        return  ops;
    }

    public static class Response {
        @SerializedName("success") public boolean success;
        /**
         * Starts empty, so a reply without this key yields only the delete.
         */
        @SerializedName("sponsorPlacements") public List<SponsorPlacement> sponsorPlacements =
                new ArrayList<>();
    }
}
