/*
 * Runs the app's main screen and is the callback target for the list and detail fragments it
 * hosts. It turns their selections into either paged content through Navigator.loadContent or new
 * fragments through AppWindow, and sends coach edits as ServiceTasks to the shared ServiceManager.
 * A fresh start shows SplashFragment. AppWindow and Navigator are then built one second after the
 * superclass reports the inventory loaded, or at once in onCreate when state is restored. Each
 * onResumeFragments re-registers the service listener, replays missed results and may start a
 * content sync. The time and database version of the last successful sync are kept in
 * SharedPreferences.
 */
package com.zentetec.android.zentetec.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.fragment.app.ListFragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.gcm.RegistrationIntentService;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.Manual;
import com.zentetec.android.zentetec.model.MediaCategory;
import com.zentetec.android.zentetec.model.MediaDescription;
import com.zentetec.android.zentetec.model.MediaObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.UserAccessedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.provider.ZenteTecDatabase;
import com.zentetec.android.zentetec.service.ServiceManager;
import com.zentetec.android.zentetec.service.ServiceTask;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.util.RateAppReminder;

import java.util.Date;

import org.parceler.Parcels;

/**
 * Each implemented Callbacks interface lets a hosted fragment call back into this activity;
 * ManualListFragment, for instance, throws IllegalStateException in onAttach unless its host
 * implements its Callbacks.
 */
