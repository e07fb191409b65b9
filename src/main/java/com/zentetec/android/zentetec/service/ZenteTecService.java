/*
 * Runs each task intent that ServiceManager starts for a ServiceTask naming this class.
 * CallbackService.onHandleIntent first copies the intent extras into the shared callback bundle
 * and sends RUNNING, then calls onHandleCallbackIntent, and finally sends SUCCESS or FAILURE with
 * that same bundle, chosen by the flag that setSuccessful and setFailure leave behind. Here
 * processRequest picks the client call from the intent action and its extras, and
 * onHandleCallbackIntent turns the returned flags into that flag plus bundle entries. Any
 * exception thrown by the client is caught by the base class and reported as a failure with the
 * unknown error code.
 */
package com.zentetec.android.zentetec.service;

import android.content.Intent;
import android.os.Bundle;

import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.util.NetworkRequest;

import org.parceler.Parcels;

/**
 * Maps each action constant to one ZenteTecClient call and turns the HockeyResult into the
 * success or failure reply. As with any IntentService, requests run one at a time on its worker
 * thread.
 */
public class ZenteTecService extends CallbackService {

    // Constants
    private static final String TAG = "USAH Service";
    
    // Base attribute action constants
    public static final String ACTION_LOGIN_COACH = "login_coach";
    /**
     * The action strings are matched with equals in processRequest, and ServiceTask.equals also
     * compares the action. Two tasks with the same action, categories, token, service class and
     * equal extras are therefore treated as one task by ServiceManager unless duplicates are
     * allowed.
     */
    public static final String ACTION_REGISTER_COACH = "register_coach";
    public static final String ACTION_FETCH_CONTENT = "fetch_content";
    public static final String ACTION_PIN_CONTENT = "pin_content";
    public static final String ACTION_UNPIN_CONTENT = "unpin_content";
    
    // Coach group content action constants
    public static final String ACTION_MODIFY_COACH_GROUP = "modify_coach_group";
    public static final String ACTION_MODIFY_COACH_PRACTICE = "modify_coach_practice";
    public static final String ACTION_DELETE_COACH_GROUP = "delete_coach_group";
    public static final String ACTION_DELETE_COACH_PRACTICE = "delete_coach_practice";
    
    // Player action constants
    public static final String ACTION_FETCH_PLAYERS = "fetch_players";
    public static final String ACTION_CREATE_PLAYER = "create_player";
    public static final String ACTION_UPDATE_PLAYER = "update_player";
    public static final String ACTION_DELETE_PLAYER = "delete_player";

    // Appearance action constants
    public static final String ACTION_FETCH_APPEARANCES = "fetch_appearances";
    public static final String ACTION_CREATE_APPEARANCE = "create_appearance";
    public static final String ACTION_UPDATE_APPEARANCE = "update_appearance";
    public static final String ACTION_DELETE_APPEARANCE = "delete_appearance";
    
    // Activity data action constants
    public static final String ACTION_CREATE_ACTIVITY_DATA = "create_activity_data";
    public static final String ACTION_DELETE_ACTIVITY_DATA = "delete_activity_data";
    
    // Extra keys for ZenteTecService
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_PIN_CONTENT_TYPE = "pin_content_type";
    public static final String EXTRA_PIN_CONTENT_ID = "pin_content_id";
    public static final String EXTRA_COACH_GROUP = "coach_group";
    public static final String EXTRA_PLAYER_ID = "player_id";
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_PRACTICE = "practice";
    public static final String EXTRA_APPEARANCE = "appearance";
    public static final String EXTRA_ACTIVITY_DATA = "activity_data";
    
    // Fields
    private ZenteTecClient mClient;
    
