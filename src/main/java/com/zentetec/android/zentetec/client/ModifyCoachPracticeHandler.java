/*
 * Uploads a practice plan (its title, coach, group and ordered list of items) as JSON to the
 * ModifyPracticePlan endpoint, then records the plan itself in the local practice table. The reply
 * supplies a plan id and a share URL. A positive plan id counts as success, and a new plan's local
 * row takes both values. The getters read the Response held by the responder, so they belong after
 * the request has completed. The content operations write only the practice row; the items go to
 * the server alone.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCoachPracticeHandler extends BaseHandler {
    private Practice mPractice;
    private List<PracticeObject> mPracticeObjects;
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public ModifyCoachPracticeHandler(Practice practice, List<PracticeObject> practiceObjects) {
        mPractice = practice;
        mPracticeObjects = practiceObjects;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("coachId", mPractice.coachId);
            // The practice's category id is sent under the key groupId.
            jsonBody.put("groupId", mPractice.categoryId);
            jsonBody.put("title", mPractice.title);
            // A practice id of zero or less is left out, so the body then carries no planId.
            if (mPractice.practiceId > 0)
                jsonBody.put("planId", mPractice.practiceId);
            JSONArray planItems = new JSONArray();
            for (int index = 0; index < mPracticeObjects.size(); index++) {
                PracticeObject practiceObject = mPracticeObjects.get(index);
                // Entries without a media object are skipped, but the index still advances, so seq
                // keeps each item's position in the full list. For entries text, empty, video, the
                // body holds seq 0 and 2.
                if (practiceObject.mediaObject != null) {
                    JSONObject item = new JSONObject();
                    item.put("seq", index);
                    if (practiceObject.mediaObject.getObjectId() > 0)
                        item.put("itemId", practiceObject.mediaObject.getObjectId());
                    // The type is chosen by the media object's class in this order, and an object
                    // of none of these classes is sent with no itemType.
                    if (practiceObject.mediaObject instanceof Skill)
                        item.put("itemType", "drill");
                    else if (practiceObject.mediaObject instanceof Video)
                        item.put("itemType", "video");
                    else if (practiceObject.mediaObject instanceof Whiteboard)
                        item.put("itemType", "whiteboard");
                    else if (practiceObject.mediaObject instanceof TextObject) {
                        // Text items carry their own content: title and locationId always, desc
                        // only when the description is not null.
                        item.put("itemType", "text");
                        TextObject textObject = (TextObject) practiceObject.mediaObject;
                        item.put("title", textObject.title);
                        if (textObject.description != null)
                            item.put("desc", textObject.description);
                        item.put("locationId", textObject.locationId);
                    } else if (practiceObject.mediaObject instanceof ImageObject)
                        item.put("itemType", "image");
                    planItems.put(item);
                }
            }
            jsonBody.put("items", planItems);
        } catch (JSONException ex) {
            // A JSON failure is only printed, and the request goes out with the fields added
            // before it.
            ex.printStackTrace();
        }
        return new NetworkRequest.JsonRequest(ZenteTecClient.URL_API_BASE() + "ModifyPracticePlan",
                jsonBody, mResponder);
    }

    public long getPlanId() {
        return mResponder.getResponse().planId;
    }

    public String getShareUrl() {
        return mResponder.getResponse().shareUrl;
    }

    @Override
    public boolean wasSuccessful() {
        // A reply without planId leaves the long at 0, which reads as failure.
        return getPlanId() > 0;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Practice.CONTENT_URI);
        uris.add(Practice.CONTENT_JOIN_USER_URI);
        uris.add(PracticeObject.CONTENT_URI);
        uris.add(PracticeObject.CONTENT_JOIN_TYPES_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (mPractice.practiceId == 0) {
            // A new plan is stored under the server's plan id and share URL, with the category
            // name taken from the local practice.
            ops.add(ContentProviderOperation.newInsert(Practice.CONTENT_URI)
                    .withValue("practice_id", getPlanId())
                    .withValue("share_url", getShareUrl())
                    .withValue("coach_id", mPractice.coachId)
                    .withValue("category_id", mPractice.categoryId)
                    .withValue("category_name", mPractice.category)
                    .withValue("practice_title", mPractice.title)
                    .build());
        } else {
            // For an existing plan only the title is updated, matched by the local practice id.
            ops.add(ContentProviderOperation.newUpdate(Practice.CONTENT_URI)
                    .withValue("practice_title", mPractice.title)
                    .withSelection("practice_id=?", new String[]{ Long.toString(mPractice.practiceId) })
                    .build());
        }
        return ops;
    }

    public static class Response {
        @SerializedName("planId") public long planId;
        @SerializedName("shareUrl") public String shareUrl;
    }
}
