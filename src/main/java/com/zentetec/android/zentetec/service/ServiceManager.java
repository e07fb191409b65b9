package com.zentetec.android.zentetec.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry that starts CallbackService tasks and fans each result out to the named
 * clients subscribed to that task. A client stays subscribed until it is handed SUCCESS or
 * FAILURE. A task is dropped once no clients remain.
 */
public class ServiceManager extends ResultReceiver {
    
    // Constants
    private static final String TAG = "ServiceManager";
    
    // Intent extras
    public static final String EXTRA_TASK_ID = "sm_task_id";
    public static final String EXTRA_RESULT_RECEIVER = "sm_result_receiver";
    public static final String EXTRA_MESSAGE = "sm_message";
    public static final String EXTRA_PROGRESS = "sm_progress";
    public static final String EXTRA_ERROR_CODE = "sm_error_code";
    public static final String EXTRA_EXCEPTION = "sm_exception";
    
    // Result statuses
    public static final int STATUS_NONE = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILURE = 5;
    
    // Error codes
    public static final int ERROR_CODE_UNKNOWN_ERROR = 0x100;
    public static final int ERROR_CODE_NO_CONNECTION = 0x200;
    
    // Instance
    private static ServiceManager sInstance;
    
    // Fields
    private ConcurrentHashMap<Integer, ServiceTask> mTasks;
    private ConcurrentHashMap<String, ServiceResultListener> mListeners;
    private ConcurrentHashMap<Integer, Vector<String>> mClientTaskMap;
    private int mTaskCounter;
    
