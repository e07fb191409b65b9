/*
 * Base for handlers that each describe one network request, plus the content provider operations
 * and change notifications that come from its result. The success and error state are plain
 * setters and getters. A null from either list method means there is nothing to apply or notify.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;

public abstract class BaseHandler
{
    private boolean mSuccess;
    private String mErrorMessage;

    public abstract NetworkRequest getNetworkRequest();

    public boolean wasSuccessful()
    {
        return mSuccess;
    }

    public void setSuccess(boolean success)
    {
        mSuccess = success;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public ArrayList<Uri> getChangeNotificationUris()
    {
        return null;
    }

    public ArrayList<ContentProviderOperation> getContentProviderOperations()
    {
        return null;
    }
}
