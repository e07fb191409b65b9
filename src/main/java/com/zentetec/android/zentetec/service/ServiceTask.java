package com.zentetec.android.zentetec.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * One service call (service class, action, categories, extras, optional token) plus the
 * time-ordered history of statuses it received. Tasks with equal descriptions count as duplicates
 * in ServiceManager.
 */
public class ServiceTask {
    
    // Fields
    private Vector<String> mCategories;
    private Bundle mExtras;
    private Class<? extends CallbackService> mServiceClass;
    private String mAction;
    private Vector<ServiceResult> mResultHistory;
    private ServiceResult mMostRecentResult;
    private Object mToken;
    
    /**
     * Constructor
     * @param serviceClass Service class to launch
     */
    public ServiceTask(Class<? extends CallbackService> serviceClass) {
        super();
        
        this.mServiceClass = serviceClass;
        this.mCategories = new Vector<String>();
        this.mExtras = new Bundle();
        this.mResultHistory = new Vector<ServiceResult>();
        // Every task starts with a NONE result, so getMostRecentResult never returns null.
        this.addResult(ServiceManager.STATUS_NONE, Bundle.EMPTY);
    }
    
    /**
     * Records a service result in the task
     * @param resultCode Result status
     * @param resultData Result bundle
     */
    public void addResult(int resultCode, Bundle resultData) {
        long timestamp = System.currentTimeMillis();
        ServiceResult result = new ServiceResult(resultCode, resultData, timestamp);
        // History is never trimmed; every status and progress message the task receives is kept.
        this.mResultHistory.add(result);
        this.mMostRecentResult = result;
    }
    
    /**
     * Gets the most recent result
     * @return Most recent result in the task's history
     */
    public ServiceResult getMostRecentResult() {
        return this.mMostRecentResult;
    }
    
    /**
     * Gets the task's result history
     * @return Time-ordered task history
     */
    public List<ServiceResult> getResultHistory() {
        // The live Vector is returned, not a copy.
        return this.mResultHistory;
    }
    
    /**
     * Sets the task action
     * @param action Action to set
     */
    public void setAction(String action) {
        this.mAction = action; 
    }
    
    /**
     * Adds a category to the task
     * @param category Category to add
     */
    public void addCategory(String category) {
        this.mCategories.add(category); 
    }
    
    /**
     * Optional token associated with the task
     * @param token Token to set
     */
    public void setToken(Object token) {
        this.mToken = token;
    }
    
    /**
     * Gets the task's optional token
     * @return Optional attached token
     */
    public Object getToken() {
        return this.mToken;
    }
    
    /**
     * Gets the bundle of extras set in the task
     * @return Task extras
     */
    public Bundle getExtras() {
        // The live bundle; changing it after submission alters equals but not the intent already
        // started.
        return mExtras;
    }

