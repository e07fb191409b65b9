/*
 * Registers a new user by posting name, email, password and an optional legacy username as JSON to
 * the RegisterUser endpoint. The reply gives the new user id, which counts as success when
 * positive, or an error text that is passed on as the error message. Both are read from the
 * responder once the request has completed.
 */
package com.zentetec.android.zentetec.client;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.util.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHandler extends BaseHandler {
    /**
     * Built once when the class loads, so later values of URL_API_BASE() do not change it.
     */
    private static final String REGISTRATION_URL = ZenteTecClient.URL_API_BASE()
            + "RegisterUser";
    private String mEmail;
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mLegacyUsername;
    private NetworkRequest.JsonNetworkResponder<RegistrationResponse> mResponder;

    public RegistrationHandler(String first, String last, String email, String password,
                               String username) {
        mEmail = email;
        mPassword = password;
        mFirstName = first;
        mLastName = last;
        mLegacyUsername = username;
        mResponder = new NetworkRequest.JsonNetworkResponder<>(RegistrationResponse.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        JSONObject json = null;
        try {
            json = buildJsonPostBody();
        } catch (JSONException ex) {
            // On a JSON failure json stays null, and the request is still built with a null body.
            Log.e("USAH", "unable to encode json body for registration", ex);
        }
        return new NetworkRequest.JsonRequest(REGISTRATION_URL, json, mResponder);
    }

    private JSONObject buildJsonPostBody() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("first", mFirstName);
        jsonBody.put("last", mLastName);
        jsonBody.put("email", mEmail);
        jsonBody.put("password", mPassword);
        // TextUtils.isEmpty covers both null and the empty string, so legacyUsername is sent only
        // when it has characters.
        if (!TextUtils.isEmpty(mLegacyUsername))
            jsonBody.put("legacyUsername", mLegacyUsername);
        return jsonBody;
    }

    public long getUserId() {
        return mResponder.getResponse().userId;
    }

    @Override
    public String getErrorMessage() {
        return mResponder.getResponse().error;
    }

    @Override
    public boolean wasSuccessful() {
        // A reply without user_id leaves the id at 0, which reads as failure.
        return getUserId() > 0;
    }

    public static class RegistrationResponse {
        @SerializedName("user_id") public long userId;
        @SerializedName("error") public String error;
    }
}
