/*
 * Shows one practice plan as an ordered list of practice objects and lets a coach add, edit,
 * reorder, delete and open them. A CursorLoader reads the plan's rows from the content provider's
 * join URI, and the nested adapter turns each row into a skill, video, image, text or whiteboard
 * object. Every edit is written through executeDatabaseOperations, which applies a provider batch
 * and then notifies the join URI so the loader reloads the list. Images are added in several
 * steps: storage permission, document picker, name dialog, background upload, and finally a local
 * insert. The host activity must implement Callbacks, and the practice is sent to the app's
 * background service on every pause.
 */
package com.zentetec.android.zentetec.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.client.ImageUploadHandler;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.MediaObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.RinkLocation;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * List fragment for a single practice. It is also the result target of the object-type picker, the
 * text-object editor and the name-input dialog, all of which it shows as child fragments.
 */
public class CoachPracticeDetailFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        PracticeObjectSelectorDialogFragment.Callbacks, TextObjectEditDialogFragment.Callbacks,
        TextInputDialogFragment.Callbacks {
    /**
     * Argument keys written by newInstance and read back in onCreate, so both must use the same
     * strings.
     */
    private static final String ARGS_PRACTICE = "practice";
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";
    private static final String DIALOG_TEXT_OBJECT_EDIT = "text_object_edit";
    private static final String DIALOG_SELECT_PRACTICE_OBJECT = "select_practice_object";
    /**
     * Request codes that let onActivityResult tell a media-object pick apart from a gallery pick.
     */
    private static final int REQUEST_MEDIA_OBJECT = 1000;
    private static final int REQUEST_GALLERY = 2000;
    /**
     * Permission request code that onRequestPermissionsResult checks before it launches the
     * gallery.
     */
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 9;
    /**
     * Host activity, set in onAttach and cleared in onDetach; code that runs after an async step
     * checks it for null.
     */
    private Callbacks mCallbacks;
    private Practice mPractice;
    private PracticeObjectAdapter mAdapter;
    /**
     * Last row checked in two-pane mode, kept so the row can be unchecked when the selection is
     * cleared to INVALID_POSITION.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private boolean mTwoPane;
    /**
     * Image chosen in the gallery, held here while the name dialog is open;
     * onTextInputDialogFinished reads it once a name has been entered.
     */
    private Uri mPendingImageUri;

    public CoachPracticeDetailFragment() {
    }

    /**
     * Factory the host should use: onCreate reads both arguments and expects them to be present.
     * The practice is wrapped with Parceler so that it can go into the Bundle.
     */
    public static CoachPracticeDetailFragment newInstance(Practice practice, boolean twoPaneMode) {
        CoachPracticeDetailFragment fragment = new CoachPracticeDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPaneMode);
        args.putParcelable(ARGS_PRACTICE, Parcels.wrap(practice));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance or given the same arguments some other way.
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        mPractice = Parcels.unwrap(getArguments().getParcelable(ARGS_PRACTICE));
        // The adapter starts with no cursor; rows appear only after the loader delivers one in
        // onLoadFinished.
        mAdapter = new PracticeObjectAdapter(this);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_practice_detail, container, false);
        TextView header = (TextView) rootView.findViewById(R.id.plain_list_header);
        header.setText(mPractice.title);
        // The rink overview and analyze rows sit outside the list, so after a tap any list
        // selection is cleared with INVALID_POSITION.
        rootView.findViewById(R.id.rink_overview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onRinkOverviewSelected(mPractice);
                setSelectedItem(ListView.INVALID_POSITION);
            }
        });
        rootView.findViewById(R.id.analyze_practice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onAnalyzePracticeSelected(mPractice);
                setSelectedItem(ListView.INVALID_POSITION);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu holds the add action and the share provider, both handled below.
        setHasOptionsMenu(true);
        // In two-pane mode the list keeps one checked row, and the detail pane opens on the rink
        // overview straight away so it is never empty.
        if (mTwoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mCallbacks.onRinkOverviewSelected(mPractice);
        }

        // restartLoader is used instead of initLoader, so each time the activity is created a new
        // query runs for this practice, id 0, with this fragment as callbacks.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        // The sync is started before super.onPause, so the practice is sent to the service on
        // every pause, even when nothing changed.
        syncPracticePlan();
        super.onPause();
    }

    /**
     * Hands the whole practice to the background service as a Parceler-wrapped extra under the
     * "modify_coach_practice" action; this fragment uses no result from it.
     */
    private void syncPracticePlan() {
        Intent syncPractice = new Intent(getActivity(), ZenteTecService.class);
        syncPractice.setAction("modify_coach_practice");
        syncPractice.putExtra("practice", Parcels.wrap(mPractice));
        getActivity().startService(syncPractice);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        activity.setTitle(R.string.practices_title);
    }

    /**
     * The share intent is built once, here, so the sponsor impressions in getShareIntent are
     * reported each time the menu is created, not each time the user shares.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.coach_practice_detail, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_web_share);
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // The listener only logs an analytics event. Returning false leaves the share itself to
        // the provider and its chosen target.
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                USAHMobileCoachApplication app =
                        (USAHMobileCoachApplication) getActivity().getApplication();
                app.getAnalytics().trackEvent("share", "share_coach_plan", null);
                return false;
            }
        });
        shareActionProvider.setShareIntent(getShareIntent());
    }

    /**
     * The add action opens the picker for the object type. The picker replies through the
     * on*ObjectSelected callbacks below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add: {
                PracticeObjectSelectorDialogFragment dialog = new PracticeObjectSelectorDialogFragment();
                dialog.show(getChildFragmentManager(), DIALOG_SELECT_PRACTICE_OBJECT);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a plain-text ACTION_SEND intent: the practice title as subject, and as body the
     * formatted share string with the title and share URL.
     */
    public Intent getShareIntent() {
        String shareUrl = mPractice.getShareUrl();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mPractice.title);
        // The title and URL go into the one format argument, separated by a newline. Each sponsor
        // detail is then added on a line of its own.
        StringBuilder sb = new StringBuilder(getString(R.string.share_text_practice, mPractice.title + " \n" + shareUrl));
        SponsorProvider sponsorProvider = new SponsorProvider();
        for (SponsorPlacement placement
                : sponsorProvider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.SHARE)) {
            sb.append("\n").append(placement.sponsor.detail);
        }
        // Impressions are reported while the intent is built, not when it is sent.
        sponsorProvider.reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.SHARE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        return shareIntent;
    }

    /**
     * A new text object starts from the editor with id 0. onTextObjectEditDialogFinished reads
     * that 0 as "create" and not as "update".
     */
    @Override
    public void onTextObjectSelected() {
        TextObjectEditDialogFragment newDialog = TextObjectEditDialogFragment.newInstance(0L);
        newDialog.show(getChildFragmentManager(), DIALOG_TEXT_OBJECT_EDIT);
    }

    /**
     * The request types are read back in idColumnForMediaObjectRequestType.
     */
    @Override
    public void onSkillObjectSelected() {
        requestMediaObject(MediaObjectSelectorActivity.REQUEST_TYPE_SKILL);
    }

    /**
     * Same path as skills, with the video request type; the type returned in the result picks the
     * video id column.
     */
    @Override
    public void onVideoObjectSelected() {
        requestMediaObject(MediaObjectSelectorActivity.REQUEST_TYPE_VIDEO);
    }

    @Override
    public void onWhiteboardObjectSelected() {
        requestMediaObject(MediaObjectSelectorActivity.REQUEST_TYPE_WHITEBOARD);
    }

    /**
     * Images do not use MediaObjectSelectorActivity. They go through the storage-permission check
     * and then the system document picker.
     */
    @Override
    public void onImageObjectSelected() {
        checkReadExternalStoragePermission();
    }

    /**
     * The request type goes out as the "request_type" extra. onActivityResult expects the selector
     * to return it under the same key, together with "media_object_id".
     */
    private void requestMediaObject(int requestType) {
        Intent intent = new Intent(getContext(), MediaObjectSelectorActivity.class);
        intent.putExtra("request_type", requestType);
        startActivityForResult(intent, REQUEST_MEDIA_OBJECT);
    }

    /**
     * Launches the gallery right away when the permission is already held or the device is below
     * API 16. Otherwise it asks for the permission and waits for onRequestPermissionsResult.
     */
    private void checkReadExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                launchGallery();
            }
        } else {
            launchGallery();
        }
    }

    /**
     * Launches the gallery only for this request code when exactly one result comes back and it is
     * granted. A denial, or a result with no grants, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchGallery();
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks for image documents the app can open as a
     * stream; the chosen URI comes back under REQUEST_GALLERY.
     */
    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MEDIA_OBJECT results carry the chosen type and id. A missing type falls back to a skill,
        // and a missing id falls back to 0. Canceled results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_OBJECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The type decides which practice-object column gets the id; see
                // idColumnForMediaObjectRequestType.
                int requestType = data.getIntExtra("request_type", MediaObjectSelectorActivity.REQUEST_TYPE_SKILL);
                long objectId = data.getLongExtra("media_object_id", 0);
                addPracticeObject(requestType, objectId);
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // data is dereferenced with no null check, so an OK result must carry an intent.
                final Uri imageUri = data.getData();
                // The no-argument Handler posts to the current thread's looper, so the name dialog
                // is shown in a later main-thread message and not from inside the result callback.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveImageResponse(imageUri);
                    }
                });
            }
        }
    }

    /**
     * Stores the URI for later use and asks the user to name the image. The upload starts only
     * when the dialog returns a name.
     */
    private void saveImageResponse(Uri photoUri) {
        mPendingImageUri = photoUri;
        TextInputDialogFragment fragment = TextInputDialogFragment.newInstance(
                getString(R.string.image_upload_save_as),
                getString(R.string.image_upload_save_as_hint), null);
        fragment.show(getChildFragmentManager(), "image_name");
    }

    /**
     * An empty or null name cancels the image: nothing is uploaded or stored, and mPendingImageUri
     * is left as it was.
     */
    @Override
    public void onTextInputDialogFinished(TextInputDialogFragment dialog, String input) {
        if (!TextUtils.isEmpty(input)) {
            createImageObject(input, mPendingImageUri);
        }
    }

    /**
     * The new image belongs to the practice's coach. It keeps the picker URI as a string in
     * localContentPath and has no server id until the upload gives it one.
     */
    private void createImageObject(String title, Uri imageFile) {
        ImageObject image = new ImageObject();
        image.coachId = mPractice.coachId;
        image.title = title;
        // If a SecurityException is thrown, the permission check runs again and the upload still
        // goes ahead with localContentPath unset.
        try {
            image.localContentPath = imageFile.toString();
        } catch (SecurityException e) {
            checkReadExternalStoragePermission();
        }

        // The local insert happens in saveImage only after the upload returns a positive id, so an
        // image whose upload failed never shows up in the list.
        uploadImage(image);
    }

    /**
     * A progress dialog is shown on the main thread before the upload and dismissed when it
     * finishes, whatever the result.
     */
    private void uploadImage(ImageObject image) {
        AsyncTask<ImageObject, Void, ImageObject> task = new AsyncTask<ImageObject, Void, ImageObject>() {
            private ProgressDialog mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = new ProgressDialog(getContext(), R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.media_object_selector_whiteboard_upload_progress));
                mProgress.show();
            }

            // Runs off the main thread. The image id is copied over only when the upload reports
            // success. The object is returned either way, and onPostExecute stores it locally only
            // when it has that id.
            @Override
            protected ImageObject doInBackground(ImageObject... params) {
                ImageObject object = params[0];
                Context context = getContext();
                ImageUploadHandler uploadHandler = new ImageUploadHandler(context, object);
                new ZenteTecClient(context).uploadImage(uploadHandler);
                if (uploadHandler.wasSuccessful()) {
                    object.imageObjectId = uploadHandler.getImageId();
                }

                return object;
            }

            @Override
            protected void onPostExecute(ImageObject imageObject) {
                mProgress.dismiss();
                // The result is stored only while the fragment is attached and its host activity
                // is still running.
                if (getActivity() != null && !getActivity().isFinishing() && imageObject.imageObjectId > 0) {
                    saveImage(imageObject);
                }
            }
        };
        task.execute(image);
    }

    /**
     * Writes the uploaded image row and a practice-object row that links it to this practice in a
     * single batch, so the list sees both together.
     */
    private void saveImage(ImageObject image) {
        ContentValues imageValues = new ContentValues();
        imageValues.put("image_object_id", image.imageObjectId);
        imageValues.put("image_object_title", image.title);
        imageValues.put("coach_id", image.coachId);
        imageValues.put("image_object_local_content_path", image.localContentPath);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ImageObject.CONTENT_URI).withValues(imageValues).build());
        // The link uses the server image id. Its practice-object id and position are computed now,
        // from the rows stored before this batch runs.
        operations.add(createPracticeObjectInsertOperation("practice_object_image_id", image.imageObjectId));
        executeDatabaseOperations(operations);
    }

    /**
     * Only the practice-object link is inserted here; the skill, video or whiteboard row it points
     * to is expected to exist already.
     */
    private void addPracticeObject(int type, long objectId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String idColumn = idColumnForMediaObjectRequestType(type);
        operations.add(createPracticeObjectInsertOperation(idColumn, objectId));
        executeDatabaseOperations(operations);
    }

    /**
     * Maps request type to a practice object column: video and whiteboard have their own, and
     * every other value, skill included, maps to skill. These types must match the ones passed to
     * requestMediaObject.
     */
    private String idColumnForMediaObjectRequestType(int requestType) {
        String idColumn;
        switch (requestType) {
            case MediaObjectSelectorActivity.REQUEST_TYPE_VIDEO:
                idColumn = "practice_object_video_id";
                break;
            case MediaObjectSelectorActivity.REQUEST_TYPE_WHITEBOARD:
                idColumn = "practice_object_whiteboard_id";
                break;
            default:
                idColumn = "practice_object_skill_id";
        }

        return idColumn;
    }

    /**
     * Creates or updates a text object, depending on whether its id is still 0.
     */
    @Override
    public void onTextObjectEditDialogFinished(TextObjectEditDialogFragment dialog, TextObject textObject) {
        // Id 0 marks an object from the add flow. An edited object keeps the id it was loaded
        // with, since onEditTextObject passes that id to the dialog.
        boolean isNew = textObject.textObjectId == 0;
        if (isNew) {
            // New text objects get a negative local id from generateLocalId, so they stay apart
            // from positive ids.
            textObject.textObjectId = generateLocalId(TextObject.CONTENT_URI, "text_object_id");
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("text_object_id", textObject.textObjectId);
        values.put("text_object_title", textObject.title);
        values.put("text_object_description", textObject.description);
        values.put("text_object_location_id", textObject.locationId);
        values.put("coach_id", textObject.coachId);

        // A new object needs both its own row and a link row for this practice. An edit updates
        // only the text row, selected by id, and the existing link is kept.
        if (isNew) {
            operations.add(ContentProviderOperation.newInsert(TextObject.CONTENT_URI).withValues(values).build());
            operations.add(createPracticeObjectInsertOperation("practice_object_text_id", textObject.textObjectId));
        } else {
            String where = "text_object_id=?";
            String param = Long.toString(textObject.textObjectId);
            String[] params = new String[]{param};
            operations.add(ContentProviderOperation.newUpdate(TextObject.CONTENT_URI).withSelection(where, params)
                    .withValues(values).build());
        }

        executeDatabaseOperations(operations);
    }

    /**
     * Builds the insert for one practice-object row: a new local id, this practice's id, the given
     * media-id column and the next position. Every path that adds an object calls this.
     */
    private ContentProviderOperation createPracticeObjectInsertOperation(String idColumn, long objectId) {
        // Both queries run on the calling thread when the operation is built, not when the batch
        // is applied.
        long nextPracticeObjectId = generateLocalId(PracticeObject.CONTENT_URI, "practice_object_id");
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(PracticeObject.CONTENT_URI);
        builder.withValue("practice_object_id", nextPracticeObjectId);
        builder.withValue("practice_object_practice_id", mPractice.practiceId);
        builder.withValue(idColumn, objectId);
        builder.withValue("practice_object_position", generateNextPosition());
        return builder.build();
    }

    /**
     * Finds the lowest id in the table, sorted ascending by idColumn, and returns one below it
     * when that id is negative, otherwise -1. Examples: ids -3, 2, 7 give -4; ids 2, 7 give -1; an
     * empty table gives -1. Locally created rows therefore count down -1, -2, -3 and never clash
     * with positive ids.
     */
    private long generateLocalId(Uri uri, String idColumn) {
        Cursor reader = getContext().getContentResolver().query(
                uri, new String[] { idColumn }, null, null, idColumn);
        long id = -1;
        if (reader != null) {
            if (reader.moveToFirst()) {
                long lastId = reader.getLong(0);
                if (lastId < 0) {
                    id = lastId - 1;
                }
            }

            reader.close();
        }

        return id;
    }

    /**
     * Returns one more than the highest position stored for this practice, or 1 when it has no
     * objects. Positions 1, 2 and 5 give 6, so new objects always go at the end and gaps left by
     * deletes stay.
     */
    private int generateNextPosition() {
        Cursor c = getContext().getContentResolver().query(
                PracticeObject.CONTENT_URI,
                new String[]{"practice_object_position"},
                "practice_object_practice_id=?",
                new String[] {Long.toString(mPractice.practiceId)},
                "practice_object_position DESC LIMIT 1");
        int position = 1;
        if (c != null) {
            if (c.moveToFirst()) {
                position = c.getInt(0) + 1;
            }
            c.close();
        }
        return position;
    }

    /**
     * Fails fast if the host activity does not implement Callbacks, because the header clicks and
     * row selection call it without checking.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check is made on getActivity(), not on the context argument.
        Activity activity = getActivity();
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that background tasks finishing after detach, such as pinWhiteboard, skip the
        // callback.
        mCallbacks = null;
    }

    /**
     * Row taps share the selection logic used by the header rows and the host.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * Handles a list selection, or clears it when given INVALID_POSITION. In two-pane mode it
     * first updates the adapter and the list's checked state, then it opens the row's media object
     * through the host.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);

            // Clearing unchecks the last activated row. A real position is scrolled to and
            // checked.
            if (position == ListView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }

            mActivatedPosition = position;
        }

        // INVALID_POSITION only clears the selection and never reaches the host.
        if (mCallbacks != null && position != AdapterView.INVALID_POSITION) {
            // May return null for a row whose media ids are all 0. That value is passed on to
            // onMediaObjectSelected as it is.
            final MediaObject mediaObject = mAdapter.getMediaObject(position);
            // Remote whiteboards are pinned before being shown
            if (mediaObject instanceof Whiteboard && !mediaObject.pinned) {
                Whiteboard whiteboard = (Whiteboard) mediaObject;
                if (!whiteboard.isLocal()) {
                    // The callback for a remote unpinned whiteboard is deferred until pinning has
                    // finished in the background.
                    pinWhiteboard(whiteboard);
                    return;
                }
            }
            mCallbacks.onMediaObjectSelected(mediaObject);
        }
    }

    /**
     * Pins the whiteboard off the main thread if it is not pinned yet, then opens it. A network
     * failure is only logged, so the whiteboard opens whether or not the pin worked.
     */
    private void pinWhiteboard(Whiteboard whiteboard) {
        AsyncTask<Whiteboard, Void, Whiteboard> task = new AsyncTask<Whiteboard, Void, Whiteboard>() {
            @Override
            protected Whiteboard doInBackground(Whiteboard... params) {
                Whiteboard whiteboard = params[0];
                ContentPinner pinner = new ContentPinner(getContext(), UserPinnedContent.PIN_CONTENT_TYPE_WHITEBOARD, whiteboard.whiteboardId);
                if (!pinner.isPinned()) {
                    try {
                        pinner.pin();
                    } catch (NetworkRequest.NetworkException e) {
                        e.printStackTrace();
                    }
                }

                return whiteboard;
            }

            @Override
            protected void onPostExecute(Whiteboard whiteboard) {
                if (mCallbacks != null) {
                    mCallbacks.onMediaObjectSelected(whiteboard);
                }
            }
        };

        task.execute(whiteboard);
    }

    /**
     * Queries the join URI for this practice's rows only, sorted by position ascending. The
     * columns must stay in step with the indexes in PracticeObjectQuery.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SelectionBuilder builder = new SelectionBuilder();
        builder.where("practice_object_practice_id=?", Long.toString(mPractice.practiceId));

        return new CursorLoader(
                getActivity(),
                PracticeObject.CONTENT_JOIN_TYPES_URI,
                PracticeObjectQuery.PROJECTION,
                builder.getSelection(),
                builder.getSelectionArgs(),
                "practice_object_position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the cursor it replaces. The loader delivers a new cursor after each
        // notifyChange from executeDatabaseOperations.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets, so the adapter no longer holds a cursor the
        // loader is about to close.
        mAdapter.changeCursor(null);
    }

    /**
     * Removes only the link row for this practice. The skill, video, image, text or whiteboard row
     * stays, and the positions of the other rows are not packed, so gaps can appear.
     */
    private void onObjectDelete(PracticeObject object) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(PracticeObject.CONTENT_URI)
        .withSelection("practice_object_id=?",
                new String[] { Long.toString(object.practiceObjectId)}).build());

        executeDatabaseOperations(operations);
    }

    private void onObjectMoveUp(PracticeObject object) {
        moveObject(object, true);
    }

    private void onObjectMoveDown(PracticeObject object) {
        moveObject(object, false);
    }

    /**
     * Swaps positions with the nearest neighbour in the given direction. Example: objects at 1, 3
     * and 4; moving up the one at 4 finds 3 (the highest below 4), gives itself 3 and gives the
     * neighbour 4. Because the search uses < or > and not position ±1, gaps left by deletes are
     * skipped.
     */
    private void moveObject(PracticeObject object, boolean movingUp) {
        // Moving up looks for the largest lower position (DESC), moving down for the smallest
        // higher one (ASC). LIMIT 1 keeps the single nearest row.
        String sortOrder = movingUp ? " DESC" : " ASC";
        String comparison = movingUp ? "<" : ">";
        ContentResolver cr = getActivity().getContentResolver();
        // Find the neighbouring object and swap positions with it
        Cursor c = cr.query(
                PracticeObject.CONTENT_URI,
                new String[]{"practice_object_id",
                        "practice_object_position"},
                "practice_object_practice_id=? AND " +
                "practice_object_position" + comparison + "?",
                new String[]{Long.toString(object.practiceId), Integer.toString(object.position)},
                "practice_object_position" + sortOrder + " LIMIT 1");

        // Stays empty when the object is already first or last, so no batch and no change
        // notification are sent.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                long adjacentObjectId = c.getLong(0);
                int adjacentPosition = c.getInt(1);
                // Both updates go into one batch, so the two positions are swapped together.
                operations.add(ContentProviderOperation.newUpdate(PracticeObject.CONTENT_URI)
                        .withSelection("practice_object_id=?",
                                new String[] { Long.toString(object.practiceObjectId) })
                        .withValue("practice_object_position", adjacentPosition).build());
                operations.add(ContentProviderOperation.newUpdate(PracticeObject.CONTENT_URI)
                        .withSelection("practice_object_id=?",
                                new String[] { Long.toString(adjacentObjectId) })
                        .withValue("practice_object_position", object.position).build());

            }
            c.close();
        }

        if (!operations.isEmpty()) {
            executeDatabaseOperations(operations);
        }
    }

    /**
     * Applies the operations in one provider batch. A failure is only logged, and the join URI is
     * notified in every case, so the loader always re-queries.
     */
    private void executeDatabaseOperations(ArrayList<ContentProviderOperation> operations) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        try {
            contentResolver.applyBatch(ZenteTecProvider.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        contentResolver.notifyChange(PracticeObject.CONTENT_JOIN_TYPES_URI, null);
    }

    /**
     * Only the text-object row menu reaches this, so the cast holds. The dialog gets the existing
     * id, and that is how its result is treated as an update.
     */
    private void onEditTextObject(PracticeObject object) {
        TextObjectEditDialogFragment dialog =
                TextObjectEditDialogFragment.newInstance(((TextObject) object.mediaObject).textObjectId);
        dialog.show(getChildFragmentManager(), DIALOG_TEXT_OBJECT_EDIT);
    }

    /**
     * Contract the host activity must implement: the two header actions pass the practice, and a
     * list selection passes the media object it built.
     */
    public interface Callbacks {
        void onRinkOverviewSelected(Practice practice);
        void onAnalyzePracticeSelected(Practice practice);
        void onMediaObjectSelected(MediaObject mediaObject);
    }

    /**
     * Turns joined practice-object rows into views of two kinds, media and text. It keeps the
     * object whose menu was opened last and sends the menu actions back to the fragment's private
     * handlers.
     */
    public static class PracticeObjectAdapter extends CursorAdapter implements PopupMenu.OnMenuItemClickListener {
        private LayoutInflater mInflater;
        private CoachPracticeDetailFragment mFragment;
        private PracticeObject mSelectedObject;
        private int mSelectedPosition = ListView.INVALID_POSITION;

        /**
         * Starts with no cursor and auto-requery off; the fragment's loader supplies cursors
         * through changeCursor.
         */
        public PracticeObjectAdapter(CoachPracticeDetailFragment listFragment) {
            super(listFragment.getContext(), null, false);
            mFragment = listFragment;
            mInflater = LayoutInflater.from(mFragment.getContext());
        }

        /**
         * Returns null when there is no cursor or the position is out of range. Otherwise it
         * builds the link fields and the media object from the same row.
         */
        public PracticeObject getPracticeObject(int position) {
            Cursor c = getCursor();
            if (c != null && c.moveToPosition(position)) {
                PracticeObject object = new PracticeObject();
                object.practiceObjectId = c.getLong(PracticeObjectQuery.PRACTICE_OBJECT_ID);
                object.practiceId = c.getLong(PracticeObjectQuery.PRACTICE_ID);
                object.coachId = c.getLong(PracticeObjectQuery.COACH_ID);
                object.position = c.getInt(PracticeObjectQuery.POSITION);
                // getMediaObject moves the cursor to the same position again, so the fields above
                // have already been read.
                object.mediaObject = getMediaObject(position);

                return object;
            }
            return null;
        }

        /**
         * Chooses the media type by the first non-zero id in a fixed order: skill, video, image,
         * text, whiteboard. A row with more than one id is shown as the earliest type, and a row
         * with none yields null.
         */
        public MediaObject getMediaObject(int position) {
            MediaObject mediaObject;
            Cursor c = getCursor();
            if (c != null && c.moveToPosition(position)) {

                long skillId = c.getLong(PracticeObjectQuery.SKILL_ID);
                long videoId = c.getLong(PracticeObjectQuery.VIDEO_ID);
                long textObjectId = c.getLong(PracticeObjectQuery.TEXT_OBJECT_ID);
                long imageObjectId = c.getLong(PracticeObjectQuery.IMAGE_OBJECT_ID);
                long whiteboardId = c.getLong(PracticeObjectQuery.WHITEBOARD_ID);

                if (skillId != 0) {
                    Skill skill = new Skill();
                    skill.skillId = skillId;
                    skill.contentUrl = c.getString(PracticeObjectQuery.SKILL_CONTENT_URL);
                    skill.title = c.getString(PracticeObjectQuery.SKILL_TITLE);
                    skill.totalPages = c.getInt(PracticeObjectQuery.SKILL_TOTAL_PAGES);
                    skill.pinStatus = c.getInt(PracticeObjectQuery.PIN_STATUS);
                    // A skill or video counts as pinned only when pin_status is PIN_STATUS_PINNED.
                    // Other status values leave it unpinned.
                    skill.pinned = UserPinnedContent.PIN_STATUS_PINNED == skill.pinStatus;
                    mediaObject = skill;
                } else if (videoId != 0) {
                    Video video = new Video();
                    video.videoId = videoId;
                    video.title = c.getString(PracticeObjectQuery.VIDEO_TITLE);
                    video.contentUrl = c.getString(PracticeObjectQuery.VIDEO_CONTENT_URL);
                    video.pinStatus = c.getInt(PracticeObjectQuery.PIN_STATUS);
                    video.pinned = UserPinnedContent.PIN_STATUS_PINNED == video.pinStatus;
                    mediaObject = video;
                } else if (imageObjectId != 0) {
                    ImageObject image = new ImageObject();
                    image.imageObjectId = imageObjectId;
                    image.title = c.getString(PracticeObjectQuery.IMAGE_OBJECT_TITLE);
                    image.imageUrl = c.getString(PracticeObjectQuery.IMAGE_OBJECT_IMAGE_URL);
                    image.localContentPath = c.getString(PracticeObjectQuery.IMAGE_OBJECT_LOCAL_FILE_PATH);
                    image.coachId = c.getLong(PracticeObjectQuery.IMAGE_OBJECT_COACH_ID);
                    mediaObject = image;
                } else if (textObjectId != 0) {
                    TextObject textObject = new TextObject();
                    textObject.textObjectId = textObjectId;
                    textObject.title = c.getString(PracticeObjectQuery.TEXT_OBJECT_TITLE);
                    textObject.description = c.getString(PracticeObjectQuery.TEXT_OBJECT_DESCRIPTION);
                    textObject.locationId = c.getLong(PracticeObjectQuery.TEXT_OBJECT_LOCATION_ID);
                    textObject.coachId = c.getLong(PracticeObjectQuery.TEXT_OBJECT_COACH_ID);
                    mediaObject = textObject;
                } else if (whiteboardId != 0) {
                    Whiteboard whiteboard = new Whiteboard();
                    whiteboard.whiteboardId = whiteboardId;
                    whiteboard.title = c.getString(PracticeObjectQuery.WHITEBOARD_TITLE);
                    whiteboard.contentUrl = c.getString(PracticeObjectQuery.WHITEBOARD_CONTENT_URL);
                    whiteboard.coachId = c.getLong(PracticeObjectQuery.WHITEBOARD_COACH_ID);
                    mediaObject = whiteboard;
                } else {
                    mediaObject = null;
                }
            } else {
                mediaObject = null;
            }
            return mediaObject;
        }

        /**
         * Text objects use layout type 1. Every other row uses type 0, including a row whose media
         * object is null.
         */
        @Override
        public int getItemViewType(int position) {
            MediaObject mediaObject = getMediaObject(position);
            return mediaObject instanceof TextObject ? 1 : 0;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // newView and bindView use the same type test, so a recycled view always has the
            // holder class that its binder casts to.
            int viewType = getItemViewType(cursor.getPosition());
            switch (viewType) {
                case 0:
                    bindMediaObjectView(view, cursor);
                    break;
                case 1:
                    bindTextObjectView(view, cursor);
                    break;
            }
        }

        /**
         * Fills a text row: title, description and the colour of the rink location, if there is
         * one. The menu button carries the PracticeObject so showPopup can find which row it
         * belongs to.
         */
        private void bindTextObjectView(View view, Cursor cursor) {
            PracticeObject object = getPracticeObject(cursor.getPosition());
            TextObject textObject = (TextObject) object.mediaObject;
            final TextObjectViewHolder holder = (TextObjectViewHolder) view.getTag();
            holder.title.setText(textObject.title);
            holder.description.setText(textObject.description);
            RinkLocation location = textObject.getRinkLocation();
            if (location != null) {
                holder.locationIndicator.setBackgroundColor(location.color);
            } else {
                // A text object without a rink location gets a transparent indicator in place of a
                // location colour.
                holder.locationIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.btnMenu.setTag(object);
            holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, R.menu.text_object_item);
                }
            });
            // Any click listener the row view had is removed with null.
            view.setOnClickListener(null);
        }

        /**
         * Media rows show only the title, picked by the object's class. A null media object leaves
         * the title unchanged, but the menu is still wired.
         */
        private void bindMediaObjectView(View view, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            PracticeObject object = getPracticeObject(cursor.getPosition());
            if (object.mediaObject instanceof Skill) {
                Skill skill = (Skill) object.mediaObject;
                holder.title.setText(skill.title);
            } else if (object.mediaObject instanceof ImageObject) {
                ImageObject image = (ImageObject) object.mediaObject;
                holder.title.setText(image.title);
            } else if (object.mediaObject instanceof Video) {
                Video video = (Video) object.mediaObject;
                holder.title.setText(video.title);
            } else if (object.mediaObject instanceof Whiteboard) {
                Whiteboard whiteboard = (Whiteboard) object.mediaObject;
                holder.title.setText(whiteboard.title);
            }
            // The button's tag is how showPopup and onMenuItemClick know which row's object to act
            // on.
            holder.btnMenu.setTag(object);
            holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, R.menu.coach_practice_object_item);
                }
            });
        }

        /**
         * Records the tapped row's object before showing the menu; onMenuItemClick acts on it.
         */
        private void showPopup(View v, int menuId) {
            mSelectedObject = (PracticeObject) v.getTag();
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(menuId);
            popup.show();
        }

        /**
         * Creates a view of the matching layout type. The default branch can't be reached while
         * getItemViewType returns only 0 or 1.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            int viewType = getItemViewType(cursor.getPosition());
            switch (viewType) {
                case 0:
                    return newMediaObjectView(parent);
                case 1:
                    return newTextObjectView(parent);
                default:
                    return null;
            }
        }

        /**
         * The ViewHolder is stored in the view's tag once, so bindMediaObjectView avoids
         * findViewById on every bind.
         */
        private View newMediaObjectView(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_practice_object, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_practice_object_title);
            holder.btnMenu = view.findViewById(R.id.item_practice_object_menu);
            view.setTag(holder);
            return view;
        }

        private View newTextObjectView(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_text_object, parent, false);
            TextObjectViewHolder holder = new TextObjectViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_text_object_title);
            holder.description = (TextView) view.findViewById(R.id.item_text_object_description);
            holder.locationIndicator = view.findViewById(R.id.item_text_object_location_indicator);
            holder.btnMenu = view.findViewById(R.id.item_text_object_menu);
            view.setTag(holder);
            return view;
        }

        /**
         * Sends the chosen action to the fragment with the object from the last showPopup. Every
         * action returns true, and each database action causes a reload through the loader.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch(item.getItemId()) {
                case R.id.action_move_up:
                    mFragment.onObjectMoveUp(mSelectedObject);
                    break;
                case R.id.action_move_down:
                    mFragment.onObjectMoveDown(mSelectedObject);
                    break;
                case R.id.action_delete:
                    mFragment.onObjectDelete(mSelectedObject);
                    break;
                // Edit falls through to default, which only breaks, so the outcome is the same as
                // with its own break.
                case R.id.action_edit:
                    mFragment.onEditTextObject(mSelectedObject);
                default:
                    break;
            }
            return true;
        }

        /**
         * Ignores a repeated position, so that a selection which does not change does not redraw
         * the list.
         */
        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Must match the two values getItemViewType can return, 0 and 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public static class ViewHolder {
            TextView title;
            TextView header;
            View btnMenu;
        }

        public static class TextObjectViewHolder {
            TextView title;
            TextView description;
            View locationIndicator;
            View btnMenu;
        }
    }

    /**
     * Column list for the join query and the index of each column in it. Every constant must equal
     * its column's place in PROJECTION, so a column added or removed means renumbering the
     * constants after it.
     */
    interface PracticeObjectQuery {
        /**
         * Index 0 is the row _id, which CursorAdapter needs. Several tables have content_url and
         * coach_id columns, so each is qualified and reached by its own index.
         */
        String[] PROJECTION = {
                "practice_objects._id",
                "practice_objects.practice_object_practice_id",
                "practice_objects.practice_object_coach_id",
                "practice_objects.practice_object_id",
                "practice_objects.practice_object_position",
                "skills.skill_id",
                "skills.skill_title",
                "skills.content_url",
                "skills.total_pages",
                "videos.video_id",
                "videos.video_title",
                "videos.content_url",
                "text_objects.text_object_id",
                "text_objects.text_object_title",
                "text_objects.text_object_description",
                "text_objects.text_object_location_id",
                "text_objects.coach_id",
                "image_objects.image_object_id",
                "image_objects.image_object_title",
                "image_objects.image_object_image_url",
                "image_objects.image_object_local_content_path",
                "image_objects.coach_id",
                "whiteboards.whiteboard_id",
                "whiteboards.whiteboard_title",
                "whiteboards.content_url",
                "whiteboards.coach_id",
                "pin_status",
        };

        /**
         * Starts at 1 because index 0 is the _id column; the last one, PIN_STATUS = 26, matches
         * the 27th entry.
         */
        int PRACTICE_ID = 1;
        int COACH_ID = 2;
        int PRACTICE_OBJECT_ID = 3;
        int POSITION = 4;
        int SKILL_ID = 5;
        int SKILL_TITLE = 6;
        int SKILL_CONTENT_URL = 7;
        int SKILL_TOTAL_PAGES = 8;
        int VIDEO_ID = 9;
        int VIDEO_TITLE = 10;
        int VIDEO_CONTENT_URL = 11;
        int TEXT_OBJECT_ID = 12;
        int TEXT_OBJECT_TITLE = 13;
        int TEXT_OBJECT_DESCRIPTION = 14;
        int TEXT_OBJECT_LOCATION_ID = 15;
        int TEXT_OBJECT_COACH_ID = 16;
        int IMAGE_OBJECT_ID = 17;
        int IMAGE_OBJECT_TITLE = 18;
        int IMAGE_OBJECT_IMAGE_URL = 19;
        int IMAGE_OBJECT_LOCAL_FILE_PATH = 20;
        int IMAGE_OBJECT_COACH_ID = 21;
        int WHITEBOARD_ID = 22;
        int WHITEBOARD_TITLE = 23;
        int WHITEBOARD_CONTENT_URL = 24;
        int WHITEBOARD_COACH_ID = 25;
        int PIN_STATUS = 26;
    }
}