    /**
     * Sets the bundle of extras to set in the task
     * @param extras Task extras
     */
    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }
    
    /**
     * Builds the intent matching the task and options
     * @param context Context in which to launch the intent
     * @return Intent to broadcast
     */
    public Intent buildIntent(Context context) {
        Intent intent = new Intent(context, mServiceClass);
        // A null action leaves the intent without one, and ZenteTecService then matches no
        // action.
        intent.setAction(mAction);
        // putExtras copies the entries into the intent.
        intent.putExtras(mExtras);
        for (String category : mCategories) {
            intent.addCategory(category);
        }
        return intent;
    }
    
    /**
     * Results, history and timestamps are ignored. Categories compare as a Vector, so order
     * matters: the same categories added in another order differ.
     */
    @Override
    public boolean equals(Object obj) {
        
        if (this == obj) {
            
            // They are the same instance
            return true;
            
        } else if (obj == null) {
            
            // Nothing equals null
            return false;
            
        } else if (this.getClass() != obj.getClass()) {
            
            // The runtime class types have to match
            return false;
            
        } else {
            
            // Further checks need type conversion
            ServiceTask t = (ServiceTask)obj;
            
            // Check the action
            if (this.mAction == null) {
                if (t.mAction != null) {
                    return false;
                }
            } else if (!this.mAction.equals(t.mAction)) {
                return false;
            }
            
            // Check the categories
            if (this.mCategories == null) {
                if (t.mCategories != null) {
                    return false;
                }
            } else if (!this.mCategories.equals(t.mCategories)) {
                return false;
            }
            
            // Check the token
            if (this.mToken == null) {
                if (t.mToken != null) {
                    return false;
                }
            } else if (!this.mToken.equals(t.mToken)) {
                return false;
            }
            
            // Check the service class
            if (this.mServiceClass != null) {
                // Service classes are compared by canonical name, not by identity.
                if (t.mServiceClass == null || !this.mServiceClass.getCanonicalName().equals(t.mServiceClass.getCanonicalName())) {
                    return false;
                }
            }
            
            // Bundle equality checks must be done manually
            Bundle oBundle = t.mExtras;
            if (this.mExtras != null) {
                
                // The bundle is non-null for this, so the other's must be non-null too
                if (oBundle == null) {
                    return false;
                }
                
                // Size must match
                Set<String> extraKeys = this.mExtras.keySet();
                Set<String> oBundleKeys = oBundle.keySet();
                // Equal sizes plus every key of this bundle found in the other means the key sets
                // are equal.
                if (extraKeys.size() != oBundleKeys.size()) {
                    return false;
                }
                
                for (String key : extraKeys) {
                    
                    // Every key must exist in the other
                    if (!oBundle.containsKey(key)) {
                        return false;
                    }
                    
                    // Values must match
                    Object oValue = oBundle.get(key);
                    Object tValue = this.mExtras.get(key);
                    // Values use their own equals(), so array values match only when they are the
                    // same instance.
                    if (oValue != null) {
                        if (!oValue.equals(tValue)) {
                            return false;
                        }
                    } else if (tValue != null) {
                        return false;
                    }
                }
            }
            
            return true;
        }
    }
    
    /**
     * One status message received by a task, with the wall-clock time it was recorded.
     */
    public static class ServiceResult {
        
        // Fields
        private int mStatus;
        private long mTimestamp;
        private Bundle mResultData;
        
        /**
         * Constructor
         * @param status Result status
         * @param resultData Payload
         * @param timestamp Record keeping
         */
        public ServiceResult(int status, Bundle resultData, long timestamp) {
            super();
            this.mStatus = status;
            this.mResultData = resultData;
            this.mTimestamp = timestamp;
        }
        
        /**
         * Gets the result's status
         * @return Status of the result
         */
        public int getStatus() {
            return this.mStatus;
        }
        
        /**
         * Gets the payload data of the status
         * @return Result payload
         */
        public Bundle getResultData() {
            return this.mResultData;
        }
        
        /**
         * Gets the result's timestamp
         * @return Timestamp as time in millis
         */
        public long getTimestamp() {
            return this.mTimestamp;
        }
        
        /**
         * Gets the progress set in this result (if applicable)
         * @return Progress percentage
         */
        public int getProgress() {
            if (this.mResultData != null) {
                // 0 when no progress was sent.
                return this.mResultData.getInt(ServiceManager.EXTRA_PROGRESS, 0);
            }
            return 0;
        }
        
        /**
         * Gets the message set in this result (if applicable)
         * @return Message
         */
        public String getMessage() {
            if (this.mResultData != null) {
                return this.mResultData.getString(ServiceManager.EXTRA_MESSAGE);
            }
            // An empty string only when there is no bundle; a bundle without a message gives null.
            return new String();
        }
        
        /**
         * Gets the exception thrown in this result (if applicable)
         * @return Exception
         */
        public Exception getException() {
            if (this.mResultData != null) {
                return (Exception)this.mResultData.getSerializable(ServiceManager.EXTRA_EXCEPTION);
            }
            return null;
        }
        
        /**
         * Gets the error code set in this result (if applicable)
         * @return Error code
         */
        public int getErrorCode() {
            if (this.mResultData != null) {
                // Defaults to the unknown-error code when none was set, including for results that
                // are not failures.
                return this.mResultData.getInt(ServiceManager.EXTRA_ERROR_CODE, ServiceManager.ERROR_CODE_UNKNOWN_ERROR);
            }
            return ServiceManager.ERROR_CODE_UNKNOWN_ERROR;
        }
    }
}
