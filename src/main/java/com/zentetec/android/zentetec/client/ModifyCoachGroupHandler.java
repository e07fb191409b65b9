/*
 * Sends a coach group's coach id and name, plus its group id when it already has one, as JSON to
 * the ModifyCoachGroup endpoint, then mirrors the change into the local coach group table. The
 * reply carries the group id. A positive id counts as success, and for a new group it becomes the
 * local row's id. The id getter reads the Response held by the responder, so success checks and
 * content operations belong after the request has completed.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCoachGroupHandler extends BaseHandler {
    private CoachGroup mGroup;
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public ModifyCoachGroupHandler(CoachGroup group) {
        mGroup = group;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("coachId", mGroup.coachId);
            jsonBody.put("name", mGroup.name);
            // A group id of zero or less is left out of the body, so only a positive id identifies
            // an existing group to the endpoint.
            if (mGroup.groupId > 0)
                jsonBody.put("groupId", mGroup.groupId);
        } catch (JSONException ex) {
            // A JSON failure is only printed, and the request is still built with whatever fields
            // were added before it.
            ex.printStackTrace();
        }
        return new NetworkRequest.JsonRequest(ZenteTecClient.URL_API_BASE() + "ModifyCoachGroup",
                jsonBody, mResponder);
    }

    public long getGroupId() {
        return mResponder.getResponse().groupId;
    }

    @Override
    public boolean wasSuccessful() {
        // A reply without groupId leaves the long at its default 0, which reads as failure.
        return getGroupId() > 0;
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
        // new groups are inserted with the server-assigned id, existing ones are renamed
        if (mGroup.groupId == 0) {
            // The row stores the id the server returned, not mGroup.groupId, which is 0 on this
            // branch.
            ops.add(ContentProviderOperation.newInsert(CoachGroup.CONTENT_URI)
                    .withValue("coach_group_coach_id", mGroup.coachId)
                    .withValue("coach_group_id", getGroupId())
                    .withValue("coach_group_name", mGroup.name)
                    .build());
        } else {
            // Only the name is updated. The row is matched by the local group id, and the coach id
            // is left as it was.
            ops.add(ContentProviderOperation.newUpdate(CoachGroup.CONTENT_URI)
                    .withValue("coach_group_name", mGroup.name)
                    .withSelection("coach_group_id=?", new String[]{ Long.toString(mGroup.groupId) })
                    .build());
        }
        return ops;
    }

    public static class Response {
        @SerializedName("groupId") public long groupId;
    }
}
