/*
 * Lets the user pick a skill, video or whiteboard and returns its id to the caller. onCreate shows
 * a starting list chosen by the request type extra. Fragment callbacks then either push deeper
 * lists onto the back stack or end with setSelectedObjectAndFinish, which puts the id into the
 * result. A whiteboard with a non-positive id is first uploaded on a background task, then
 * inserted through the content resolver and returned with whatever id it has after the upload.
 * Purchase requests from the lists go to the in-app purchase base class, and the requesting list
 * is reloaded once the purchase completes.
 */
package com.zentetec.android.zentetec.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.client.WhiteboardUploadHandler;
import com.zentetec.android.zentetec.model.MediaCategory;
import com.zentetec.android.zentetec.model.MediaDescription;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;

public class MediaObjectSelectorActivity extends InAppPurchaseActivity implements SkillGroupFragment.Callbacks,
        SkillListFragment.Callbacks, VideoGroupFragment.Callbacks, VideoListFragment.Callbacks,
        WhiteboardListFragment.Callbacks, MediaCategoryListFragment.Callbacks {

    public static final int REQUEST_TYPE_SKILL = 1;
    public static final int REQUEST_TYPE_VIDEO = 2;
    public static final int REQUEST_TYPE_WHITEBOARD = 3;
    public static final String EXTRA_REQUEST_TYPE = "request_type";

    public static final String RESULT_MEDIA_OBJECT_ID = "media_object_id";

    /**
     * List waiting for a purchase to finish. It is set in onPurchaseInitiated, then reloaded and
     * cleared in onPurchaseCompleted; a second purchase started before the first completes
     * replaces it.
     */
    private Reloadable mReloadable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Default result to none selected; update when media selected
        setResult(RESULT_CANCELED);

        // Adds the list only on first creation. After a recreate the fragment manager restores the
        // existing fragment and back stack, so adding again would put a second list in the
        // container.
        if (savedInstanceState == null) {
            // A missing extra gives REQUEST_TYPE_SKILL.
            int requestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_SKILL);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, getInitialFragment(requestType))
                    .commit();
        }
    }

    /**
     * Maps the request type to the first list. Any value other than 2 or 3 falls through to the
     * skill groups, the same as REQUEST_TYPE_SKILL.
     */
    private Fragment getInitialFragment(int requestType) {
        switch (requestType) {
            case REQUEST_TYPE_WHITEBOARD:
                return WhiteboardListFragment.newInstance(false);
            case REQUEST_TYPE_VIDEO:
                return VideoGroupFragment.newInstance(false);
            case REQUEST_TYPE_SKILL:
            default:
                return SkillGroupFragment.newInstance(false);
        }
    }

    @Override
    public void onBrowseSkillsPressed() {
        pushFragment(new SkillSectionsFragment());
    }

    @Override
    public void onSkillSelected(Skill skill) {
        setSelectedObjectAndFinish(skill.skillId);
    }

    /**
     * The launching intent itself is reused as the result, so the caller gets back its own extras,
     * such as EXTRA_REQUEST_TYPE, alongside RESULT_MEDIA_OBJECT_ID. This replaces the
     * RESULT_CANCELED default set in onCreate.
     */
    private void setSelectedObjectAndFinish(long mediaObjectId) {
        Intent result = getIntent();
        result.putExtra(RESULT_MEDIA_OBJECT_ID, mediaObjectId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBrowseVideosPressed() {
        pushFragment(new VideoSectionsFragment());
    }

    @Override
    public void onVideoSelected(Video video) {
        setSelectedObjectAndFinish(video.videoId);
    }

    @Override
    public void onNewWhiteboardSelected() {
    }

    @Override
    public void onWhiteboardSelected(long whiteboardId, String imagePath, String whiteboardTitle,
                                     boolean isDefaultWhiteboard) {
        // A non-positive id marks a whiteboard with no server id yet. It is uploaded first, and
        // the activity finishes only after saveWhiteboard runs; a positive id is returned
        // directly.
        if (whiteboardId <= 0) {
            Whiteboard whiteboard = new Whiteboard();
            whiteboard.whiteboardId = whiteboardId;
            // The new whiteboard is tagged with the current coach id from CoachSession.
            whiteboard.coachId = CoachSession.getInstance(MediaObjectSelectorActivity.this).getCoachId();
            whiteboard.title = whiteboardTitle;
            whiteboard.contentUrl = imagePath;
            uploadWhiteboard(whiteboard);
        } else {
            setSelectedObjectAndFinish(whiteboardId);
        }
    }

    private void uploadWhiteboard(final Whiteboard whiteboard) {
        // Runs the upload off the main thread, with a progress dialog shown from onPreExecute
        // until onPostExecute.
        new AsyncTask<Whiteboard, Void, Whiteboard>() {
            private ProgressDialog mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = new ProgressDialog(MediaObjectSelectorActivity.this, R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.media_object_selector_whiteboard_upload_progress));
                mProgress.show();
            }

            @Override
            protected Whiteboard doInBackground(Whiteboard... whiteboards) {
                Whiteboard newWhiteboard = whiteboards[0];

                ZenteTecClient client = new ZenteTecClient(MediaObjectSelectorActivity.this);
                WhiteboardUploadHandler whiteboardUploadHandler = new WhiteboardUploadHandler(
                        MediaObjectSelectorActivity.this, newWhiteboard);
                // The handler collects the outcome, and the server id is copied onto the
                // whiteboard only when it reports success. Otherwise the whiteboard keeps its
                // original non-positive id, and that id is what gets saved and returned.
                client.uploadWhiteboard(whiteboardUploadHandler);
                if(whiteboardUploadHandler.wasSuccessful()) {
                    newWhiteboard.whiteboardId = whiteboardUploadHandler.getWhiteboardId();
                }

                return newWhiteboard;
            }

            @Override
            protected void onPostExecute(Whiteboard newWhiteboard) {
                mProgress.dismiss();

                // If the activity is already finishing when the upload ends, nothing is stored
                // locally and the result is left as it was.
                if(!isFinishing()) {
                    saveWhiteboard(newWhiteboard);
                }
            }
        }.execute(whiteboard);
    }

    /**
     * Stores the whiteboard row through the content resolver under Whiteboard.CONTENT_URI, then
     * returns its id as the selection, so the local insert always comes before finish.
     */
    private void saveWhiteboard(Whiteboard whiteboard) {
        ContentValues values = new ContentValues();
        values.put("whiteboard_id", whiteboard.whiteboardId);
        values.put("content_url", whiteboard.contentUrl);
        values.put("whiteboard_title", whiteboard.title);
        values.put("coach_id", whiteboard.coachId);
        getContentResolver().insert(Whiteboard.CONTENT_URI, values);

        setSelectedObjectAndFinish(whiteboard.whiteboardId);
    }

    /**
     * Replaces the current list and records the step on the back stack, so Back returns to the
     * previous list instead of closing the selector.
     */
    private void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onMediaCategorySelected(MediaCategory category, MediaDescription description) {
        ListFragment nextFragment = null;
        // Only skill and video categories lead to a list. Any other description leaves the screen
        // unchanged.
        if (Skill.CATEGORIES_URI.equals(description.contentUri)) {
            nextFragment = SkillListFragment.newInstance(category.categoryTitle, false);
        } else if (Video.CATEGORIES_URI.equals(description.contentUri)) {
            nextFragment = VideoListFragment.newInstance(category.categoryTitle, false);
        }

        if(nextFragment != null) {
            pushFragment(nextFragment);
        }
    }

    @Override
    public void onAddMediaCategory(String categoryTitle, MediaDescription description) {

    }

    @Override
    public void onDeleteMediaCategory(MediaCategory mediaCategory, MediaDescription description) {

    }

    @Override
    public InAppPurchaseHelper.UsahInventory onInventoryRequest() {
        return getInventory();
    }

    @Override
    public void onPurchaseInitiated(String purchaseKey, Reloadable reloadable) {
        // Remembers which list asked for the purchase before starting it, so that list can refresh
        // when the purchase is confirmed.
        mReloadable = reloadable;
        purchaseItem(purchaseKey);
    }

    @Override
    public void onPurchaseCompleted() {
        super.onPurchaseCompleted();
        // Cleared after use so that each purchase reloads the requesting list once.
        if(mReloadable != null) {
            mReloadable.reload();
            mReloadable = null;
        }
    }
}
