/*
 * Hosts an editable, animated play board: a stage of draggable items laid over a background image,
 * a toolbar palette of player and image items, line drawing tools, and a seek bar that steps
 * through a fixed number of animation frames. Items dragged from the toolbar are moved onto the
 * stage and kept in mStageItems, and each one carries its own per-frame timeline. setTime is the
 * hub for that timeline: seeking, playback, layout changes and loading all go through it to
 * re-place every stage item for the current frame. Boards are written by saveFile and read back by
 * openFile in a little-endian binary layout. That layout is a version block, a background name,
 * two color indexes and length-prefixed items. Photos from the camera or gallery are copied to a
 * private file and shown as the stage background.
 */
package com.soltevex.whiteboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soltevex.whiteboard.R;
import com.soltevex.whiteboard.config.WhiteboardConfiguration;
import com.soltevex.whiteboard.dragdrop.DragController;
import com.soltevex.whiteboard.dragdrop.DragSource;
import com.soltevex.whiteboard.dragdrop.DropTarget;
import com.soltevex.whiteboard.dragdrop.DropTargetView;
import com.soltevex.whiteboard.ui.view.ColorSelectionPopup;
import com.soltevex.whiteboard.ui.view.ImageItemView;
import com.soltevex.whiteboard.ui.view.LineDrawingItemView;
import com.soltevex.whiteboard.ui.view.PlayerItemView;
import com.soltevex.whiteboard.ui.view.RotationView;
import com.soltevex.whiteboard.ui.view.ScalePanView;
import com.soltevex.whiteboard.ui.view.Stage;
import com.soltevex.whiteboard.ui.view.StageBackgroundImageView;
import com.soltevex.whiteboard.ui.view.StageLayout;
import com.soltevex.whiteboard.ui.view.Toolbar;
import com.soltevex.whiteboard.ui.view.WhiteboardItem;
import com.soltevex.whiteboard.util.BitmapUtils;
import com.soltevex.whiteboard.util.DataUtils;
import com.soltevex.whiteboard.util.UIUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhiteboardFragment extends Fragment
        implements Stage.Callbacks, DropTargetView.Callbacks,
        SeekBar.OnSeekBarChangeListener, RotationView.Callbacks,
        ScalePanView.Callbacks, StageBackgroundImageView.Callbacks,
        LineDrawingItemView.Callbacks, ColorSelectionPopup.Callbacks, Toolbar.Callbacks
{
    /**
     * Argument key read in onCreate; when true, the toolbar is hidden and dragging never shows the
     * trash, so the board can only be played back.
     */
    public static final String ARG_PLAYBACK_ONLY = "playback_only";

    /**
     * Frame count of every item timeline: 61 frames, indexed 0 to 60, which is also the seek bar
     * maximum.
     */
    public static final int NUM_FRAMES = 12 * 5 + 1;

    public static final int FRAMES_PER_SECOND = 4;
    /**
     * 1000 / 4 gives 250 ms between frames, so running from frame 0 to frame 60 takes 60 steps, or
     * 15 seconds.
     */
    public static final int FRAME_DURATION_MILLIS = 1000 / FRAMES_PER_SECOND;

    /**
     * Stores the playback flag in the argument bundle rather than a field, so onCreate can read it
     * back when the framework recreates the fragment.
     */
    public static WhiteboardFragment newInstance(boolean playbackOnly)
    {
        WhiteboardFragment fragment = new WhiteboardFragment();

        Bundle args = new Bundle();
        args.putBoolean(WhiteboardFragment.ARG_PLAYBACK_ONLY, playbackOnly);
        fragment.setArguments(args);

        return fragment;
    }

    private static final String TAG = "WB";

    private static final int REQUEST_PHOTO_PICK = 1;
    private static final int REQUEST_PHOTO_CAMERA = 2;

    /**
     * Host hooks for actions the fragment does not handle itself; onAttach wires them from the
     * activity or parent fragment, and every call site checks for null first.
     */
    public interface Callbacks
    {
        void onWhiteboardOpenFileClicked(WhiteboardFragment whiteboardFragment);
        void onWhiteboardSaveFileClicked(WhiteboardFragment whiteboardFragment);
        void onWhiteboardVideo(String url);
    }

    /**
     * Items currently on the stage, in the order they were added or loaded; saveFile writes them
     * in this order and setTime positions each of them.
     */
    private ArrayList<WhiteboardItem> mStageItems;

    private DragController mDragController;

    private Stage mStage;
    private ViewGroup mRootLayout;

    private Uri mPendingFileUri;

    private StageBackgroundImageView mStageBackground;

    private RotationView mRotationView;

    private Toolbar mToolbar;
    private View mToolbarSpacer;
    private DropTargetView mTrash;
    private View mTransport;
    private ScalePanView mScalePanView;

    /**
     * Drawing modes local to this fragment, distinct from the Toolbar mode constants handled in
     * onToolbarModeChanged.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PENCIL = 1;
    private static final int MODE_LINE = 2;
    private int mMode;
    /**
     * Last non-none drawing mode, restored after a line finishes and when the toolbar returns to
     * its pencil mode.
     */
    private int mLastMode;

    private ImageButton mBtnPencil;
    private ImageButton mBtnLine;

    private Button mAwayColorPicker;
    private WhiteboardConfiguration.PlayerColor mAwayColor;

    private Button mHomeColorPicker;
    private WhiteboardConfiguration.PlayerColor mHomeColor;

    private ImageButton mBtnRewind;
    private ImageButton mBtnPlayback;
    private SeekBar mSeek;
    private boolean mIsPlaying;
    /**
     * Frame index shown on the stage, 0 to NUM_FRAMES - 1; new items and drops record their
     * position at this frame.
     */
    private int mCurrentTime;

    private Callbacks mCallbacks;

    private boolean mPlaybackOnly;

    private LineDrawingItemView.LineDrawingConfiguration mLineDrawingConfiguration;
    /**
     * Line item waiting for the next stroke; setDrawingMode replaces it, and onLineFinishedDrawing
     * releases it so the drawn line stays on the stage.
     */
    private LineDrawingItemView mActiveLine;

    private Handler mPlaybackHandler;
    private Runnable mPlaybackRunnable;

    /**
     * Remembered so onViewCreated can restore it when the view is rebuilt, and so saveFile can
     * write its name.
     */
    private WhiteboardConfiguration.WhiteboardBackground mBackground;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPlaybackOnly = getArguments().getBoolean(ARG_PLAYBACK_ONLY);

        // The item registry is cleared and refilled from the configuration here, before any view
        // or file can ask the Factory to create or inflate items.
        WhiteboardItem.Factory.clearRegisteredItems();

        WhiteboardConfiguration.getConfiguration().onRegisterWhiteboardItems(getActivity());

        mStageItems = new ArrayList<WhiteboardItem>();

        // line
        mLineDrawingConfiguration = new LineDrawingItemView.LineDrawingConfiguration();
        mLineDrawingConfiguration.color = Color.BLUE;
        mLineDrawingConfiguration.strokeWidth = UIUtils.dipToPx(4, getResources());
        mLineDrawingConfiguration.strokeType = LineDrawingItemView.STROKE_TYPE_SOLID;
        mLineDrawingConfiguration.straightLine = true;

        mPlaybackHandler = new Handler();

        // One playback tick: it advances the seek bar by one frame, which reaches setTime through
        // onProgressChanged, then schedules itself again 250 ms later. At the last frame it stops
        // playback instead, and a tick that fires after stopPlayback does nothing because
        // mIsPlaying is checked first.
        mPlaybackRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (mIsPlaying && mPlaybackHandler != null)
                {
                    if (mCurrentTime < NUM_FRAMES - 1)
                    {
                        mSeek.setProgress(mCurrentTime + 1);
                        mPlaybackHandler.postDelayed(mPlaybackRunnable, FRAME_DURATION_MILLIS);
                    }
                    else
                    {
                        stopPlayback();
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Activity activity = getActivity();

        // The hosting activity takes priority; a parent fragment is used only when the activity
        // does not implement Callbacks, and setCallbacks can replace either.
        if (activity instanceof Callbacks)
        {
            mCallbacks = (Callbacks) activity;
        }
        else if (getParentFragment() instanceof Callbacks)
        {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mCallbacks = null;
    }

    public void setCallbacks(Callbacks callbacks)
    {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // All later setup depends on these views, so openFile calls made before this point are
        // deferred through mPendingFileUri.
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.whiteboard, container, false);

        mStage = (Stage) mRootLayout.findViewById(R.id.stage);
        mStageBackground = (StageBackgroundImageView) mRootLayout.findViewById(R.id.stage_background);
        mToolbar = (Toolbar) mRootLayout.findViewById(R.id.toolbar);
        mToolbarSpacer = mRootLayout.findViewById(R.id.toolbar_spacer);
        mTrash = (DropTargetView) mRootLayout.findViewById(R.id.trash);
        mTransport = mRootLayout.findViewById(R.id.transport);

        mBtnPlayback = (ImageButton) mRootLayout.findViewById(R.id.btn_playback);
        mBtnPlayback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mIsPlaying)
                {
                    stopPlayback();
                }
                else
                {
                    // startPlayback refuses to run from the last frame, so a play press at frame
                    // 60 first rewinds the seek bar to frame 0.
                    if (mCurrentTime == NUM_FRAMES - 1)
                    {
                        mSeek.setProgress(0);
                    }

                    startPlayback();
                }
            }
        });

        mBtnRewind = (ImageButton) mRootLayout.findViewById(R.id.btn_rewind);
        mBtnRewind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                stopPlayback();
                mSeek.setProgress(0);
            }
        });

        mSeek = (SeekBar) mRootLayout.findViewById(R.id.seek);
        // Seek bar progress maps directly to frame index, 0 to 60.
        mSeek.setMax(NUM_FRAMES - 1);

        mDragController = new DragController(getActivity());
        // The trash drop target is only shown while a drag is in progress and never in
        // playback-only mode.
        mDragController.setDragListener(new DragController.DragListener()
        {
            @Override
            public void onDragStart(DragSource source, Object info, int dragAction)
            {
                if (!mPlaybackOnly)
                {
                    showTrash(true);
                }
            }

            @Override
            public void onDragEnd()
            {
                showTrash(false);
            }
        });

        mSeek.setOnSeekBarChangeListener(this);

        mStage.setCallbacks(this);
        mStage.setDragController(mDragController);

        mStageBackground.setCallbacks(this);

        mToolbar.setDragController(mDragController);

        mTrash.setCallbacks(this);
        mTrash.setVisibility(View.GONE);

        // Both the stage and the trash are registered so a drag can end on either, reported
        // through the stage callbacks and onViewDroppedInTarget.
        mDragController.addDropTarget(mStage);
        mDragController.addDropTarget(mTrash);

        // setupToolbar needs mStageBackground and mDragController, both assigned above, and it
        // also assigns the pencil, line and color picker buttons that later calls use.
        setupToolbar();

        mToolbar.findViewById(R.id.toolbar_tab_open).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCallbacks != null)
                {
                    mCallbacks.onWhiteboardOpenFileClicked(WhiteboardFragment.this);
                }
            }
        });

        mToolbar.findViewById(R.id.toolbar_tab_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCallbacks != null)
                {
                    mCallbacks.onWhiteboardSaveFileClicked(WhiteboardFragment.this);
                }
            }
        });

        mToolbar.findViewById(R.id.toolbar_btn_snapshot).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The snapshot is saved to the device image store under the title "whiteboard"
                // with no description; the toast is shown without checking the insert result.
                takeSnapshot("whiteboard", null);

                Toast.makeText(getContext(), R.string.toast_snapshot_saved, Toast.LENGTH_SHORT).show();
            }
        });

        mToolbar.findViewById(R.id.toolbar_btn_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchCamera();
            }
        });

        mToolbar.findViewById(R.id.toolbar_btn_gallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchGallery();
            }
        });

        mToolbar.findViewById(R.id.toolbar_tab_help).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCallbacks != null)
                {
                    // The help tab hands a fixed tutorial video address to the host rather than
                    // playing it here.
                    mCallbacks.onWhiteboardVideo(
                            "http://media.example/Coaching/AppMaterials/iPadTutorial.mp4");
                }
            }
        });

        mScalePanView = (ScalePanView) mRootLayout.findViewById(R.id.scale_pan);
        mScalePanView.setCallbacks(this);

        return mRootLayout;
    }

    /**
     * Hides the toolbar, its spacer and the transport controls so the captured image shows only
     * the board, renders the root layout into a bitmap the size of the root, and then makes those
     * controls visible again. The background is drawn first, or white when the root has none, so
     * that transparent areas of the board are not left empty in the saved image.
     */
    private void takeSnapshot(String title, String description)
    {
        mToolbarSpacer.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        mTransport.setVisibility(View.GONE);

        Bitmap bitmap = Bitmap.createBitmap(mRootLayout.getWidth(), mRootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Drawable bg = mRootLayout.getBackground();

        if (bg != null)
        {
            bg.draw(c);
        }
        else
        {
            c.drawColor(Color.WHITE);
        }

        mRootLayout.draw(c);

        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, title, description);

        mToolbarSpacer.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mTransport.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fields survive while the fragment instance does, so a rebuilt view gets back the earlier
        // background and team colors; on first creation the configuration defaults are used.
        if (mBackground != null)
        {
            setBackground(mBackground);
        }
        else
        {
            applyDefaultBackground();
        }

        if (mAwayColor != null && mHomeColor != null)
        {
            setPlayerColors(mAwayColor, true);
            setPlayerColors(mHomeColor, false);
        }
        else
        {
            applyDefaultPlayerColors();
        }

        // Completes an openFile call that arrived before the stage existed, then clears the
        // pending uri so it is not opened again.
        if (mPendingFileUri != null)
        {
            openFile(mPendingFileUri);

            mPendingFileUri = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-places stage items at the frame the seek bar still holds.
        setTime(mSeek.getProgress());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Ends any drag in progress and removes queued playback ticks so nothing changes the board
        // while the fragment is paused.
        mDragController.cancelDrag();
        stopPlayback();
    }

    private void showTrash(boolean show)
    {
        mTrash.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the board with the contents of a saved file. Layout after the 10-byte version: int
     * background length L, one flag byte, L-1 name bytes, away and home color index bytes, int
     * item count, then for each item an int size followed by a type byte and size-1 payload bytes.
     * All ints are little-endian. Parsing stops at the first malformed part and logs it; items
     * already added stay on the board, and the time is still reset to frame 0.
     */
    public void openFile(Uri uri)
    {
        if (mStage == null)
        {
            mPendingFileUri = uri;
            return;
        }

        WhiteboardConfiguration configuration = WhiteboardConfiguration.getConfiguration();

        // Clearing first means a failed load leaves the default background and colors rather than
        // the previous board.
        resetWhiteboard();

        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int b;
        try
        {
            inputStream = new BufferedInputStream(getActivity().getContentResolver().openInputStream(uri));

            // Reads the whole stream into memory one byte at a time, so the parsing below can
            // index into a byte array with range checks.
            while ((b = inputStream.read()) >= 0)
            {
                outputStream.write(b);
            }

            byte[] data = outputStream.toByteArray();

            Log.i(TAG, "file size:  " + data.length + " bytes");

            // 15 bytes cover the fixed header: 10 version bytes, 4 length bytes and the flag byte.
            checkRange(data, 0, 15);

            byte[] bytes;
            String version = new String(DataUtils.bytesInRange(data, 0, 10), "UTF8");

            Log.i(TAG, "version:    " + version);

            bytes = DataUtils.bytesInRange(data, 10, 4);
            int backgroundLength = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            bytes = DataUtils.bytesInRange(data, 14, 1);
            boolean useCustomBackground = (1 == ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).get());

            // The stored length counts the flag byte plus the name, so the name is L-1 bytes
            // starting at 15; a length of 0 gives -1 and checkRange rejects it.
            checkRange(data, 15, backgroundLength - 1);
            bytes = DataUtils.bytesInRange(data, 15, backgroundLength-1);
            String backgroundName = new String(bytes, "UTF8");

            Log.i(TAG, "background: " + backgroundName);

            // Position just past the name: for a 6-byte name, L is 7 and the offset is 14 + 7 = 21
            // = 15 + 6.
            int offset = 14 + backgroundLength;

            if (useCustomBackground)
            {
                // Picks the first configured background whose name is a prefix of the stored name;
                // with no match the default applied by resetWhiteboard remains.
                for (WhiteboardConfiguration.WhiteboardBackground background :
                configuration.getBackgrounds())
                {
                    if (!TextUtils.isEmpty(backgroundName) && backgroundName.startsWith(background.name))
                    {
                        setBackground(background);
                        break;
                    }
                }
            }

            // Six bytes: the two color index bytes plus the 4-byte item count.
            checkRange(data, offset, 6);
            byte awayColorIndex = data[offset++];
            Log.i(TAG, "away color index: " + awayColorIndex);
            byte homeColorIndex = data[offset++];
            Log.i(TAG, "home color index: " + homeColorIndex);

            bytes = DataUtils.bytesInRange(data, offset, 4);
            offset += 4;
            int numItems = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
            Log.i(TAG, "number of items: " + numItems);

            for (int i = 0; i < numItems; i++)
            {
                checkRange(data, offset, 4);
                bytes = DataUtils.bytesInRange(data, offset, 4);
                offset += 4;
                int itemSize = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                Log.i(TAG, "item " + i + " size: " + itemSize);

                // Each item needs at least its type byte; a size of 0 or less stops the load here.
                if (itemSize < 1)
                {
                    throw new IOException("invalid item size: " + itemSize);
                }

                checkRange(data, offset, itemSize);
                bytes = DataUtils.bytesInRange(data, offset, itemSize);
                offset += itemSize;

                byte type = bytes[0];

                Log.i(TAG, "item type " + type);

                // The type byte selects the item kind and the rest of the item bytes are its
                // payload; the Factory gets a fresh empty timeline of NUM_FRAMES frames and the
                // current stage layout.
                WhiteboardItem item = WhiteboardItem.Factory.inflateItem(
                        getActivity(),
                        type,
                        DataUtils.bytesInRange(bytes, 1, bytes.length-1),
                        WhiteboardItem.Frame.createEmptyTimeline(NUM_FRAMES),
                        mStageBackground.getStageLayout());

                if (item != null)
                {
                    View v = item.getView();

                    v.setOnTouchListener(mStage);

                    // A View can only have one parent, so any earlier parent is removed before the
                    // stage adds it.
                    ViewParent parent = v.getParent();

                    if (parent != null && parent instanceof ViewGroup)
                    {
                        ((ViewGroup) parent).removeView(v);
                    }

                    mStage.addView(v);

                    mStageItems.add(item);
                }
            }

            // Indexes are read as signed bytes, so an index that saveFile wrote as -1 (no matching
            // option) comes back as -1 and fails the check, which keeps the default colors from
            // resetWhiteboard.
            WhiteboardConfiguration.PlayerColor[] playerColorOptions = configuration.getPlayerColorOptions();

            if (homeColorIndex >= 0 && homeColorIndex < playerColorOptions.length)
            {
                setPlayerColors(playerColorOptions[homeColorIndex], false);
            }

            if (awayColorIndex >= 0 && awayColorIndex < playerColorOptions.length)
            {
                setPlayerColors(playerColorOptions[awayColorIndex], true);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "unable to open file", e);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                outputStream.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "unable to close file", e);
            }
        }

        setTime(0);
    }

    /**
     * Rejects a read of length bytes at offset that would run outside data. The test subtracts
     * from data.length instead of adding offset + length so a large length cannot overflow int.
     * For example, 20 bytes of data with offset 15 and length 6 gives 15 > 14, so it throws.
     */
    private static void checkRange(byte[] data, int offset, int length) throws IOException
    {
        if (offset < 0 || length < 0 || offset > data.length - length)
        {
            throw new IOException("invalid file data at offset " + offset + ", length " + length);
        }
    }

    /**
     * Writes the board in the layout openFile reads, under path with a sanitized name and a .wbd
     * extension. Errors are logged and reported with a failure toast; the success toast is shown
     * only when no IOException occurred.
     */
    public void saveFile(File path, String filename)
    {
        FileOutputStream outputStream = null;

        WhiteboardConfiguration configuration = WhiteboardConfiguration.getConfiguration();

        try
        {
            // Dots become underscores first, and other characters outside the allowed set are also
            // replaced; for example "my.play 1" becomes "my_play_1.wbd".
            filename = filename.replace(".", "_").replaceAll("[^a-zA-Z0-9-_\\.]", "_") + ".wbd";
            final File file = new File(path, filename);

            path.mkdirs();
            file.createNewFile();

            outputStream = new FileOutputStream(file, false);

            // The version is written as exactly 10 bytes, zero-padded after the "1.01" text,
            // matching the fixed 10-byte read in openFile.
            byte[] bytes = new byte[10];

            byte[] versionBytes = "1.01".getBytes();

            for (int i = 0; i < 10; i++)
            {
                if (versionBytes.length > i)
                {
                    bytes[i] = versionBytes[i];
                }
            }

            outputStream.write(bytes);

            // length (i), hasBackground (b), background name (string)
            bytes = mBackground.name.getBytes();
            ByteBuffer backgroundName = ByteBuffer.allocate(4+1+bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            // The length counts the flag byte plus the name bytes, and the flag is always 1, so
            // openFile always attempts a background match on the name.
            backgroundName.putInt(1 + bytes.length);
            backgroundName.put((byte) 0x01);
            backgroundName.put(bytes);

            outputStream.write(backgroundName.array());

            int awayIndex = -1;
            int homeIndex = -1;

            WhiteboardConfiguration.PlayerColor[] playerColorOptions = configuration.getPlayerColorOptions();

            // Matches the current colors to option indexes by comparing both background and text
            // colors; a color not found stays -1, and the loop stops once both are found.
            for (int i = 0; i < playerColorOptions.length; i++)
            {
                if (playerColorOptions[i].backgroundColor == mAwayColor.backgroundColor &&
                    playerColorOptions[i].textColor == mAwayColor.textColor)
                {
                    awayIndex = i;
                }

                if (playerColorOptions[i].backgroundColor == mHomeColor.backgroundColor &&
                    playerColorOptions[i].textColor == mHomeColor.textColor)
                {
                    homeIndex = i;
                }

                if (awayIndex >= 0 && homeIndex >= 0)
                {
                    break;
                }
            }

            ByteBuffer colors = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
            colors.put((byte) awayIndex);
            colors.put((byte) homeIndex);

            outputStream.write(colors.array());

            ByteBuffer numItems = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            numItems.putInt(mStageItems.size());

            outputStream.write(numItems.array());

            for (WhiteboardItem item : mStageItems)
            {
                // A null compress result is written as an empty payload, so the item still has its
                // type byte and a size of 1.
                byte[] data = item.compress();

                if (data == null)
                {
                    data = new byte[0];
                }

                // length (i), type (byte)
                ByteBuffer info = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
                info.putInt(1 + data.length);
                info.put((byte) item.getTypeIdentifier());

                outputStream.write(info.array());
                outputStream.write(data);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "unable to save file", e);
            Toast.makeText(getActivity(), R.string.toast_whiteboard_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        finally
        {
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "unable to close file", e);
            }
        }

        Toast.makeText(getActivity(), R.string.toast_whiteboard_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerColorSelected(WhiteboardConfiguration.PlayerColor color, boolean away)
    {
        setPlayerColors(color, away);
    }

    /**
     * Records the color for one side, paints that side's picker button, then recolors every player
     * item of that side in both the toolbar palette and on the stage. setupToolbar must have run
     * first, since the picker buttons are assigned there.
     */
    public void setPlayerColors(WhiteboardConfiguration.PlayerColor color, boolean away)
    {
        if (away)
        {
            mAwayColor = color;
            mAwayColorPicker.setBackgroundColor(mAwayColor.backgroundColor);
            mAwayColorPicker.setTextColor(mAwayColor.textColor);
        }
        else
        {
            mHomeColor = color;
            mHomeColorPicker.setBackgroundColor(mHomeColor.backgroundColor);
            mHomeColorPicker.setTextColor(mHomeColor.textColor);
        }

        List<WhiteboardItem> items = mToolbar.getWhiteboardItems();
        items.addAll(mStageItems);

        for (WhiteboardItem item : items)
        {
            if (item instanceof PlayerItemView && ((PlayerItemView) item).isAway() == away)
            {
                ((PlayerItemView) item).setColors(color.backgroundColor, color.textColor);
            }
        }
    }

    /**
     * Horizontal row sized to its content width and the parent's full height; used for one row of
     * player items in the palette.
     */
    private LinearLayout createLinearLayout()
    {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        return layout;
    }

    /**
     * Builds the toolbar contents from the configuration: home and away player rows, image items,
     * drawing buttons and background choices. It also decides whether the toolbar collapses while
     * dragging. Player items from the palette are dragged through the toolbar's touch handling and
     * become stage items when dropped.
     */
    private void setupToolbar()
    {
        mToolbar.setCallbacks(this);
        mToolbar.setLineDrawingConfiguration(mLineDrawingConfiguration);

        // position colors
        mHomeColorPicker = (Button) mToolbar.findViewById(R.id.toolbar_home_color_selector);
        mHomeColorPicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View btn)
            {
                ColorSelectionPopup popup = new ColorSelectionPopup(
                        btn, mStageBackground.getStageLayout(), false);

                popup.setCallbacks(WhiteboardFragment.this);
                popup.show((View) btn.getParent());
            }
        });

        mAwayColorPicker = (Button) mToolbar.findViewById(R.id.toolbar_away_color_selector);
        mAwayColorPicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View btn)
            {
                ColorSelectionPopup popup = new ColorSelectionPopup(
                        btn, mStageBackground.getStageLayout(), true);

                popup.setCallbacks(WhiteboardFragment.this);
                popup.show((View) btn.getParent());
            }
        });

        final ViewGroup homePlayers = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_home_players);
        final ViewGroup awayPlayers = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_away_players);

        String[] positions = WhiteboardConfiguration.getConfiguration().getPlayerPositions();
        LinearLayout homeLinearLayout = null;
        LinearLayout awayLinearLayout = null;

        // Starts a new row every 6 positions, for home and away alike; with 11 positions this
        // gives rows of 6 and 5 on each side. Each position creates two player items, and only the
        // second is marked as away.
        for (int position = 0; position < positions.length; position++)
        {
            if (position % 6 == 0)
            {
                homeLinearLayout = createLinearLayout();
                homePlayers.addView(homeLinearLayout);

                awayLinearLayout = createLinearLayout();
                awayPlayers.addView(awayLinearLayout);
            }

            PlayerItemView player = WhiteboardItem.Factory.createPlayerItem(getActivity());
            player.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            player.setOnTouchListener(mToolbar);
            player.setText(positions[position]);

            homeLinearLayout.addView(player);

            player = WhiteboardItem.Factory.createPlayerItem(getActivity());
            player.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            player.setOnTouchListener(mToolbar);
            player.setText(positions[position]);
            player.setIsAway(true);

            awayLinearLayout.addView(player);
        }

        final ViewGroup imageObjects = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_image_objects);

        for (ImageItemView item : WhiteboardItem.Factory.getImageItems())
        {
            item.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            item.setOnTouchListener(mToolbar);
            imageObjects.addView(item);

            // An 8 dp square spacer is added after each image item to keep the palette entries
            // apart.
            View separator = new View(getActivity());

            int sz = Math.round(UIUtils.dipToPx(8, getResources()));
            separator.setLayoutParams(new RelativeLayout.LayoutParams(sz, sz));
            imageObjects.addView(separator);
        }

        // input buttons
        mBtnPencil = (ImageButton) mToolbar.findViewById(R.id.toolbar_btn_pencil);
        mBtnPencil.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View btn)
            {
                if (mMode != MODE_PENCIL)
                {
                    setDrawingMode(MODE_PENCIL);
                }
            }
        });

        mBtnLine = (ImageButton) mToolbar.findViewById(R.id.toolbar_btn_line);
        mBtnLine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View btn)
            {
                if (mMode != MODE_LINE)
                {
                    setDrawingMode(MODE_LINE);
                }
            }
        });

        final ViewGroup backgrounds = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_backgrounds);

        for (final WhiteboardConfiguration.WhiteboardBackground background :
        WhiteboardConfiguration.getConfiguration().getBackgrounds())
        {
            ImageButton btn = new ImageButton(getActivity());
            btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btn.setImageResource(background.thumbnailResourceId);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only buttons after the first get a 16 dp top margin, so the list does not start with
            // a gap.
            if (backgrounds.getChildCount() > 0)
            {
                layoutParams.topMargin = Math.round(UIUtils.dipToPx(16, getResources()));
            }

            btn.setLayoutParams(layoutParams);
            btn.setBackgroundResource(R.drawable.rounded_rect_border);

            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setBackground(background);
                }
            });

            // The tag links the button to its background so setBackground and previewPhoto can
            // find and re-highlight the buttons.
            btn.setTag(background);

            backgrounds.addView(btn);
        }

        if (mPlaybackOnly)
        {
            mToolbar.setVisibility(View.GONE);
            mToolbarSpacer.setVisibility(View.GONE);
        }

        StageLayout stageLayout = new StageLayout();
        stageLayout.scale = 1.0f;

        mToolbar.setStageLayout(stageLayout);

        // Sets the panel width to 280 dp and turns on collapse-on-drag when that is over half the
        // screen width. At density 2 it is 560 px, which on a 1080 px wide screen exceeds 540, so
        // the toolbar collapses during drags.
        View layoutPanel = mToolbar.findViewById(R.id.toolbar_layout_panel);

        ViewGroup.LayoutParams layoutParams = layoutPanel.getLayoutParams();
        layoutParams.width = Math.round(UIUtils.dipToPx(280, getResources()));
        mToolbar.updateViewLayout(mToolbar.findViewById(R.id.toolbar_layout_panel), layoutParams);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mToolbar.setShouldCollapseOnDrag((layoutParams.width > metrics.widthPixels / 2f));
    }

    @Override
    public void onLineSelected(LineDrawingItemView.LineDrawingConfiguration configuration)
    {
        // Re-running setDrawingMode with the same mode replaces the waiting line with one that
        // uses the new style; in MODE_NONE it only drops the waiting line.
        mLineDrawingConfiguration = configuration;
        setDrawingMode(mMode);
    }

    @Override
    public void onToolbarModeChanged(int lastMode, int newMode)
    {
        // Any other toolbar mode turns drawing off. Returning restores the last drawing mode, which
        // is pencil the first time.
        if (newMode == Toolbar.MODE_PENCIL)
        {
            if (mLastMode == MODE_NONE)
            {
                mLastMode = MODE_PENCIL;
            }

            setDrawingMode(mLastMode);
        }
        else
        {
            setDrawingMode(MODE_NONE);
        }
    }

    /**
     * Clears both button highlights, removes an unused waiting line, then highlights the chosen
     * tool. For pencil or line it also adds a new full-stage line item at 0,0 through
     * addViewToStage, so the line joins mStageItems with its own timeline. The stroke width is
     * multiplied by the stage scale so it matches the current zoom; line mode differs from pencil
     * only in drawing straight lines.
     */
    public void setDrawingMode(int mode)
    {
        mBtnPencil.setBackgroundResource(R.drawable.rounded_rect_border);
        mBtnLine.setBackgroundResource(R.drawable.rounded_rect_border);

        if (mActiveLine != null)
        {
            removeViewFromStage(mActiveLine);
            mActiveLine = null;
        }

        mMode = mode;

        switch (mode)
        {
            case MODE_PENCIL:
                mBtnPencil.setBackgroundResource(R.drawable.rounded_rect_border_solid);
                break;
            case MODE_LINE:
                mBtnLine.setBackgroundResource(R.drawable.rounded_rect_border_solid);
                break;
        }

        if (mMode != MODE_NONE)
        {
            mLastMode = mMode;

            mActiveLine = WhiteboardItem.Factory.createLineItem(getActivity());
            mActiveLine.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mActiveLine.setStageLayout(mStageBackground.getStageLayout());
            mActiveLine.setCallbacks(this);
            mActiveLine.setColor(mLineDrawingConfiguration.color);
            mActiveLine.setStrokeType(mLineDrawingConfiguration.strokeType);
            mActiveLine.setStrokeWidth(mLineDrawingConfiguration.strokeWidth * mStageBackground.getStageLayout().scale);
            mActiveLine.setStraightLine(MODE_LINE == mMode);

            addViewToStage(mActiveLine, 0, 0);
        }
    }

    @Override
    public void onLineFinishedDrawing(LineDrawingItemView v)
    {
        // Clearing the field first keeps the finished line on the stage, because setDrawingMode
        // then creates a new waiting line instead of removing this one.
        mActiveLine = null;

        setDrawingMode(mLastMode);
    }

    public void setBackground(WhiteboardConfiguration.WhiteboardBackground background)
    {
        mBackground = background;

        // Only a positive resource id changes the image, so a background without one keeps the
        // current image while still being recorded and highlighted.
        if (background.backgroundResourceId > 0)
        {
            mStageBackground.setImageResource(background.backgroundResourceId);
        }

        ViewGroup backgrounds = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_backgrounds);

        for (int i = 0; i < backgrounds.getChildCount(); i++)
        {
            View btn = backgrounds.getChildAt(i);

            // Buttons are matched by background name, not identity; every other tagged button, and
            // any untagged child, gets the plain border.
            if (btn.getTag() instanceof WhiteboardConfiguration.WhiteboardBackground &&
                background.name.equals(((WhiteboardConfiguration.WhiteboardBackground)btn.getTag()).name))
            {
                btn.setBackgroundResource(R.drawable.rounded_rect_border_solid);
            }
            else
            {
                btn.setBackgroundResource(R.drawable.rounded_rect_border);
            }
        }
    }

    @Override
    public void onStageLayoutChanged(ScalePanView panView, StageLayout stageLayout)
    {
        // A pan or zoom goes to the background view, and items are re-placed at the current frame
        // for the new layout.
        mStageBackground.setStageLayout(stageLayout);
        setTime(mCurrentTime);
    }

    @Override
    public void onStageLayoutReset()
    {
        mStageBackground.resetStageLayout();
    }

    @Override
    public void onStageBackgroundImageDidLayout(StageLayout stageLayout)
    {
        Log.v(TAG, "stage scale: " + stageLayout.scale + " offset left: " + stageLayout.leftOffset + " top: " + stageLayout.topOffset);

        // Once the background has laid out, the pan view gets the same layout and items are
        // re-placed so they line up with the image.
        mScalePanView.setStageLayout(stageLayout);

        setTime(mCurrentTime);
    }

    /**
     * Moves a view onto the stage with stage touch handling. A WhiteboardItem also gets the
     * current layout, a fresh empty timeline and its position at the current frame, and joins
     * mStageItems. Items that ask to adjust after a drop are re-placed on the next message-loop
     * pass, after the stage has added and measured them.
     */
    public void addViewToStage(View v, int x, int y)
    {
        v.setOnTouchListener(mStage);
        ViewParent parent = v.getParent();

        if (parent != null && parent instanceof ViewGroup)
        {
            ((ViewGroup)parent).removeView(v);
        }

        mStage.addView(v);

        if (v instanceof WhiteboardItem)
        {
            WhiteboardItem item = (WhiteboardItem) v;
            item.setStageLayout(mStageBackground.getStageLayout());
            item.setTimeline(WhiteboardItem.Frame.createEmptyTimeline(NUM_FRAMES));
            item.setPosition(x, y, mCurrentTime);
            mStageItems.add(item);

            if (item.shouldAdjustLayoutOnDrop())
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setTime(mCurrentTime);
                    }
                });
            }
        }
    }

    public void removeViewFromStage(View v)
    {
        v.setOnTouchListener(null);
        mStage.removeView(v);
        // The view is removed from mStageItems by equality, which works because stage items are
        // their own views.
        mStageItems.remove(v);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Every progress change, from the user, from playback ticks or from setProgress calls,
        // re-places items at that frame.
        setTime(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    private void applyDefaultPlayerColors()
    {
        WhiteboardConfiguration.PlayerColor[] playerColorOptions =
        WhiteboardConfiguration.getConfiguration().getPlayerColorOptions();

        // Away defaults to the first color option and home to the third, so the configuration
        // needs at least three options.
        setPlayerColors(playerColorOptions[0], true);
        setPlayerColors(playerColorOptions[2], false);
    }

    private void applyDefaultBackground()
    {
        setBackground(WhiteboardConfiguration.getConfiguration().getBackgrounds()[0]);
    }

    /**
     * Detaches and removes every stage item, restores the default background and colors, and moves
     * to frame 0. The seek bar is reset after setTime so the control matches; if its progress
     * changes, onProgressChanged places the items at frame 0 again.
     */
    public void resetWhiteboard()
    {
        for (WhiteboardItem item : mStageItems)
        {
            item.getView().setOnTouchListener(null);
            mStage.removeView(item.getView());
        }

        mStageItems.clear();

        applyDefaultBackground();
        applyDefaultPlayerColors();

        setTime(0);
        mSeek.setProgress(0);
    }

    /**
     * Places every stage item for one frame. Any item whose view has left the stage is put back
     * with stage touch handling first, so all items in mStageItems end up on the stage at that
     * frame.
     */
    public void setTime(int time)
    {
        mCurrentTime = time;

        StageLayout stageLayout = mStageBackground.getStageLayout();

        for (WhiteboardItem item : mStageItems)
        {
            View v = item.getView();
            ViewParent parent = v.getParent();

            if (parent != mStage)
            {
                if (parent != null)
                {
                    ((ViewGroup) parent).removeView(v);
                }

                v.setOnTouchListener(mStage);
                mStage.addView(v);
            }

            item.setStageLayout(stageLayout);
            item.locateInTime(time, stageLayout);
        }
    }

    public void startPlayback()
    {
        // Already at the last frame there is nothing to play; the play button rewinds before
        // calling this.
        if (mCurrentTime == mSeek.getMax())
        {
            return;
        }

        mIsPlaying = true;
        mBtnPlayback.setImageResource(R.drawable.ic_pause);

        // Removing queued ticks before posting keeps repeated starts from running two tick chains
        // at once.
        mPlaybackHandler.removeCallbacks(mPlaybackRunnable);
        mPlaybackHandler.post(mPlaybackRunnable);
    }

    public void stopPlayback()
    {
        mIsPlaying = false;
        mBtnPlayback.setImageResource(R.drawable.ic_play);

        mPlaybackHandler.removeCallbacks(mPlaybackRunnable);
    }

    @Override
    public void onWhiteboardItemDroppedOnStage(WhiteboardItem item, int x, int y)
    {
        // Converts the drop point, the item's top-left corner, into its center in unscaled stage
        // coordinates. For example x 100 with width 40 gives 120; a left offset of 20 gives 100; a
        // scale of 2 gives 50. An item already on the stage only records its position at the
        // current frame, while a new one is added.
        View view = item.getView();

        float posX = x + (view.getWidth() / 2f);
        float posY = y + (view.getHeight() / 2f);
        float scale = mStageBackground.getStageLayout().scale;
        posX = posX - mStageBackground.getStageLayout().leftOffset;
        posY = posY - mStageBackground.getStageLayout().topOffset;

        x = Math.round(posX / scale);
        y = Math.round(posY / scale);

        if (view.getParent() == mStage)
        {
            item.setPosition(x, y, mCurrentTime);
        }
        else
        {
            addViewToStage(view, x, y);
        }
    }

    @Override
    public void onWhiteboardItemDoubleTapped(WhiteboardItem item)
    {
        if (!item.canRotate())
        {
            return;
        }

        // The rotation start notice is posted 10 ms later instead of being called now.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                item.onRotationWillStart();
            }
        }, 10);

        View view = item.getView();

        mRotationView = new RotationView(getActivity());
        mRotationView.setCallbacks(this);
        mRotationView.setTag(view);

        // Centers the rotation overlay on the item: the stage offset within the root, plus the
        // item offset within the stage, plus half the item size.
        int x = mStage.getLeft() + view.getLeft() + Math.round(view.getWidth() / 2f);
        int y = mStage.getTop() + view.getTop() + Math.round(view.getHeight() / 2f);

        mRotationView.setTarget(x, y, item.getAngle());
        mRotationView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay covers the whole root and is tagged with the item's view, which the rotation
        // callbacks use to reach the item.
        mRootLayout.addView(mRotationView);
    }

    @Override
    public void onRotationViewDidRotate(RotationView rotationView, int degrees)
    {
        if (rotationView.getTag() instanceof WhiteboardItem)
        {
            ((WhiteboardItem) rotationView.getTag()).setAngle(degrees);
        }
    }

    @Override
    public void onRotationViewDismissed(RotationView rotationView, int degrees)
    {
        // Ends the rotation on the item, then removes the overlay and drops its callbacks so the
        // fragment holds no rotation view afterwards.
        if (rotationView.getTag() instanceof WhiteboardItem)
        {
            ((WhiteboardItem) rotationView.getTag()).onRotationDidFinish();
        }

        mRootLayout.removeView(mRotationView);
        mRotationView.setCallbacks(null);
        mRotationView = null;
    }

    @Override
    public void onViewDroppedInTarget(View view, DropTarget target)
    {
        // A drop on the trash removes a stage item from the stage and from mStageItems; a view
        // from anywhere else is only detached from its parent.
        if (mTrash == target)
        {
            if (view.getParent() == mStage)
            {
                removeViewFromStage(view);
            }
            else
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public void launchGallery()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_PHOTO_PICK);
    }

    private String mPendingPhotoFilename;

    /**
     * Builds a timestamped .JPG path, to the second, under the app's external data folder when
     * storage is mounted or the internal files folder otherwise. It creates the folder and file if
     * the file does not exist yet, and returns null only when creation throws.
     */
    private File generateNewFile()
    {
        File f = null;

        String filename = "img_";
        filename += new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        filename += ".JPG";

        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                Environment.getExternalStorageDirectory() + File.separator + "Android/data" + File.separator + getActivity().getPackageName() + File.separator + "img" :
                getActivity().getFilesDir() + File.separator + "img";

        String filePath = path + File.separator + filename;

        f = new File(filePath);

        try
        {
            if (!f.exists())
            {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Could not create file", e);
            return null;
        }

        return f;
    }

    /**
     * Looks up the file path column for a content uri; the result is null when the query returns
     * no cursor or no rows.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                res = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }

            cursor.close();
        }

        return res;
    }

    /**
     * Copies the whole source file through channels; both channels are closed by the try block,
     * and true is returned only after the transfer completes.
     */
    private boolean copyFile(File src, File dst)
    {
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel())
        {
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            return true;
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "file not found", e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "unable to copy file", e);
        }

        return false;
    }

    /**
     * The target path is recorded before the camera starts because the camera writes straight to
     * that file and previewPhoto later reads it from mPendingPhotoFilename. Nothing is launched if
     * no file could be created.
     */
    public void launchCamera()
    {
        File file = generateNewFile();

        if (file != null)
        {
            mPendingPhotoFilename = file.getAbsolutePath();

            Uri uri = Uri.fromFile(file);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            startActivityForResult(i, REQUEST_PHOTO_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both requests.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_PHOTO_PICK:
                    String fromPath = getRealPathFromURI(data.getData());

                    File to = generateNewFile();

                    // A picked image with no file path, or one that cannot be copied, leaves the
                    // background as it is.
                    if (fromPath != null && to != null && copyFile(new File(fromPath), to))
                    {
                        mPendingPhotoFilename = to.getAbsolutePath();

                        previewPhoto();
                    }
                    break;
                case REQUEST_PHOTO_CAMERA:
                    // The camera result carries no image; the photo is already in the file whose
                    // path was recorded in launchCamera.
                    previewPhoto();
                    break;
            }
        }
    }

    /**
     * Decodes the pending photo sampled to about the screen width in both dimensions, rotates it
     * as BitmapUtils decides from the file, and shows it as the stage background. Preset buttons
     * are un-highlighted since none applies; mBackground is not changed, so a later save still
     * writes the earlier preset name. The toolbar is then switched to its none mode.
     */
    private void previewPhoto()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int sz = metrics.widthPixels;
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(mPendingPhotoFilename, sz, sz);

        bitmap = BitmapUtils.rotateImageIfRequired(getActivity(), bitmap, mPendingPhotoFilename);

        mStageBackground.setImageBitmap(bitmap);

        ViewGroup backgrounds = (ViewGroup) mToolbar.findViewById(R.id.toolbar_layout_backgrounds);

        for (int i = 0; i < backgrounds.getChildCount(); i++)
        {
            View btn = backgrounds.getChildAt(i);

            if (btn.getTag() instanceof WhiteboardConfiguration.WhiteboardBackground)
            {
                btn.setBackgroundResource(R.drawable.rounded_rect_border);
            }
        }

        mToolbar.setMode(Toolbar.MODE_NONE);
    }
}
