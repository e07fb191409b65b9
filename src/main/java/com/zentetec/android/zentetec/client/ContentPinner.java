/*
 * Downloads skills, practices, coach practices and whiteboards for offline use, deletes their
 * local copies again, and records each item's pin state in the UserPinnedContent table. pin runs
 * markPinPending, then fetches each URL with this object as responder, so every body reaches
 * onNetworkResponse. It then runs markPinPinned, or on NetworkException deletes the pin row and
 * rethrows. Files live under the app's external files directory, in a folder named after the
 * content type. Each state change is followed by notifyChanges, so observers of the pin table and
 * of the type's joined list refresh.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.util.DataUtils;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.zip.ZipInputStream;

public class ContentPinner implements NetworkRequest.NetworkResponder
{
    private static final String PIN_SKILL_URL = "https://content.example/pins/GetDrillPinned?udid=%d";
    private static final String PIN_PRACTICE_URL = "https://content.example/pins/GetPlanPinned?upid=%d";
    private static final String PIN_WHITEBOARD_URL = "https://content.example/%s";

    /**
     * The content type string and the id pick out both the pin row and the files handled, and they
     * stay fixed for the life of the pinner.
     */
    private Context mContext;
    private String mPinContentType;
    private long mPinContentId;

    public ContentPinner(Context context, String contentType, long contentId)
    {
        mContext = context;
        mPinContentType = contentType;
        mPinContentId = contentId;
    }

    /**
     * Reads pin_status from the first matching row; with no row or no cursor the value stays 0, so
     * only a stored PIN_STATUS_PINNED gives true.
     */
    public boolean isPinned()
    {
        ContentResolver resolver = mContext.getContentResolver();
        int result = 0;
        Cursor cursor =
                resolver.query(
                        UserPinnedContent.CONTENT_URI,
                        new String[] {"pin_status"},
                        "pin_content_type=? AND pin_content_id=?",
                        new String[] {mPinContentType, Long.toString(mPinContentId)},
                        null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(0);
            }

            cursor.close();
        }

        return (UserPinnedContent.PIN_STATUS_PINNED == result);
    }

    /**
     * Builds one download URL per item: skill and practice use their own id, coach_practice
     * expands to one skill URL per skill in the practice, and whiteboard uses the stored
     * content_url. Any other type, including video, leaves the list empty, so the row goes
     * straight from pending to pinned with no download.
     */
    public void pin() throws NetworkRequest.NetworkException
    {
        Log.v("USAH", "Pinning " + mPinContentType + " " + mPinContentId);
        String[] urls = {};

        if ("skill".equals(mPinContentType))
        {
            urls = new String[] {String.format(PIN_SKILL_URL, mPinContentId)};
        }
        else if ("practice".equals(mPinContentType))
        {
            urls = new String[] {String.format(PIN_PRACTICE_URL, mPinContentId)};
        }
        else if ("coach_practice".equals(mPinContentType))
        {
            // Skill ids {12, 40} give two URLs, each made by formatting the skill URL with one id;
            // a practice with no skill objects gives no URLs.
            long[] skillIds = getSkillIdsInCoachPractice();
            urls = new String[skillIds.length];

            for (int i = 0; i < skillIds.length; i++)
            {
                urls[i] = String.format(PIN_SKILL_URL, skillIds[i]);
            }
        }
        else if ("whiteboard".equals(mPinContentType))
        {
            urls = new String[] {String.format(PIN_WHITEBOARD_URL, getWhiteboardUrl())};
        }

        try
        {
            // Pending is written before any download so observers can show it; the insert creates
            // the row that markPinPinned later updates.
            markPinPending();

            for (String url : urls)
            {
                NetworkRequest networkRequest = new NetworkRequest(url, this);
                networkRequest.attemptExecuteRequest();
            }

            Log.v("USAH", "Pinned " + mPinContentType + " " + mPinContentId);
            markPinPinned();
        }
        catch (NetworkRequest.NetworkException e)
        {
            // A failure on any URL, including a storage error thrown from onNetworkResponse,
            // removes the pin row and rethrows so the caller sees the error.
            Log.e("USAH", "Unable to download pinned content", e);
            markPinUnpinned();
            throw e;
        }
    }

    /**
     * Called with each downloaded body. A whiteboard is saved as one file named by its
     * content_url; every other type is a zip extracted into the type folder. When external storage
     * is not writable it throws NetworkException, which pin treats like a failed download.
     */
    @Override
    public void onNetworkResponse(BufferedInputStream input) throws NetworkRequest.NetworkException
    {
        if (isExternalStorageReady())
        {
            File dataDir = mContext.getExternalFilesDir(null);
            File pinnedDir = new File(dataDir, mPinContentType);
            // mkdir creates only this last folder level inside the external files directory.
            pinnedDir.mkdir();

            if ("whiteboard".equals(mPinContentType))
            {
                DataUtils.saveFile(input, new File(pinnedDir + File.separator + getWhiteboardUrl()));
            }
            else
            {
                DataUtils.unzip(new ZipInputStream(input), pinnedDir);
            }
        }
        else
        {
            throw new NetworkRequest.NetworkException("External storage is not ready");
        }
    }

    /**
     * Does nothing, not even clearing the pin row, when external storage is not writable. A
     * whiteboard loses its single file. Video deletes no files and only clears the row. Other
     * types delete each top-level folder named by their content URLs.
     */
    public void unpin()
    {
        Log.v("USAH", "Unpinning " + mPinContentType + " " + mPinContentId);
        if (isExternalStorageReady())
        {
            File dataDir = mContext.getExternalFilesDir(null);
            File pinnedDir = new File(dataDir, mPinContentType);
            pinnedDir.mkdir();

            if ("whiteboard".equals(mPinContentType))
            {
                File whiteboardPdf = new File(pinnedDir + File.separator + getWhiteboardUrl());
                if (whiteboardPdf.exists())
                {
                    whiteboardPdf.delete();
                }
            }
            else if (!"video".equals(mPinContentType))
            {
                // Null when no rows match, and a row with an empty URL leaves a null entry; the
                // checks below skip both.
                String[] subDirNames = getDirectoryNames();
                if (subDirNames != null)
                {
                    for (String subDirPath : subDirNames)
                    {
                        if (!TextUtils.isEmpty(subDirPath))
                        {
                            File pinnedSubDir = new File(pinnedDir, subDirPath);
                            DataUtils.delete(pinnedSubDir);
                        }
                    }
                }
            }

            Log.v("USAH", "Unpinned " + mPinContentType + " " + mPinContentId);
            markPinUnpinned();
        }
    }

    /**
     * Writes the type, the id and PENDING status as one new row, which isPinned reads as not
     * pinned.
     */
    public void markPinPending()
    {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("pin_content_type", mPinContentType);
        values.put("pin_content_id", mPinContentId);
        values.put("pin_status", UserPinnedContent.PIN_STATUS_PENDING);

        resolver.insert(
                UserPinnedContent.CONTENT_URI,
                values);

        notifyChanges();
    }

    /**
     * Updates only existing rows for this type and id, so it relies on markPinPending having
     * inserted one; with no row, nothing changes.
     */
    public void markPinPinned()
    {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("pin_status", UserPinnedContent.PIN_STATUS_PINNED);

        resolver.update(
                UserPinnedContent.CONTENT_URI,
                values,
                "pin_content_type=? AND pin_content_id=?",
                new String[] {mPinContentType, Long.toString(mPinContentId)});

        notifyChanges();
    }

    /**
     * Deletes the row instead of storing a status, so isPinned afterwards sees the default 0.
     */
    public void markPinUnpinned()
    {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(
                UserPinnedContent.CONTENT_URI,
                "pin_content_type=? AND pin_content_id=?",
                new String[] {mPinContentType, Long.toString(mPinContentId)});

        notifyChanges();
    }

    /**
     * Starts ZenteTecService with action pin_content and passes the type and id as extras, using
     * the same keys as the pin table columns.
     */
    public void submitPinToService()
    {
        Intent intent = new Intent(mContext, ZenteTecService.class);
        intent.setAction("pin_content");
        intent.putExtra("pin_content_type", mPinContentType);
        intent.putExtra("pin_content_id", mPinContentId);
        mContext.startService(intent);
    }

    /**
     * Same hand-off as submitPinToService, but with action unpin_content.
     */
    public void submitUnpinToService()
    {
        Intent intent = new Intent(mContext, ZenteTecService.class);
        intent.setAction("unpin_content");
        intent.putExtra("pin_content_type", mPinContentType);
        intent.putExtra("pin_content_id", mPinContentId);
        mContext.startService(intent);
    }

    /**
     * Observers are matched on the exact URI, so each joined URI must stay identical to the one
     * its observers registered; coach_practice notifies the practice object table instead, and
     * unknown types notify only the pin table.
     */
    private void notifyChanges()
    {
        ContentResolver resolver = mContext.getContentResolver();
        // Update pin status for downloaded items
        resolver.notifyChange(UserPinnedContent.CONTENT_URI, null);

        if ("skill".equals(mPinContentType))
        {
            resolver.notifyChange(
                    ZenteTecProvider.CONTENT_URI
                            ("skills LEFT OUTER JOIN user_pinned_content ON pin_content_type='skill' AND skill_id=pin_content_id LEFT OUTER JOIN user_accessed_content ON access_content_type='skill' AND skill_id=access_content_id"),
                    null);
        }
        else if ("practice".equals(mPinContentType))
        {
            resolver.notifyChange(
                    ZenteTecProvider.CONTENT_URI
                            ("practices LEFT OUTER JOIN user_pinned_content ON pin_content_type='practice' AND practice_id=pin_content_id LEFT OUTER JOIN user_accessed_content ON access_content_type='practice' AND practice_id=access_content_id"),
                    null);
        }
        else if ("coach_practice".equals(mPinContentType))
        {
            resolver.notifyChange(PracticeObject.CONTENT_URI, null);
        }
        else if ("video".equals(mPinContentType))
        {
            resolver.notifyChange(
                    ZenteTecProvider.CONTENT_URI
                            ("videos LEFT OUTER JOIN user_pinned_content ON pin_content_type='video' AND video_id=pin_content_id LEFT OUTER JOIN user_accessed_content ON access_content_type='video' AND video_id=access_content_id"),
                    null);
        }
        else if ("whiteboard".equals(mPinContentType))
        {
            resolver.notifyChange(
                    ZenteTecProvider.CONTENT_URI
                            ("whiteboards LEFT OUTER JOIN user_pinned_content ON pin_content_type='whiteboard' AND whiteboard_id=pin_content_id"),
                    null);
        }
    }

    /**
     * Returns the first path segment of each matching content_url, e.g. "drill7/index.html" gives
     * "drill7". Array slots follow cursor positions, so a row with an empty URL leaves a null
     * slot. Video and unknown types return null, and whiteboard returns an empty array.
     */
    private String[] getDirectoryNames()
    {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor;

        String[] result = null;

        if ("skill".equals(mPinContentType))
        {
            cursor =
                    resolver.query(
                            Skill.CONTENT_URI,
                            new String[]{"content_url"},
                            "skill_id=?",
                            new String[] {Long.toString(mPinContentId)},
                            null);
        }
        else if ("practice".equals(mPinContentType))
        {
            cursor =
                    resolver.query(
                            Practice.CONTENT_URI,
                            new String[] {"content_url"},
                            "practice_id=?",
                            new String[] {Long.toString(mPinContentId)},
                            null);
        }
        else if ("coach_practice".equals(mPinContentType))
        {
            // Counts only objects with a positive skill id, the same filter
            // getSkillIdsInCoachPractice uses.
            String selection = "practice_object_practice_id=? AND practice_object_skill_id>0";
            String[] selectionArgs = {Long.toString(mPinContentId)};

            cursor =
                    resolver.query(
                            PracticeObject.CONTENT_JOIN_TYPES_URI,
                            new String[] {"content_url"},
                            selection,
                            selectionArgs,
                            null);
        }
        else if ("video".equals(mPinContentType))
        {
            cursor = null;
        }
        else if ("whiteboard".equals(mPinContentType))
        {
            result = new String[] {};
            cursor = null;
        }
        else
        {
            cursor = null;
        }

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = new String[cursor.getCount()];
                do
                {
                    String url = cursor.getString(0);
                    if (!TextUtils.isEmpty(url))
                    {
                        result[cursor.getPosition()] = url.split("/")[0];
                    }
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns an empty array when the query gives no cursor or matches nothing, so pin then
     * downloads nothing for the practice.
     */
    private long[] getSkillIdsInCoachPractice()
    {
        ContentResolver resolver = mContext.getContentResolver();
        long[] result = {};

        String selection = "practice_object_practice_id=? AND practice_object_skill_id>0";
        String[] selectionArgs = {Long.toString(mPinContentId)};

        Cursor cursor =
                resolver.query(
                        PracticeObject.CONTENT_URI,
                        new String[] {"practice_object_skill_id"},
                        selection,
                        selectionArgs,
                        null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = new long[cursor.getCount()];
                do
                {
                    result[cursor.getPosition()] = cursor.getLong(0);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * The returned content_url serves both as the value filled into the whiteboard download URL
     * and as the local file name. LIMIT 1 is appended through the sort-order argument, so at most
     * one row comes back. The result is null when the whiteboard has no row.
     */
    private String getWhiteboardUrl()
    {
        ContentResolver resolver = mContext.getContentResolver();
        String result = null;
        Cursor cursor = resolver.query(Whiteboard.CONTENT_URI, new String[]{"content_url"}, "whiteboard_id=?", new String[] {Long.toString(mPinContentId)}, "content_url LIMIT 1");

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getString(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * True only when the state is MEDIA_MOUNTED; a read-only mount counts as not ready, because
     * both flags must hold.
     */
    public static boolean isExternalStorageReady()
    {
        String state = Environment.getExternalStorageState();
        boolean externalStorageAvailable = false;
        boolean externalStorageWriteable = false;
        if (android.os.Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        }
        else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need to know
            // is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }

        return (externalStorageAvailable && externalStorageWriteable);
    }
}
