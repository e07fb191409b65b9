package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonNetworkResponder;
import com.zentetec.android.zentetec.util.NetworkRequest.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCoachPracticeHandler extends BaseHandler {
    private Practice mPractice;
    private JsonNetworkResponder<Response> mResponder;
    public DeleteCoachPracticeHandler(Practice practice) {
        mPractice = practice;
        mResponder = new JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("coachId", mPractice.coachId);
            // The practice's id is sent under the key "planId", not "practiceId".
            json.put("planId", mPractice.practiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonRequest(ZenteTecClient.URL_API_BASE() + "DeletePracticePlan", json, mResponder);
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Practice.CONTENT_URI);
        // Both the plain practice URI and the join-with-user URI are notified, so observers of
        // either query see the removal.
        uris.add(Practice.CONTENT_JOIN_USER_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The practice row goes by practice_id and its objects by practice_object_practice_id.
        // Both use the same practiceId bound as a string.
        ops.add(ContentProviderOperation.newDelete(Practice.CONTENT_URI)
                .withSelection("practice_id=?", new String[] { Long.toString(mPractice.practiceId) })
                .build());
        ops.add(ContentProviderOperation.newDelete(PracticeObject.CONTENT_URI)
                .withSelection("practice_object_practice_id=?", new String[] { Long.toString(mPractice.practiceId) })
                .build());
        return ops;
    }
    
    public static class Response {
    }

    @Override
    public boolean wasSuccessful() {
        return true;
    }

}
