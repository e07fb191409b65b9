/*
 * Serves as the entry point the app uses for server calls, with each operation wrapped in a
 * BaseHandler and run through executeHandler. executeHandler runs the request, asks the handler
 * whether it succeeded, and only then applies the handler's content-provider batch and change
 * notifications. CoachSession holds the stored credentials, coach id and push token. Login writes
 * them and registers the device, and logout unregisters before clearing the session and coach
 * content. Outcomes are returned as HockeyResult, whose Bundle can carry extra data such as a
 * created record.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.gcm.Installation;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.PracticeObjectQuery;
import com.zentetec.android.zentetec.repository.common.Repository;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public final class ZenteTecClient {

    public static final String TAG = "USAH";

    public static final String CUSTOMER_SUPPORT_EMAIL = "support@helpdesk.example";

    public static final String CUSTOMER_SUPPORT_SUBJECT = "Mobile Coach (Android) Customer Support";

    public static final String URL_FAQ = "https://portal.example/USAH/MobileCoachFAQs.htm";

    public static final String URL_RULEBOOK = "http://rulebook.example";

    private Context mContext;

    private ContentResolver mResolver;

    private Resources mResources;

    private CoachSession mSession;

    /**
     * Outcome of one client call; success stays false by default, so a freshly built instance
     * means "not done".
     */
    public static class HockeyResult {

        public boolean success;

        /**
         * True when the HTTP exchange completed, independent of whether the server accepted the
         * operation.
         */
        public boolean networkSuccess;

        public String errorMessage;

        /**
         * Extra payload for callers, e.g. the appearance returned by createAppearance under the
         * key "appearance".
         */
        public Bundle result;

        public HockeyResult() {
            this.result = new Bundle();
        }
    }

    public ZenteTecClient(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mResources = context.getResources();
        mSession = CoachSession.getInstance(context);
    }

    public static String URL_API_BASE() {
        return "https://portal.example/nsm-usah/";
    }

    public static String URL_API_V2_BASE() { return "https://portal.example/nsm-usah2/"; }

    public static String URL_CONTENT_BASE() {
        return "https://portal.example/USAH/";
    }

    /**
     * The %d placeholder is meant to be filled with a plan id through String.format.
     */
    public static String URL_PLAN_SHARE() {
        return URL_API_BASE() + "USAH/sharePlan.jsf?upid=%d";
    }

    public static String URL_FORGOT_PASSWORD() {
        return URL_API_BASE() + "USAH/RequestPasswordReset.jsf";
    }

    /**
     * A NetworkException sets both flags false and leaves errorMessage null. Local writes happen
     * only when success is true, and the batch is applied before notifying URIs so observers
     * re-query fresh data. Provider errors are logged and do not change success, so a result can
     * report success even when the local write failed.
     */
    private HockeyResult executeHandler(BaseHandler handler) {
        HockeyResult result = new HockeyResult();

        try {
            handler.getNetworkRequest().attemptExecuteRequest();

            result.networkSuccess = true;
            result.success = handler.wasSuccessful();
            result.errorMessage = handler.getErrorMessage();
        } catch (NetworkRequest.NetworkException e) {
            result.success = false;
            result.networkSuccess = false;
        }

        if(result.success) {
            try {
                ArrayList<ContentProviderOperation> operations = handler.getContentProviderOperations();
                if(operations != null) {
                    mResolver.applyBatch(ZenteTecProvider.AUTHORITY, operations);
                }

                ArrayList<Uri> notifyUris = handler.getChangeNotificationUris();
                if(notifyUris != null) {
                    for(Uri uri : notifyUris) {
                        mResolver.notifyChange(uri, null);
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to connect to content provider", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Unable to apply changes to content provider", e);
            }
        }

        return result;
    }


    public HockeyResult loginUser(String email, String password) {
        Log.v(TAG, "login user");

        // On success the credentials and the handler's user id are stored, then the saved push
        // token is registered; registerDevice returns at once when no token is saved, and its
        // result is not used here.
        LoginHandler handler = new LoginHandler(email, password);
        HockeyResult result = executeHandler(handler);

        if(result.success) {
            mSession.saveCredentials(email, password);
            mSession.saveCoachId(handler.getUserId());

            registerDevice(mSession.getGcmRegistrationToken());
        }

        return result;
    }


    public HockeyResult registerUser(String firstName, String lastName, String email, String password) {
        Log.v(TAG, "register user");

        String legacyUsername = mSession.getCoachLegacyUsername();
        // The stored legacy username is passed along with the new account details.
        RegistrationHandler handler = new RegistrationHandler(firstName, lastName, email, password, legacyUsername);
        HockeyResult result = executeHandler(handler);

        if(result.success) {
            // A successful registration returns the login result instead, so success means both
            // steps worked.
            result = loginUser(email, password);
        } else {
            // Set from the handler even when the request never completed, a case in which
            // executeHandler leaves errorMessage unset.
            result.errorMessage = handler.getErrorMessage();
        }

        return result;
    }

    public HockeyResult fetchContent() {
        HockeyResult result = null;

        // A stored coach id above 0 means a previous login; credentials are re-sent first so the
        // content fetch happens under a fresh login.
        boolean loggedIn = mSession.getCoachId() > 0;
        if(loggedIn) {
            result = loginUser(
                mSession.getCoachEmail(),
                mSession.getCoachPassword()
            );
        }

        // When logged out, result is still null here, and the !loggedIn check runs the fetch so
        // result is never null below; a failed re-login skips the fetch and its failed result is
        // returned.
        if(!loggedIn || result.success) {
            Log.v(TAG, "fetch content");

            long start = System.currentTimeMillis();
            result = executeHandler(new HockeyContentHandler(mResources.getString(R.string.whiteboard_section_library)));

            Log.v(TAG, "content fetch took " + (System.currentTimeMillis() - start) + "ms");
        }

        // Each later handler runs only if the previous step succeeded, and the returned result is
        // that of the last step attempted.
        if(result.success) {
            result = executeHandler(new ActivityItemHandler());
        }

        if(result.success) {
            result = executeHandler(new PracticeFocusHandler());
        }

        if(result.success) {
            result = executeHandler(new SponsorPlacementHandler());
        }

        return result;
    }

    public HockeyResult pinContent(Context context, String contentType, long contentId, boolean pinned) {
        HockeyResult result = new HockeyResult();
        ContentPinner pinner = new ContentPinner(context, contentType, contentId);

        // Only pinning can fail on the network; unpinning has no failure path here and is always
        // reported as success.
        if(pinned) {
            try {
                pinner.pin();

                result.networkSuccess = true;
                result.success = true;
            } catch (NetworkRequest.NetworkException e) {
                result.networkSuccess = false;
                result.success = false;
            }
        } else {
            pinner.unpin();

            result.networkSuccess = true;
            result.success = true;
        }

        return result;
    }

    public HockeyResult modifyCoachPracticeGroup(CoachGroup group) {
        return executeHandler(new ModifyCoachGroupHandler(group));
    }

    public HockeyResult deleteCoachPracticeGroup(CoachGroup group) {
        return executeHandler(new DeleteCoachGroupHandler(group));
    }

    public HockeyResult modifyCoachPractice(Practice practice) {
        // The practice's objects are loaded from the local store so the handler sends the practice
        // together with its objects.
        Repository repository = new Repository(mResolver);

        PracticeObjectQuery objectQuery = new PracticeObjectQuery(practice.practiceId);
        List<PracticeObject> objectList = objectQuery.run(repository);

        return executeHandler(new ModifyCoachPracticeHandler(practice, objectList));
    }

    public HockeyResult deleteCoachPractice(Practice practice) {
        return executeHandler(new DeleteCoachPracticeHandler(practice));
    }

    public HockeyResult uploadWhiteboard(WhiteboardUploadHandler whiteboardUploadHandler) {
        return executeHandler(whiteboardUploadHandler);
    }

    public HockeyResult uploadImage(ImageUploadHandler imageUploadHandler) {
        return executeHandler(imageUploadHandler);
    }

    public HockeyResult fetchPlayers() {
        return executeHandler(new PlayerHandler(mSession.getCoachId()));
    }

    public HockeyResult createPlayer(Player player) {
        return executeHandler(new CreatePlayerHandler(player));
    }

    public HockeyResult updatePlayer(Player player) {
        return executeHandler(new UpdatePlayerHandler(player));
    }

    public HockeyResult deletePlayer(Player player) {
        return executeHandler(new DeletePlayerHandler(player));
    }

    public HockeyResult fetchAppearances(long playerId) {
        return executeHandler(new AppearanceHandler(playerId));
    }

    public HockeyResult createAppearance(Appearance appearance) {
        CreateAppearanceHandler handler = new CreateAppearanceHandler(appearance);
        HockeyResult result = executeHandler(handler);

        // The returned appearance is added to the Bundle whatever the outcome, so callers should
        // check success before using it.
        result.result.putParcelable("appearance", Parcels.wrap(handler.getResponseAppearance()));

        return result;
    }

    public HockeyResult updateAppearance(Appearance appearance) {
        return executeHandler(new UpdateAppearanceHandler(appearance));
    }

    public HockeyResult deleteAppearance(Appearance appearance) {
        return executeHandler(new DeleteAppearanceHandler(appearance));
    }

    public HockeyResult createActivityData(ActivityData activityData) {
        CreateActivityDataHandler handler = new CreateActivityDataHandler(activityData);
        HockeyResult result = executeHandler(handler);

        result.result.putParcelable("activityData", Parcels.wrap(handler.getResponseActivityData()));

        return result;
    }

    public HockeyResult deleteActivityData(ActivityData activityData) {
        return executeHandler(new DeleteActivityDataHandler(activityData));
    }

    /**
     * A null token returns an empty result with success false. Otherwise the token is saved so
     * unregisterDevice can find it later, and userId is included only for a logged-in coach. The
     * handler passes a null responder and always reports success, so success here just mirrors
     * whether the network call completed.
     */
    public HockeyResult registerDevice(final String token) {
        if(token == null) {
            // nothing to do, device is not registered for push notifications
            return new HockeyResult();
        } else {
            mSession.saveGcmRegistrationToken(token);
        }

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("deviceId", getDeviceId());
            requestBody.put("token", token);
            requestBody.put("platform", "android");
            if (mSession.isLoggedIn()) {
                requestBody.put("userId", mSession.getCoachId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject json = requestBody;
        BaseHandler handler = new BaseHandler() {
            @Override
            public NetworkRequest getNetworkRequest() {
                return new NetworkRequest.JsonRequest(ZenteTecClient.URL_API_BASE() + "RegisterDevice", json, null);
            }

            @Override
            public boolean wasSuccessful() {
                return true;
            }
        };

        return executeHandler(handler);
    }

    private String getDeviceId() {
        return Installation.id(mContext);
    }

    /**
     * Mirrors registerDevice but reads the token from the session, so it does nothing if
     * registration never saved one.
     */
    public HockeyResult unregisterDevice() {
        String token = mSession.getGcmRegistrationToken();
        if(token == null) {
            // nothing to do, device is not registered for push notifications
            return new HockeyResult();
        }

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("deviceId", getDeviceId());
            requestBody.put("token", token);
            requestBody.put("platform", "android");
            if (mSession.isLoggedIn()) {
                requestBody.put("userId", mSession.getCoachId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject json = requestBody;
        BaseHandler handler = new BaseHandler() {
            @Override
            public NetworkRequest getNetworkRequest() {
                return new NetworkRequest.JsonRequest(ZenteTecClient.URL_API_BASE() + "UnregisterDevice", json, null);
            }

            @Override
            public boolean wasSuccessful() {
                return true;
            }
        };

        return executeHandler(handler);
    }

    public HockeyResult logoutUser() {
        // Unregistering runs before the session is cleared, so the token and coach id it reads are
        // still present; its result is returned even though local cleanup always follows.
        HockeyResult result = unregisterDevice();

        // clear coach credentials
        mSession.clear();

        // clear coach-related content
        mResolver.delete(PracticeObject.CONTENT_URI, null, null);
        // Only practices with coach_id above 0 are removed; rows with coach_id 0 remain after
        // logout.
        mResolver.delete(Practice.CONTENT_URI, "coach_id>?", new String[] {"0"});

        return result;
    }
}
