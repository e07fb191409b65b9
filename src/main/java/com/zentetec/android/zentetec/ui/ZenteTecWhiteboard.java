/*
 * Connects the whiteboard editor to the main activity. It answers the editor's open and save
 * buttons with dialogs, turns a picked file into a pending file URI, and shows the editor either
 * in the activity's detail pane or in a separate WhiteboardActivity. mPendingWhiteboardUri carries
 * the file from onWhiteboardSelected or showWhiteboardFromUri into showWhiteboard, which opens and
 * clears it when it uses the detail pane. mCurrentWhiteboardFileName is the name the save dialog
 * offers and the name used for saving.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.soltevex.whiteboard.config.HockeyConfiguration;
import com.soltevex.whiteboard.config.WhiteboardConfiguration;
import com.soltevex.whiteboard.ui.WhiteboardFragment;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;

import java.io.File;

public class ZenteTecWhiteboard implements WhiteboardFragment.Callbacks,
        TextInputDialogFragment.Callbacks {

    private static final String DIALOG_WHITEBOARD_OPEN = "wb_open";
    private static final String DIALOG_WHITEBOARD_SAVE = "wb_save";

    private MainActivity mActivity;
    private AppWindow mAppWindow;

    private WhiteboardFragment mWhiteboard;

    /**
     * Default name for the save dialog; it is null after a new whiteboard is chosen.
     */
    private String mCurrentWhiteboardFileName;

    /**
     * Set before showWhiteboard runs. The detail path opens it once and clears it, while the
     * activity path passes it as intent data and leaves it set.
     */
    private Uri mPendingWhiteboardUri;

    public ZenteTecWhiteboard(MainActivity activity, AppWindow window) {
        mActivity = activity;
        mAppWindow = window;
    }

    @Override
    public void onTextInputDialogFinished(TextInputDialogFragment dialog, String text) {
        // The entered text becomes the default for the next save; the file is written by the
        // fragment that showWhiteboard created most recently.
        mCurrentWhiteboardFileName = text;
        File whiteboardDir = getLocalWhiteboardFileDirectory(mActivity);
        mWhiteboard.saveFile(whiteboardDir, mCurrentWhiteboardFileName);
    }

    /**
     * User-saved whiteboards go in whiteboard/user/ under the external files directory, while
     * non-local picks are read from whiteboard/ itself.
     */
    public static File getLocalWhiteboardFileDirectory(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        return new File(externalFilesDir, "whiteboard/user/");
    }

    @Override
    public void onWhiteboardOpenFileClicked(WhiteboardFragment whiteboard) {
        WhiteboardListDialogFragment dialog = new WhiteboardListDialogFragment();
        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_WHITEBOARD_OPEN);
    }

    @Override
    public void onWhiteboardSaveFileClicked(WhiteboardFragment whiteboard) {
        TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(
                mActivity.getString(R.string.dialog_whiteboard_save_title),
                mActivity.getString(R.string.dialog_whiteboard_save_hint_name),
                mCurrentWhiteboardFileName);
        dialog.setCallbacks(this);
        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_WHITEBOARD_SAVE);
    }

    public void onNewWhiteboardSelected() {
        // Cleared so the next save dialog offers no name for the new board.
        mCurrentWhiteboardFileName = null;
        if (mWhiteboard != null) {
            mWhiteboard.resetWhiteboard();
        }
        dismissWhiteboardListDialog();
    }

    public void onWhiteboardSelected(long itemId, String filename, final String title,
            boolean isLocal) {
        dismissWhiteboardListDialog();
        // When external storage is not ready, only the dialog is dismissed and nothing opens.
        if (ContentPinner.isExternalStorageReady()) {
            if (isLocal) {
                // Every ".wbd" is removed from the name, e.g. "drill.wbd" gives "drill", and that
                // bare name is offered when saving again.
                mCurrentWhiteboardFileName = filename.replace(".wbd", "");
                mPendingWhiteboardUri = Uri.parse("file://" +
                        getLocalWhiteboardFileDirectory(mActivity).getAbsolutePath() + "/" +
                        filename);
            }
            else {
                // Non-local files get a name built from the whiteboard_copy string and the title,
                // so a later save goes to the user folder instead of over the file in whiteboard/.
                mCurrentWhiteboardFileName = mActivity.getString(R.string.whiteboard_copy, title);
                mPendingWhiteboardUri = Uri.parse("file://" +
                        mActivity.getExternalFilesDir(null).getAbsolutePath() + "/whiteboard/" +
                        filename);
            }

            // Posted after the dismissal queued above; both run on this thread's queue in order,
            // so the dialog closes before the editor is shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showWhiteboard(title, true);
                }
            });
        }
    }

    private void dismissWhiteboardListDialog() {
        WhiteboardListDialogFragment dialog =
                (WhiteboardListDialogFragment) mActivity
                        .getSupportFragmentManager()
                        .findFragmentByTag(DIALOG_WHITEBOARD_OPEN);
        if (dialog != null) {
            // The dismissal is deferred to a later message on this thread instead of running
            // inside the current call.
            new Handler().post(dialog::dismiss);
        }
    }

    @Override
    public void onWhiteboardVideo(String videoUrl) {
        mActivity.playVideo("Whiteboard Tutorial", videoUrl);
    }

    public void showWhiteboard(String title, boolean detail) {
        // The configuration is set on every call, before either path runs.
        WhiteboardConfiguration.setConfiguration(new HockeyConfiguration());
        if (!detail) {
            Intent intent = new Intent(mActivity, WhiteboardActivity.class);
            // The URI may be null here, and this path leaves mPendingWhiteboardUri set.
            intent.setData(mPendingWhiteboardUri);
            intent.putExtra(WhiteboardActivity.EXTRA_TITLE, title);
            mActivity.startActivity(intent);
        }
        else {
            // The title comes from the given title, otherwise from the file name of a file URI; if
            // neither applies, the activity title stays unchanged.
            if (!TextUtils.isEmpty(title)) {
                mActivity.setTitle(title);
            }
            else if (mPendingWhiteboardUri != null &&
                    mPendingWhiteboardUri.getScheme().equals("file")) {
                mActivity.setTitle(mPendingWhiteboardUri.getLastPathSegment());
            }

            // A new fragment replaces any earlier one in mWhiteboard, so saving and stopPlayback
            // act on the newest one.
            WhiteboardFragment whiteboard = mWhiteboard = WhiteboardFragment.newInstance(true);
            whiteboard.setCallbacks(this);
            mActivity.appWindow().showDetailFragment(whiteboard);

            if (mPendingWhiteboardUri != null) {
                whiteboard.openFile(mPendingWhiteboardUri);
                // Cleared so that the next whiteboard shown does not reopen this file.
                mPendingWhiteboardUri = null;
            }
        }
    }

    public void stopPlayback() {
        // Does nothing until a detail-pane whiteboard has been created.
        if (mWhiteboard != null) {
            mWhiteboard.stopPlayback();
        }
    }

    public boolean isWhiteboardUri(Uri uri) {
        String type = null;
        if (uri != null) {
            type = mActivity.getContentResolver().getType(uri);
        }
        // A uri counts when its resolved type is zentetec/x-wbd or its last path segment ends in
        // "wbd" (e.g. "drill.wbd"). Any uri whose type is application/octet-stream also counts. A
        // null uri never matches, since its type stays null.
        return (uri != null &&
                ("zentetec/x-wbd".equals(type) ||
                        (uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith("wbd")))) ||
                "application/octet-stream".equals(type);
    }

    public void showWhiteboardFromUri(Uri uri) {
        // Called from MainActivity.onCreate, before its window and navigator exist: the editor
        // opens over the home page that follows.
        mPendingWhiteboardUri = uri;
        showWhiteboard(null, false);
    }
}