    /**
     * Constructor
     */
    public ZenteTecService() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super(TAG);
    }
    
    /**
     * Creates the service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The client needs a Context, so it is built here rather than in the constructor. onCreate
        // runs before any intent is handled on this instance, so mClient is set before
        // processRequest uses it.
        this.mClient = new ZenteTecClient(this);
    }
    
    /**
     * Defines child-class intent handling
     */
    @Override
    public void onHandleCallbackIntent(Intent intent) {
        
        // A null action matches no branch below and falls through to the default result.
        String action = intent.getAction();
        // Tasks launched through ServiceManager always carry the task id and receiver extras, so
        // extras is non-null on that path.
        Bundle extras = intent.getExtras();
        
        // Perform the base calls
        ZenteTecClient.HockeyResult result = this.processRequest(action, extras);

        // Success is checked first; networkSuccess is only consulted when the call failed, so a
        // successful result never counts as a network error.
        if (result.success) {
            
            // Mark the call as successful and send relevant extras
            setSuccessful();
            // putAll merges the client's entries into the reply, overwriting any request extra or
            // sm_ key that has the same name. An empty result is skipped and leaves the bundle as
            // the request extras.
            if (!result.result.isEmpty()) {
                getCallbackBundle().putAll(result.result);
            }
            
        } else if (!result.networkSuccess){
            
            // Mark the call as a network failure
            setFailure(ServiceManager.ERROR_CODE_NO_CONNECTION,
                new NetworkRequest.NetworkException("Unable to connect to network"));
        } else {
            
            // Mark the call as failure and send relevant extras
            getCallbackBundle().putString(ServiceManager.EXTRA_MESSAGE, result.errorMessage);
            // The server's message is stored before setFailure, which adds the error code and the
            // exception to the same bundle. The base class then sends that bundle with
            // STATUS_FAILURE once this method returns.
            setFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR,
                new Exception("Service failure: " + result.errorMessage));
        }
    }
    
    /**
     * Performs service requests
     * @param action Action to perform
     * @param extras All extras for the call
     * @return Result of the call
     */
    private ZenteTecClient.HockeyResult processRequest(String action, Bundle extras) {
        
        // Constant.equals(action) is used so that a null action gives false instead of throwing.
        // The branches are tested in order and the first match returns.
        if (ACTION_LOGIN_COACH.equals(action)) {
            
            // getString returns null when a key is absent, and that null is passed straight to the
            // client.
            String email = extras.getString(EXTRA_EMAIL);
            String password = extras.getString(EXTRA_PASSWORD);
            return this.mClient.loginUser(email, password);
            
        } else if (ACTION_REGISTER_COACH.equals(action)) {
            
            String firstName = extras.getString(EXTRA_FIRST_NAME);
            String lastName = extras.getString(EXTRA_LAST_NAME);
            String email = extras.getString(EXTRA_EMAIL);
            String password = extras.getString(EXTRA_PASSWORD);
            return this.mClient.registerUser(firstName, lastName, email, password);
            
        } else if (ACTION_FETCH_CONTENT.equals(action)) {
            
            // Get content
            return this.mClient.fetchContent();
            
        } else if (ACTION_PIN_CONTENT.equals(action)) {

            // Pin content
            String toggleType = extras.getString(EXTRA_PIN_CONTENT_TYPE);
            // getLong returns 0 when the id extra is missing.
            long toggleId = extras.getLong(EXTRA_PIN_CONTENT_ID);
            // Pin and unpin share one client method; only the final boolean differs, true to pin
            // and false to unpin.
            return this.mClient.pinContent(this, toggleType, toggleId, true);
            
        } else if (ACTION_UNPIN_CONTENT.equals(action)) {

            // Remove content pin
            String toggleType = extras.getString(EXTRA_PIN_CONTENT_TYPE);
            long toggleId = extras.getLong(EXTRA_PIN_CONTENT_ID);
            return this.mClient.pinContent(this, toggleType, toggleId, false);
            
        } else if (ACTION_MODIFY_COACH_GROUP.equals(action)) {
            
            // Read in the object to modify
            CoachGroup group = Parcels.unwrap(extras.getParcelable(EXTRA_COACH_GROUP));
            // The caller must have stored the group as a Parcels-wrapped parcelable under
            // EXTRA_COACH_GROUP; the same rule holds for every model object unwrapped below.
            return this.mClient.modifyCoachPracticeGroup(group);
            
        } else if (ACTION_MODIFY_COACH_PRACTICE.equals(action)) {
            
            // Read in the object to modify
            Practice practice = Parcels.unwrap(extras.getParcelable(EXTRA_PRACTICE));
            return this.mClient.modifyCoachPractice(practice);
            
        } else if (ACTION_DELETE_COACH_GROUP.equals(action)) {
            
            // Read in the object to delete
            CoachGroup group = Parcels.unwrap(extras.getParcelable(EXTRA_COACH_GROUP));
            return this.mClient.deleteCoachPracticeGroup(group);
            
        } else if (ACTION_DELETE_COACH_PRACTICE.equals(action)) {
            
            // Read in the object to delete
            Practice practice = Parcels.unwrap(extras.getParcelable(EXTRA_PRACTICE));
            return this.mClient.deleteCoachPractice(practice);
            
        } else if (ACTION_FETCH_PLAYERS.equals(action)) {
            // Fetching players reads no extras, so only the action identifies the task, along with
            // the sm_ keys and whatever extras the caller added.
            return this.mClient.fetchPlayers();
            
        } else if (ACTION_CREATE_PLAYER.equals(action)) {
            
            // Create the player
            Player player = Parcels.unwrap(extras.getParcelable(EXTRA_PLAYER));
            return this.mClient.createPlayer(player);
            
        } else if (ACTION_UPDATE_PLAYER.equals(action)) {
            
            // Update the player
            Player player = Parcels.unwrap(extras.getParcelable(EXTRA_PLAYER));
            return this.mClient.updatePlayer(player);
            
        } else if (ACTION_DELETE_PLAYER.equals(action)) {
            
            // Delete the player
            Player player = Parcels.unwrap(extras.getParcelable(EXTRA_PLAYER));
            return this.mClient.deletePlayer(player);
            
        } else if (ACTION_FETCH_APPEARANCES.equals(action)) {
            
            // Fetch appearances
            long playerId = extras.getLong(EXTRA_PLAYER_ID);
            // As with the pin id, a missing player id reads as 0.
            return this.mClient.fetchAppearances(playerId);
            
        } else if (ACTION_CREATE_APPEARANCE.equals(action)) {
            
            // Create the appearance
            Appearance appearance = Parcels.unwrap(extras.getParcelable(EXTRA_APPEARANCE));
            return this.mClient.createAppearance(appearance);
            
        } else if (ACTION_UPDATE_APPEARANCE.equals(action)) {
            
            // Update the appearance
            Appearance appearance = Parcels.unwrap(extras.getParcelable(EXTRA_APPEARANCE));
            return this.mClient.updateAppearance(appearance);
            
        } else if (ACTION_DELETE_APPEARANCE.equals(action)) {
            
            // Delete the appearance
            Appearance appearance = Parcels.unwrap(extras.getParcelable(EXTRA_APPEARANCE));
            return this.mClient.deleteAppearance(appearance);
            
        } else if (ACTION_CREATE_ACTIVITY_DATA.equals(action)) {
            
            // Create the activity data
            ActivityData activityData = Parcels.unwrap(extras.getParcelable(EXTRA_ACTIVITY_DATA));
            return this.mClient.createActivityData(activityData);
            
        } else if (ACTION_DELETE_ACTIVITY_DATA.equals(action)) {
            
            // Delete the activity data
            ActivityData activityData = Parcels.unwrap(extras.getParcelable(EXTRA_ACTIVITY_DATA));
            return this.mClient.deleteActivityData(activityData);
        }
        
        // An unknown or null action makes no client call. The fields left by HockeyResult's
        // no-argument constructor then decide which branch onHandleCallbackIntent takes.
        return new ZenteTecClient.HockeyResult();
    }
}
