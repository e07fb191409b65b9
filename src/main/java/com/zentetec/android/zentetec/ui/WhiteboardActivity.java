/*
 * Hosts a full-screen whiteboard fragment and connects it to dialogs for opening and saving
 * drawings. The fragment's open and save callbacks show a list dialog or a text-input dialog. A
 * pick from the list or an entered name comes back here, where the file URI or save directory is
 * worked out and passed to the fragment. mCurrentWhiteboardFileName holds the last chosen name so
 * the save dialog can prefill it; it is not kept across recreation.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.soltevex.whiteboard.config.HockeyConfiguration;
import com.soltevex.whiteboard.config.WhiteboardConfiguration;
import com.soltevex.whiteboard.ui.WhiteboardFragment;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;

import java.io.File;

public class WhiteboardActivity extends AppCompatActivity
        implements WhiteboardFragment.Callbacks, WhiteboardListFragment.Callbacks, TextInputDialogFragment.Callbacks {

    /**
     * The tags let dismissWhiteboardListDialog find the open list dialog again.
     */
    private static final String DIALOG_WHITEBOARD_OPEN = "wb_open";
    private static final String DIALOG_WHITEBOARD_SAVE = "wb_save";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PLAYBACK_ONLY = "playback_only";

    private WhiteboardFragment mWhiteboard;
    /**
     * Starts null; it is set by saving or opening a board and cleared by starting a new one.
     */
    private String mCurrentWhiteboardFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean playbackOnly = getIntent().getBooleanExtra(EXTRA_PLAYBACK_ONLY, false);

        // Configuration and fragment are set up only on first creation; after recreation the
        // fragment manager restores the fragment, and it is looked up again.
        if (savedInstanceState != null) {
            mWhiteboard = (WhiteboardFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        } else {
            // The global whiteboard configuration is set before the fragment is created.
            WhiteboardConfiguration.setConfiguration(new HockeyConfiguration());

            mWhiteboard = WhiteboardFragment.newInstance(playbackOnly);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mWhiteboard).commit();

            // A data URI on the launching intent is opened at once.
            Uri uri = getIntent().getData();
            if (uri != null) {
                mWhiteboard.openFile(uri);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextInputDialogFinished(TextInputDialogFragment dialog, String text) {
        // The entered text becomes both the file name and the name the next save dialog offers.
        mCurrentWhiteboardFileName = text;
        File directory = ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(this);
        mWhiteboard.saveFile(directory, mCurrentWhiteboardFileName);
        ((USAHMobileCoachApplication) getApplication()).getAnalytics().trackEvent("whiteboard", "whiteboard_saved", null);
    }

    @Override
    public void onWhiteboardOpenFileClicked(WhiteboardFragment whiteboard) {
        WhiteboardListDialogFragment fragment = new WhiteboardListDialogFragment();
        fragment.show(getSupportFragmentManager(), DIALOG_WHITEBOARD_OPEN);
    }

    @Override
    public void onWhiteboardSaveFileClicked(WhiteboardFragment whiteboard) {
        // The dialog is prefilled with the current name, which is null for a new or unsaved board.
        final TextInputDialogFragment fragment = TextInputDialogFragment.newInstance(
                getString(R.string.dialog_whiteboard_save_title),
                getString(R.string.dialog_whiteboard_save_hint_name),
                mCurrentWhiteboardFileName);
        fragment.setCallbacks(this);
        fragment.show(getSupportFragmentManager(), DIALOG_WHITEBOARD_SAVE);
    }

    @Override
    public void onNewWhiteboardSelected() {
        mCurrentWhiteboardFileName = null;
        // The null check means the name and list dialog are still cleared even without a fragment.
        if (mWhiteboard != null) mWhiteboard.resetWhiteboard();
        dismissWhiteboardListDialog();
    }

    @Override
    public void onWhiteboardSelected(long id, String contentUrlOrName, String title, boolean isLocal) {
        // The list dialog is dismissed before the storage check, so it closes even when nothing
        // can be opened.
        dismissWhiteboardListDialog();

        // When external storage is not ready the selection is ignored and the current name stays
        // unchanged.
        if (ContentPinner.isExternalStorageReady()) {
            Uri uri;
            if (isLocal) {
                mCurrentWhiteboardFileName = contentUrlOrName.replace(".wbd", "");
                uri = Uri.parse("file://" + ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(this).getAbsolutePath() + "/" + contentUrlOrName);
                mWhiteboard.openFile(uri);
            } else {
                // A non-local board is opened from the app's external files "whiteboard" folder,
                // and the name comes from whiteboard_copy with its title, so a save goes under
                // that name rather than the board's own.
                mCurrentWhiteboardFileName = getString(R.string.whiteboard_copy, title);
                uri = Uri.parse("file://" + getExternalFilesDir(null).getAbsolutePath() + "/whiteboard/" + contentUrlOrName);
                mWhiteboard.openFile(uri);
            }
        }
    }

    private void dismissWhiteboardListDialog() {
        // This is null when the list dialog was never shown or has already been removed.
        final WhiteboardListDialogFragment dialog = (WhiteboardListDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_WHITEBOARD_OPEN);
        if (dialog != null) {
            // Dismiss on the next pass of the message loop
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onWhiteboardVideo(String uri) {
        // Opens the given URI in the video player under a fixed title.
        Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
        intent.putExtra(ExoVideoPlayerActivity.EXTRA_TITLE, "Whiteboard Tutorial");
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

}