public class MainActivity extends InAppPurchaseActivity implements ServiceManager.ServiceResultListener,
        PracticeListFragment.Callbacks, PracticeGroupFragment.Callbacks, CoachPracticeDetailFragment.Callbacks,
        MediaCategoryListFragment.Callbacks, MediaSearchFragment.Callbacks, MediaFavoritesFragment.Callbacks,
        SkillListFragment.Callbacks, SkillGroupFragment.Callbacks, ManualListFragment.Callbacks, VideoListFragment.Callbacks,
        VideoCategoryListFragment.Callbacks, VideoGroupFragment.Callbacks, ArticleListFragment.Callbacks,
        WhiteboardListFragment.Callbacks, InventoryDialogFragment.Callbacks,
        Navigator.Callbacks, AgeGroupSelectionDialogFragment.Callbacks {

    /**
     * Key for this activity's listener slot in ServiceManager; registering, unregistering,
     * replaying missed results and submitting tasks all use it, so it must stay the same across
     * those calls.
     */
    private static final String SERVICE_CLIENT_TAG = "main";
    /**
     * Set only on the sync task, so onServiceResult can tell a finished sync from coach practice
     * or group edits, which are submitted without a token.
     */
    private static final String SERVICE_TASK_TOKEN_SYNC = "sync";

    /**
     * Private preferences file holding sync bookkeeping; it survives restarts, unlike the saved
     * instance state.
     */
    private static final String STATE_PREFS_NAME = "main_state";
    private static final String STATE_LAST_SYNC = "last_sync";
    /**
     * Stored next to last_sync so that a change to ZenteTecDatabase.DATABASE_VERSION forces a sync
     * even inside the period.
     */
    private static final String STATE_LAST_SYNC_DB_VERSION = "last_sync_db_version";
    /**
     * Bundle key for mPendingPractice, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_PENDING_PRACTICE = "pending_practice";
    /**
     * Minimum gap between automatic syncs: 20 * 1000 = 20000 ms.
     */
    private static final long SYNC_PERIOD_MS = 20 * 1000; //20 seconds

    private static final int RATE_APP_REMINDER_INTERVAL = 5;

    /**
     * One-shot flag set by onActivityResult and cleared by the next shouldSyncContent call.
     */
    private boolean mShouldSkipContentSync;

    private ServiceManager mServiceManager;
    private SharedPreferences mState;

    private ZenteTecWhiteboard mWhiteboard;

    private AppWindow mAppWindow;
    private Navigator mNavigator;

    /**
     * Set when a purchase completes; the reload waits for onResumeFragments so it runs against
     * resumed fragments, and the flag is cleared before reloading so it fires once.
     */
    private boolean mShouldRefreshPageInOnResumeFragments;

    /**
     * Practice chosen for analysis, held while the age group dialog is shown; null until
     * onAnalyzePracticeSelected runs.
     */
    private Practice mPendingPractice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWhiteboard = new ZenteTecWhiteboard(this, mAppWindow);
        // The listener is registered here and again in onResumeFragments because onPause removes
        // it.
        mServiceManager = ServiceManager.getInstance();
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);

        mState = getSharedPreferences(STATE_PREFS_NAME, MODE_PRIVATE);

        GcmHelper gcmHelper = new GcmHelper(RegistrationIntentService.class);
        gcmHelper.register(this);
        gcmHelper.showNotifications(this);

        //If the app triggered this activity in response to a whiteboard link, display the viewer
        Uri uri = getIntent().getData();
        // A whiteboard link takes priority; the rate reminder runs only on a fresh start that was
        // not opened by such a link.
        if (mWhiteboard.isWhiteboardUri(uri)) {
            mWhiteboard.showWhiteboardFromUri(uri);
        }
        else if(savedInstanceState == null) {
            RateAppReminder.remindUserToRateApp(this, getSupportFragmentManager(), RATE_APP_REMINDER_INTERVAL);
        }

        // A fresh start covers the content area with the splash and leaves the window to
        // onInventoryLoaded; a restored start builds the window and navigator at once, so
        // callbacks from restored fragments find them.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SplashFragment())
                    .commit();
        }
        else if(mAppWindow == null) {
            mAppWindow = new AppWindow(this);
            mNavigator = new Navigator(this, mAppWindow, mWhiteboard, this);
        }

        if (savedInstanceState != null) {
            // Restores the practice an age group dialog recreated with the activity will hand to
            // onAgeGroupSelected.
            mPendingPractice = Parcels.unwrap(savedInstanceState.getParcelable(STATE_PENDING_PRACTICE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An age group dialog restored with the activity still needs the practice it analyses.
        outState.putParcelable(STATE_PENDING_PRACTICE, Parcels.wrap(mPendingPractice));
    }

    public AppWindow appWindow() {
        return mAppWindow;
    }

    public Navigator navigator() {
        return mNavigator;
    }

    /**
     * Reads mAppWindow, so it is only usable once the window exists (after the delayed runnable in
     * onInventoryLoaded or a restored onCreate).
     */
    public boolean isTwoPane() {
        return mAppWindow.isTwoPane();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar home/up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets fragments such as the inventory dialog read the inventory loaded by the superclass.
     */
    @Override
    public InAppPurchaseHelper.UsahInventory onInventoryRequest() {
        return getInventory();
    }

    @Override
    protected void onPause() {
        // While unregistered, results are held by ServiceManager until dispatchMissedResults
        // replays them on resume.
        mServiceManager.unregisterListener(SERVICE_CLIENT_TAG);
        super.onPause();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);
        // Replays results that arrived while paused, so a sync finished in the background still
        // records its time and version.
        mServiceManager.dispatchMissedResults(SERVICE_CLIENT_TAG);

        // Checked on every resume, so returning to the app after the period or after a database
        // version change starts a new fetch.
        if(shouldSyncContent()) {
            syncContent();
        }

        // Cleared before reloading so a reload that re-enters the lifecycle does not repeat.
        if (mShouldRefreshPageInOnResumeFragments) {
            mShouldRefreshPageInOnResumeFragments = false;
            mNavigator.reloadPage(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //When returning from another activity (such as playing a video),
        //skip the next automatic content sync
        mShouldSkipContentSync = true;
    }

    /**
     * Submits a "fetch_content" task to ZenteTecService under the sync token; completion is
     * recorded only when onServiceResult sees STATUS_SUCCESS for it.
     */
    private void syncContent() {
        final ServiceTask syncTask = new ServiceTask(ZenteTecService.class);
        syncTask.setAction("fetch_content");
        syncTask.setToken(SERVICE_TASK_TOKEN_SYNC);

        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, syncTask);
    }

    /**
     * Decides whether a resume starts a content sync. A pending skip is used up here, so it blocks
     * exactly one check. Otherwise it syncs when the stored database version is not
     * DATABASE_VERSION or more than SYNC_PERIOD_MS has passed since the last recorded sync. A
     * missing last_sync reads as 0, so the first check on a fresh install syncs. For example, a
     * last sync at 100000 ms and now at 125000 ms gives 25000 > 20000, so it syncs.
     */
    private boolean shouldSyncContent() {
        //Skip this sync once if requested
        if(mShouldSkipContentSync) {
            mShouldSkipContentSync = false;
            return false;
        }

        // A fresh install reads both stored values as 0, so unless DATABASE_VERSION is 0 the
        // version test alone triggers the first sync.
        final long lastSync = mState.getLong(STATE_LAST_SYNC, 0);
        final long now = System.currentTimeMillis();

        //Sync when the stored database version differs or the sync period has passed
        return (ZenteTecDatabase.DATABASE_VERSION != mState.getInt(STATE_LAST_SYNC_DB_VERSION, 0))
                || (now - lastSync > SYNC_PERIOD_MS);
    }

    //IN-APP PURCHASING

    @Override
    public void onInventoryLoaded() {
        // The window is built in a runnable posted 1000 ms later on this thread's looper, not
        // directly in this callback.
        super.onInventoryLoaded();

        //create our app window after the inventory is loaded
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A finished or recreated activity builds nothing; a recreated one loads its own
                // inventory and builds its window then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A restored onCreate may already have built the window and navigator; they are
                // reused rather than replaced.
                if(mAppWindow == null) {
                    mAppWindow = new AppWindow(MainActivity.this);
                    mNavigator = new Navigator(MainActivity.this, mAppWindow, mWhiteboard, MainActivity.this);
                }
                // The splash is done; removed, a recreated activity does not restore it over the app.
                androidx.fragment.app.Fragment splash = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (splash != null) {
                    // commitAllowingStateLoss lets the removal go through even if state has
                    // already been saved when the delayed runnable runs.
                    getSupportFragmentManager().beginTransaction().remove(splash).commitAllowingStateLoss();
                }
                // Loads the current page only after the splash is gone, so the page is not drawn
                // under it.
                mNavigator.reloadPage(false);

                // The welcome screen opens on top of the loaded page when WelcomeActivity decides
                // it should show at startup.
                if(WelcomeActivity.shouldShowOnStartup(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
                }
            }
        }, 1000);
    }

    @Override
    public void onPurchaseInitiated(final String sku, final Reloadable reloadable) {
        // Shows the inventory; buying itself goes through onPurchaseSku, which hands the sku to
        // purchaseItem.
        showInventory();
    }

    @Override
    public void onPurchaseSku(final String sku) {
        purchaseItem(sku);
    }

    @Override
    public void onPurchaseCompleted() {
        super.onPurchaseCompleted();
        //reload the current page once the fragments resume
        mShouldRefreshPageInOnResumeFragments = true;
    }

    //SKILLS AND PRACTICES

    @Override
    public void onPracticeSelected(Practice practice) {
        // The access is logged before branching, so both kinds of practice are recorded.
        updateAccessLog(practice);
        // coachId 0 matches the practices listed by onBrowsePracticesPressed (coach_id=? with
        // "0"); these load as paged content with a share URL, while any other coachId opens
        // CoachPracticeDetailFragment.
        if(practice.coachId == 0) {
            final String contentUrl = practice.getFullUrl(this);
            final String shareUrl = practice.getShareUrl();
            mNavigator.loadContent(practice.title, MediaObject.buildUrlArray(contentUrl, practice.totalPages), shareUrl);
        }
        else {
            mAppWindow.pushFragment(CoachPracticeDetailFragment.newInstance(practice, mAppWindow.isTwoPane()));
        }
    }

    @Override
    public void onBrowsePracticesPressed() {
        // Lists practice categories from Practice.CATEGORIES_URI, restricted to coach_id 0 and
        // grouped and sorted by category_name.
        final MediaDescription description = new MediaDescription();
        description.contentUri = Practice.CATEGORIES_URI;
        description.categoryTitleColumn = "category_name";
        description.categoryIdColumn = "category_id";
        description.selection = "coach_id=?";
        description.selectionArgs = new String[] { "0" };
        description.sortField = "category_name";
        mAppWindow.pushFragment(MediaCategoryListFragment.newInstance(description));
    }

    @Override
    public void onBrowseCoachPracticesPressed() {
        //Take user to sign in or account creation screen
        if(!CoachSession.getInstance(this).isLoggedIn()) {
            final Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.putExtra(WelcomeActivity.EXTRA_TITLE, getString(R.string.welcome_title_account_required));
            startActivity(welcomeIntent);
            return;
        }

        final MediaDescription description = new MediaDescription();
        description.contentUri = CoachGroup.CONTENT_URI;
        description.categoryTitleColumn = "coach_group_name";
        description.categoryIdColumn = "coach_group_id";
        // Unlike the plain practice list, this one is editable and carries the add dialog's title
        // and hint plus an empty-list message.
        description.editable = true;
        description.addTitle = getString(R.string.dialog_add_practice_group_title);
        description.addHint = getString(R.string.dialog_add_practice_group_hint);
        description.empty = getString(R.string.coach_group_empty);
        description.sortField = "coach_group_name";
        mAppWindow.pushFragment(MediaCategoryListFragment.newInstance(description));
    }

    @Override
    public void onSkillSelected(Skill skill) {
        showSkill(skill, true);
    }

    /**
     * shareable false (the path from onMediaObjectSelected) loads the skill with a null share URL.
     */
    private void showSkill(Skill skill, boolean shareable) {
        updateAccessLog(skill);
        final String contentUrl = skill.getFullUrl(this);
        final String shareUrl = (shareable)? skill.getShareUrl() : null;
        mNavigator.loadContent(skill.title, MediaObject.buildUrlArray(contentUrl, skill.totalPages), shareUrl);
    }

    private void showImage(ImageObject image) {
        // In two-pane mode the image fills the detail pane; otherwise it is pushed onto the stack.
        if(mAppWindow.isTwoPane()) {
            mAppWindow.showDetailFragment(ImageFragment.newInstance(image));
        } else {
            mAppWindow.pushFragment(ImageFragment.newInstance(image));
        }
    }

    @Override
    public void onBrowseSkillsPressed() {
        mAppWindow.pushFragment(new SkillSectionsFragment());
    }

    /**
     * A null object is ignored; otherwise one row with the content type, object id and current
     * time in milliseconds is inserted into UserAccessedContent.
     */
    private void updateAccessLog(MediaObject accessed) {
        if(accessed == null) {
            return;
        }

        final ContentValues cv = new ContentValues();
        cv.put("access_content_type", accessed.getUserAccessContentType());
        cv.put("access_content_id", Long.valueOf(accessed.getObjectId()));
        cv.put("access_timestamp", Long.valueOf((new Date()).getTime()));
        getContentResolver().insert(UserAccessedContent.CONTENT_URI, cv);
    }

    @Override
    public void onMediaObjectSelected(MediaObject media) {
        // A Skill is handled by its own check ahead of the image/video/whiteboard chain; media of
        // any other type does nothing.
        if(media instanceof Skill) {
            showSkill((Skill)media, false);
        }
        if(media instanceof ImageObject) {
            showImage((ImageObject)media);
        } else if(media instanceof Video) {
            onVideoSelected((Video) media);
        } else if(media instanceof Whiteboard) {
            final Whiteboard wb = (Whiteboard)media;
            onWhiteboardSelected(wb.whiteboardId, wb.contentUrl, wb.title, wb.isLocal());
        }
    }

    //MANUALS

    @Override
    public void onManualSelected(Manual manual) {
        // Same paged loading as skills, but manual.getFullUrl takes no context and no access is
        // logged.
        final String contentUrl = manual.getFullUrl();
        final String shareUrl = manual.getShareUrl();
        mNavigator.loadContent(manual.title, MediaObject.buildUrlArray(contentUrl, manual.totalPages), shareUrl);
    }

    @Override
    public void onExternalObjectSelected(final String title, final String url) {
        // An external link is loaded as a single page and also used as its own share URL.
        mNavigator.loadContent(title, new String[] { url }, url);
    }

    //VIDEOS

    @Override
    public void onVideoCategorySelected(VideoListFragment.CategoryAdapter.Category category) {
        // The category grid goes to the detail pane rather than being pushed.
        mAppWindow.showDetailFragment(VideoGridFragment.newInstance(category.name));
    }

    @Override
    public void onBrowseVideosPressed() {
        mAppWindow.pushFragment(new VideoSectionsFragment());
    }

    @Override
    public void onVideoSelected(Video video) {
        ((USAHMobileCoachApplication)getApplication()).getAnalytics().trackEvent("video", "video_playback:" + video.title, null);
        playVideo(video.title, video.contentUrl);
        updateAccessLog(video);
    }

    public void playVideo(String title, String url) {
        // The player is configured with the Google API key from string resources on each call.
        final VideoPlayer.Config config = new VideoPlayer.Config();
        config.googleApiKey = getString(R.string.google_api_key);
        final VideoPlayer player = new VideoPlayer(config);
        player.playVideo(this, title, url);
    }

    //---WHITEBOARDS---

    @Override
    public void onNewWhiteboardSelected() {
        mWhiteboard.onNewWhiteboardSelected();
    }

    @Override
    public void onWhiteboardSelected(long index, String contentUrl, String title, boolean isLocal) {
        mWhiteboard.onWhiteboardSelected(index, contentUrl, title, isLocal);
    }

    @Override
    public boolean shouldNavigateToPage(int position) {
        // Whiteboard playback is stopped even when navigation is refused; navigation is refused
        // while the inventory is still loading.
        mWhiteboard.stopPlayback();
        return !isInventoryLoading();
    }

    /**
     * Only STATUS_SUCCESS on a task carrying the sync token records a completed sync. Other codes
     * and tokens leave the stored values alone, so shouldSyncContent keeps judging from the
     * previous record. Time and version are written in one edit so they are always updated
     * together.
     */
    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle result) {
        switch (resultCode) {
            case ServiceManager.STATUS_SUCCESS: {
                // The constant is compared first, so a task without a token yields false instead
                // of throwing.
                if(SERVICE_TASK_TOKEN_SYNC.equals(task.getToken())) {
                    final long now = System.currentTimeMillis();
                    mState.edit()
                            .putLong(STATE_LAST_SYNC, now)
                            .putInt(STATE_LAST_SYNC_DB_VERSION, ZenteTecDatabase.DATABASE_VERSION)
                            .apply();
                }
                break;
            }
        }
    }

    @Override
    public void onAddPractice(String name, MediaCategory category) {
        // Builds a practice in the chosen category under the logged-in coach and sends it to
        // ZenteTecService as "modify_coach_practice".
        final Practice newPractice = new Practice();
        newPractice.title = name;
        newPractice.categoryId = category.categoryId;
        newPractice.category = category.categoryTitle;
        newPractice.coachId = CoachSession.getInstance(this).getCoachId();

        final ServiceTask modifyTask = new ServiceTask(ZenteTecService.class);
        modifyTask.setAction("modify_coach_practice");
        modifyTask.getExtras().putParcelable("practice", Parcels.wrap(newPractice));
        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, modifyTask);
        ((USAHMobileCoachApplication)getApplication()).getAnalytics().trackEvent("coach_plan", "coach_plan_created", null);
    }

    @Override
    public void onDeletePractice(Practice practice) {
        // The whole practice is wrapped with Parceler and passed to ZenteTecService as
        // "delete_coach_practice".
        final ServiceTask modifyTask = new ServiceTask(ZenteTecService.class);
        modifyTask.setAction("delete_coach_practice");
        modifyTask.getExtras().putParcelable("practice", Parcels.wrap(practice));
        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, modifyTask);
    }

    @Override
    public void onMediaCategorySelected(MediaCategory category, MediaDescription description) {
        // The list type follows description.contentUri: skill and video category URIs get their
        // own lists, and every other URI, coach groups included, gets a PracticeListFragment that
        // inherits the description's editable flag.
        final boolean isTwoPane = mAppWindow.isTwoPane();
        ListFragment toPush;

        if(Skill.CATEGORIES_URI.equals(description.contentUri)) {
            toPush = SkillListFragment.newInstance(category.categoryTitle, isTwoPane);
        }
        else if(Video.CATEGORIES_URI.equals(description.contentUri)) {
            toPush = VideoListFragment.newInstance(category.categoryTitle, isTwoPane);
        }
        else {
            toPush = PracticeListFragment.newInstance(category, description.editable, isTwoPane);
        }
        mAppWindow.pushFragment(toPush);
    }

    @Override
    public void onAddMediaCategory(String name, MediaDescription description) {
        // A new group gets only a name and the current coach id; unlike onDeleteMediaCategory, no
        // groupId is set.
        final CoachGroup newGroup = new CoachGroup();
        newGroup.name = name;
        newGroup.coachId = CoachSession.getInstance(this).getCoachId();

        final ServiceTask modifyTask = new ServiceTask(ZenteTecService.class);
        modifyTask.setAction("modify_coach_group");
        modifyTask.getExtras().putParcelable("coach_group", Parcels.wrap(newGroup));
        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, modifyTask);
    }

    @Override
    public void onDeleteMediaCategory(MediaCategory category, MediaDescription description) {
        // The group to delete is rebuilt from the category's title and id plus the current coach
        // id.
        final CoachGroup group = new CoachGroup();
        group.name = category.categoryTitle;
        group.groupId = category.categoryId;
        group.coachId = CoachSession.getInstance(this).getCoachId();

        final ServiceTask modifyTask = new ServiceTask(ZenteTecService.class);
        modifyTask.setAction("delete_coach_group");
        modifyTask.getExtras().putParcelable("coach_group", Parcels.wrap(group));
        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, modifyTask);
    }

    @Override
    public void onRinkOverviewSelected(Practice practice) {
        // The rink overview always goes to the detail pane.
        mAppWindow.showDetailFragment(RinkOverviewFragment.newInstance(practice));
    }

    /**
     * The practice is held in a field, and in the saved state, while the age group dialog is open.
     * onAgeGroupSelected reads the most recently stored one.
     */
    @Override
    public void onAnalyzePracticeSelected(Practice practice) {
        mPendingPractice = practice;
        final AgeGroupSelectionDialogFragment ageGroupFragment = new AgeGroupSelectionDialogFragment();
        // The dialog's choice comes back through onAgeGroupSelected.
        ageGroupFragment.show(getSupportFragmentManager(), "age_group_selection");
    }

    @Override
    public void onAgeGroupSelected(AgeGroup ageGroup) {
        // Pairs the chosen age group with the practice stored by onAnalyzePracticeSelected or
        // restored in onCreate.
        final ADMPracticeFocusAnalysisFragment frag = ADMPracticeFocusAnalysisFragment.newInstance(mPendingPractice, ageGroup);
        mAppWindow.showDetailFragment(frag);
    }
}
