package com.zentetec.android.zentetec.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Base for IntentService workers that report to a ResultReceiver. RUNNING is sent first. Exactly
 * one of SUCCESS or FAILURE follows once the subclass returns or throws.
 */
public abstract class CallbackService extends IntentService {
    
    // Fields
    private boolean mSuccessful;
    private int mTaskId;
    private ResultReceiver mReceiver;
    private Bundle mCallbackBundle;
    
    /**
     * Constructor
     * @param name Service name
     */
    public CallbackService(String name) {
        super(name);
    }

    /**
     * Defines base intent handling
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Extract base task information
        mTaskId = intent.getIntExtra(ServiceManager.EXTRA_TASK_ID, 0);
        mReceiver = intent.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
        // The reply bundle starts as the request's own extras, so the task id comes back with
        // every status message. With no extras, only the task id is put, since ServiceManager
        // routes results by it.
        mCallbackBundle = intent.getExtras();
        if (mCallbackBundle == null) {
            mCallbackBundle = new Bundle();
            mCallbackBundle.putInt(ServiceManager.EXTRA_TASK_ID, mTaskId);
        }
        
        // Initially set status to success
        this.setSuccessful();
        
        try {
            
            // Notify the receiver that the task is running
            this.sendMessage(ServiceManager.STATUS_RUNNING, mCallbackBundle);
            
            // Handle child class intent
            this.onHandleCallbackIntent(intent);
            
        } catch (Exception e) {
            // Any exception escaping the subclass becomes a failure with the unknown-error code
            // and the exception in the bundle.
            setFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR, e);
        } finally {
            // Sent from finally so the receiver always gets a final status. ServiceManager needs
            // it to unsubscribe clients and drop the task.
            this.sendMessage((this.mSuccessful)
                ? ServiceManager.STATUS_SUCCESS
                : ServiceManager.STATUS_FAILURE, mCallbackBundle);
        }
    }
    
    /**
     * Handles the child class-specific task
     * @param intent Intent to handle
     */
    abstract public void onHandleCallbackIntent(Intent intent);
    
    /**
     * Mark the task as successful
     */
    public void setSuccessful() {
        this.mSuccessful = true;
    }
    
    /**
     * Sets the callback bundle's failure status
     * @param errorCode Error code to set
     * @param e Exception to set
     */
    public void setFailure(int errorCode, Exception e) {
        // Writes into the shared reply bundle, so the code and exception ride on the final FAILURE
        // message. Only usable while onHandleIntent runs, after the bundle exists.
        this.mSuccessful = false;
        mCallbackBundle.putInt(ServiceManager.EXTRA_ERROR_CODE, errorCode);
        mCallbackBundle.putSerializable(ServiceManager.EXTRA_EXCEPTION, e);
    }
    
    /**
     * Sends a preformatted message to the receiver
     * @param resultCode Code of the result to send
     * @param resultData Bundle of extras to send
     */
    public void sendMessage(int resultCode, Bundle resultData) {
        // Without a receiver in the intent, every message is dropped.
        if (this.mReceiver != null) {
            this.mReceiver.send(resultCode, resultData);
        }
    }
    
    /**
     * Sends a message to the receiver
     * @param resultCode Code of the message to send
     * @param message Message to set
     */
    public void sendMessage(int resultCode, String message) {
        // The message stays in the shared bundle for all later sends of this task, including the
        // final status.
        mCallbackBundle.putString(ServiceManager.EXTRA_MESSAGE, message);
        this.sendMessage(resultCode, mCallbackBundle);
    }
    
    /**
     * Sends a progress update to the receiver
     * @param resultCode Result code of the message to send
     * @param progress Progress percentage to set
     */
    public void sendProgress(int resultCode, int progress) {
        // The progress value likewise stays in the bundle for all later messages.
        mCallbackBundle.putInt(ServiceManager.EXTRA_PROGRESS, progress);
        this.sendMessage(resultCode, mCallbackBundle);
    }
    
    /**
     * Gets the task-internal bundle
     * @return Internal callback bundle
     */
    public Bundle getCallbackBundle() {
        return this.mCallbackBundle;
    }
}
