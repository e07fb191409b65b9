/*
 * Sends an edited Appearance to the server as a PUT with a JSON body, then writes the server's
 * copy of that appearance into the local content provider. getNetworkRequest builds the request
 * around mResponder, which parses the reply into Response. wasSuccessful and
 * getContentProviderOperations both read that parsed reply, so they are meaningful only after the
 * request has run. ZenteTecClient.executeHandler keeps that order and asks for the provider
 * operations only after wasSuccessful returns true.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppearanceHandler extends BaseHandler {

    private Appearance mAppearance;
    /**
     * Holds the parsed server reply once the request has executed; the later overrides all read
     * from it.
     */
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public UpdateAppearanceHandler(Appearance appearance) {
        mAppearance = appearance;

        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // Gson turns the appearance into a JSON string using its fields and @SerializedName names,
        // and JsonRequest takes a JSONObject, so the string is parsed again; if that parse fails,
        // the empty object above is sent instead.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        JSONObject obj = new JSONObject();

        try {
            obj = new JSONObject(gson.toJson(mAppearance));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For appearanceId 42 the path becomes "<base>api/appearances/42", so the id picks the
        // record to replace.
        StringBuilder url = new StringBuilder();
        url.append(ZenteTecClient.URL_API_BASE());
        url.append("api/appearances/");
        url.append(mAppearance.appearanceId);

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
        uris.add(Appearance.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Rows are matched on the id that was sent, but the values come from the server's reply,
        // so the local row ends up holding what the server stored.
        operations.add(
            ContentProviderOperation
            .newUpdate(Appearance.CONTENT_URI)
            .withValues(mResponder.getResponse().appearance.toContentValues())
            .withSelection("appearance_id=?", new String[]{Long.toString(mAppearance.appearanceId)})
            .build()
        );

        return operations;
    }

    public static class Response {

        @SerializedName("success")
        public boolean success;

        @SerializedName("appearance")
        public Appearance appearance;
    }
}
