package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCoachGroupHandler extends BaseHandler {
    private CoachGroup mGroup;
    private JsonNetworkResponder<Response> mResponder;
    public DeleteCoachGroupHandler(CoachGroup group) {
        mGroup = group;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            // The body carries only these two keys. If a put throws, the body sent holds just the
            // keys added before it.
            json.put("coachId", mGroup.coachId);
            json.put("groupId", mGroup.groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonRequest(ZenteTecClient.URL_API_BASE() + "DeleteCoachGroup", json, mResponder);
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(CoachGroup.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The local row is matched on coach_group_id against mGroup.groupId.
        ops.add(ContentProviderOperation.newDelete(CoachGroup.CONTENT_URI)
                .withSelection("coach_group_id=?", new String[] { Long.toString(mGroup.groupId) })
                .build());
        return ops;
    }
    
    /**
     * With no fields, nothing from the reply is mapped or available to read.
     */
    public static class Response {
    }

    @Override
    public boolean wasSuccessful() {
        return true;
    }

}