    /**
     * Gets the instance of the service manager
     * @return Instance
     */
    public synchronized static ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }
    
    /**
     * Constructor
     */
    private ServiceManager() {
        // new Handler() binds to the calling thread's Looper, so the first getInstance call needs
        // a thread with one. onReceiveResult and all listener callbacks run on that thread.
        super(new Handler());
        mTasks = new ConcurrentHashMap<Integer, ServiceTask>();
        mListeners = new ConcurrentHashMap<String, ServiceResultListener>();
        mClientTaskMap = new ConcurrentHashMap<Integer, Vector<String>>();
        mTaskCounter = 0;
        Log.i(TAG, "Service Manager created");
    }
    
    /**
     * Destroys the singleton object
     */
    public void destroy() {
        this.mListeners.clear();
        this.mTasks.clear();
        this.mClientTaskMap.clear();
        // A later getInstance builds a fresh manager. Tasks already started still report to this
        // instance, whose maps are now empty, so their results match no task.
        sInstance = null;
        Log.i(TAG, "Service Manager destroyed");
    }
    
    /**
     * Adds a named service result listener
     * @param clientName Name of the listener to register
     * @param listener Listener to register
     */
    public void registerListener(String clientName, ServiceResultListener listener) {
        // One listener per name; registering again under the same name replaces the previous one.
        this.mListeners.put(clientName, listener);
    }
    
    /**
     * Dispatches the most recent result of each of the client's tasks
     * @param clientName Name of the listener to check
     */
    public void dispatchMissedResults(String clientName) {
        // getTasks also unsubscribes this client from finished tasks, so each final result is
        // replayed at most once per client.
        List<ServiceTask> tasks = this.getTasks(clientName);
        ServiceResultListener listener = this.mListeners.get(clientName);
        for (ServiceTask task : tasks) {
            ServiceTask.ServiceResult result = task.getMostRecentResult();
            // With no listener, nothing is delivered, but getTasks has already unsubscribed the
            // client from finished tasks.
            if (listener != null) {
                listener.onServiceResult(task, result.getStatus(), result.getResultData());
            }
        }
    }
    
    /**
     * Removes a named service result listener
     * @param clientName Name of the listener to unregister
     */
    public void unregisterListener(String clientName) {
        this.mListeners.remove(clientName);
    }
    
    /**
     * Clears the list of listeners
     */
    public void clearListeners() {
        this.mListeners.clear();
    }
    
    /**
     * Submits a new task to the service manager
     * @param context Launching context
     * @param task Task to submit
     * @return Id of the task
     */
    public int submitTask(Context context, String clientName, ServiceTask task) {
        return this.submitTask(context, clientName, task, false);
    }
    
    /**
     * Submits a new task to the service manager
     * @param context Launching context
     * @param task Task to submit
     * @return Id of the task
     */
    public int submitTask(Context context, String clientName, ServiceTask task, boolean allowDuplicate) {
        
        // Duplicates are found with ServiceTask.equals. A match returns the existing id whatever
        // its status, and no new service is started.
        if (!allowDuplicate) {
            
            // If the argument task is an exact duplicate of an existing one, return existing task id
            for (Integer existingId : this.mTasks.keySet()) {
                
                ServiceTask existingTask = this.mTasks.get(existingId);
            
                if (existingTask != null && existingTask.equals(task)) {
                    
                    Log.i(TAG, "Duplicate task found, skipping");
                    
                    // Mark the client as a recipient
                    Vector<String> clients = this.mClientTaskMap.get(existingId);
                    // A client already listed gets nothing new; any other client is sent the
                    // latest result at once.
                    if (clients != null && !clients.contains(clientName)) {
                        
                        ServiceResultListener listener = this.mListeners.get(clientName);
                        
                        // Get task's most recent result
                        ServiceTask.ServiceResult result = existingTask.getMostRecentResult();
                        int status = result.getStatus();
                        if (listener != null) {
                            listener.onServiceResult(existingTask, status, result.getResultData());
                        }
                        
                        // The client is subscribed only if it may still need updates: no listener
                        // took the replay, or the task has not finished. A listener that just got
                        // SUCCESS or FAILURE is done with the task.
                        if (listener == null || ServiceManager.STATUS_SUCCESS != status && ServiceManager.STATUS_FAILURE != status) {
                            clients.add(clientName);
                        }
                    }
                    
                    return existingId;
                }
            }
        }
        
        // Register the new task
        mTaskCounter++;
        // PENDING is recorded before the service starts, so the priming callback and getTaskStatus
        // report it until RUNNING arrives. Ids start at 1, so the default 0 never matches a task.
        task.addResult(ServiceManager.STATUS_PENDING, Bundle.EMPTY);
        mTasks.put(mTaskCounter, task);
        
        Vector<String> clients = new Vector<String>();
        clients.add(clientName);
        mClientTaskMap.put(mTaskCounter, clients);
        
        // Prime the client's listener
        ServiceTask.ServiceResult result = task.getMostRecentResult();
        ServiceResultListener listener = this.mListeners.get(clientName);
        if (listener != null) {
            listener.onServiceResult(task, result.getStatus(), result.getResultData());
        }
        
        // Start the service intent of the new task
        Intent serviceIntent = task.buildIntent(context);
        // The service reads these two extras back to tag its replies and to find this receiver.
        serviceIntent.putExtra(ServiceManager.EXTRA_TASK_ID, mTaskCounter);
        serviceIntent.putExtra(ServiceManager.EXTRA_RESULT_RECEIVER, this);
        context.startService(serviceIntent);
        
        return mTaskCounter;
    }
    
    /**
     * Gets the status of a task
     * @param taskId Id of the task
     * @return Most recent task status, or none if the task is unknown
     */
    public int getTaskStatus(int taskId) {
        ServiceTask task = this.mTasks.get(taskId);
        if (task != null) {
            return task.getMostRecentResult().getStatus();
        } else {
            // Also returned for tasks already pruned after every client got its final result.
            return ServiceManager.STATUS_NONE;
        }
    }
    
    /**
     * Gets the most recent results of the client's tasks
     * @param clientName Client name for which to get results
     * @return List of task results
     */
    public List<ServiceTask> getTasks(String clientName) {
        
        // Returns every task this client is subscribed to, finished or not. As a side effect the
        // client leaves finished tasks, and tasks left with no clients are removed.
        List<ServiceTask> tasks = new ArrayList<ServiceTask>();
        
        List<Integer> finishedTaskIds = new ArrayList<Integer>();
        for (Integer taskId : this.mTasks.keySet()) {
            
            ServiceTask task = this.mTasks.get(taskId);
            Vector<String> clients = this.mClientTaskMap.get(taskId); 
            
            if (task != null && clients != null && clients.contains(clientName)) {
                
                tasks.add(task);
                
                // Remove this client from task if task is marked as finished
                int status = task.getMostRecentResult().getStatus();
                if (ServiceManager.STATUS_SUCCESS == status || ServiceManager.STATUS_FAILURE == status) {
                    clients.remove(clientName);
                    
                    // Prune tasks with no more clients
                    if (clients.isEmpty()) {
                        finishedTaskIds.add(taskId);
                    }
                }
            }
        }
        
        // Remove finished tasks
        for (Integer taskId : finishedTaskIds) {
            // Removed only from mTasks; the entry in mClientTaskMap stays as an empty list.
            mTasks.remove(taskId);
        }
        
        return tasks;
    }
    
    /**
     * Handles a result from a service
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        
        // Find the task associated with this result
        int taskId = 0;
        if (resultData != null) {
            // A result without a task id maps to 0, which no task has, so it is ignored.
            taskId = resultData.getInt(ServiceManager.EXTRA_TASK_ID, 0);
        }
        
        ServiceTask task = this.mTasks.get(taskId);
        if (task != null) {
            
            // Recorded even when no client listens, so getTaskStatus and dispatchMissedResults see
            // it later.
            task.addResult(resultCode, resultData);
            
            // Send the result only to the clients interested in this task
            Vector<String> clients = this.mClientTaskMap.get(taskId);
            if (clients != null) {
                
                List<String> removedClients = new ArrayList<String>();
                // Clients without a registered listener are skipped and stay subscribed, so
                // dispatchMissedResults can replay the result to them later.
                for (String clientName : clients) {
                    
                    ServiceResultListener listener = this.mListeners.get(clientName);

                    if (listener != null) {
                        
                        // Clients that received a final result are unsubscribed
                        listener.onServiceResult(task, resultCode, resultData);
                        if (ServiceManager.STATUS_SUCCESS == resultCode || ServiceManager.STATUS_FAILURE == resultCode) {
                            removedClients.add(clientName);
                        }
                    }
                }
                
                // Removal happens after the loop because changing the Vector while iterating it
                // would throw.
                for (String removedClient : removedClients) {
                    clients.remove(removedClient);
                }
                
                // Remove service from map if no more clients
                if (clients.isEmpty()) {
                    // While any client lacked a listener for the final result, the task stays here
                    // for replay.
                    this.mTasks.remove(taskId);
                }
            }
        }
    }
    
    /**
     * Interface for an object who may receive status messages from a background service call
     */
    public interface ServiceResultListener {
        
        /**
         * Handles the result sent asynchronously from a background service call
         * @param task Task to which the result belongs
         * @param resultCode Code of the result received
         * @param resultData Result payload
         * @see ResultReceiver
         */
        public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData);
    }
}
