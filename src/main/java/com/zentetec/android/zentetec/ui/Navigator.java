/*
 * Routes navigation requests, identified by the PAGE_ constants, to what the app window should
 * show. loadNavigationPage records the page and lets the optional callbacks veto it. It then
 * handles special cases in order: the two-pane home layout, account-only pages when no coach is
 * logged in (these open a welcome activity instead), and the whiteboard. Any other page becomes a
 * fragment from createListFragment that is pushed or shown in the window. loadContent separately
 * places web content in the detail pane or the main stack, depending on the layout.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.MediaDescription;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.SponsorPlacement;

public class Navigator {

    /**
     * Page ids are plain ints passed to loadNavigationPage and the callbacks. Negative values are
     * ignored there, and an id with no case in createListFragment gets no fragment.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_COACHING_TOOLS = 1;
    public static final int PAGE_PLANNING_TOOLS = 2;
    public static final int PAGE_PRACTICES = 3;
    public static final int PAGE_SKILLS = 4;
    public static final int PAGE_VIDEOS = 5;
    public static final int PAGE_MANUALS = 6;
    public static final int PAGE_WHITEBOARD = 7;
    public static final int PAGE_ACTIVITY_TRACKER = 8;
    public static final int PAGE_SETTINGS = 9;
    public static final int PAGE_ARTICLES = 10;
    public static final int PAGE_SEARCH = 11;
    public static final int PAGE_FAVORITES = 12;

    private final Activity mActivity;
    private final AppWindow mAppWindow;
    private final ZenteTecWhiteboard mWhiteboard;
    private final Callbacks mCallbacks;
    /**
     * Last page requested through loadNavigationPage, used by reloadPage. Starts at PAGE_HOME by
     * int default.
     */
    private int mCurrentPage;

    public interface Callbacks {
        /**
         * Called when navigating to a page. Override this method and return false to cancel
         * navigating to the requested page.
         *
         * @param page Page id of the page being navigated to
         * @return whether navigation should continue or be canceled
         */
        boolean shouldNavigateToPage(int page);
    }

    public Navigator(Activity activity, AppWindow appWindow, ZenteTecWhiteboard whiteboard,
                     Callbacks callbacks) {
        mActivity = activity;
        mAppWindow = appWindow;
        mWhiteboard = whiteboard;
        mCallbacks = callbacks;
    }

    /**
     * Repeats the last requested page and goes through the same veto and login checks again.
     */
    public void reloadPage(boolean showAutomatically) {
        loadNavigationPage(mCurrentPage, showAutomatically);
    }

    /**
     * Public entry point; ordinary pages always take the pushFragment path.
     */
    public void loadNavigationPage(int page) {
        loadNavigationPage(page, true);
    }

    private void loadNavigationPage(int page, boolean showAutomatically) {
        if (page < 0) {
            return;
        }

        // Recorded before the veto and login checks, so a page that was canceled or redirected to
        // the welcome screen is still the one reloadPage retries.
        mCurrentPage = page;

        if (mCallbacks != null && !mCallbacks.shouldNavigateToPage(page)) {
            return;
        }

        // Two-pane home fills both panes directly and returns before the action bar change below.
        if (page == PAGE_HOME && mAppWindow.isTwoPane()) {
            // If this is two-pane, we'll show the photo gallery in the detail pane.
            mAppWindow.showMasterFragment(new HomeFragment());
            mAppWindow.showDetailFragment(PhotoGalleryFragment.newInstance());
            return;
        }

        if (PAGE_ACTIVITY_TRACKER == page
                && !CoachSession.getInstance(mActivity).isLoggedIn()) {
            // "Activity Tracker" requires an account, so if we are not logged in, navigate to
            // a welcome screen to ask the user to sign in or to explain what they are missing out on.
            showWelcomePage();
            return;
        }

        if (PAGE_PLANNING_TOOLS == page && !CoachSession.getInstance(mActivity).isLoggedIn()) {
            // "Practice Planner" requires an account, so if we are not logged in, navigate to
            // a welcome screen to ask the user to sign in or to explain what they are missing out on.
            showWelcomePage();
            return;
        }
        // The action bar is shown for every page but home. It is reached only after the earlier
        // returns, so two-pane home and the welcome redirects leave it unchanged.
        mAppWindow.showActionBar(page != PAGE_HOME);

        // Handle the Whiteboard separately, as it has its own direct-manipulation UI, not static
        // fragments.
        if (PAGE_WHITEBOARD == page) {
            mWhiteboard.showWhiteboard(null, false);
            return;
        }

        Fragment fragment = createListFragment(page);
        // true uses pushFragment and false uses showFragment; only reloadPage lets the caller pass
        // false.
        if (showAutomatically) {
            mAppWindow.pushFragment(fragment);
        } else {
            mAppWindow.showFragment(fragment);
        }
    }

    /**
     * Opens a separate activity rather than a fragment, titled with the account-required string.
     */
    private void showWelcomePage() {
        Intent intent = new Intent(mActivity, WelcomeActivity.class);
        intent.putExtra(WelcomeActivity.EXTRA_TITLE, mActivity.getString(R.string.welcome_title_account_required));
        mActivity.startActivity(intent);
    }

    /**
     * Maps a page id to a new fragment. Two pages build a MediaDescription that configures the
     * generic category list. The rest use dedicated fragments, and several of these are told
     * whether the window is two-pane. Returns null for an id not listed.
     */
    private Fragment createListFragment(int navPage) {
        switch (navPage) {
            case PAGE_HOME:
                return new HomeFragment();

            case PAGE_PRACTICES: {
                // Practice categories are filtered to coach_id 0 through the selection placeholder
                // and sorted by category name.
                MediaDescription description = new MediaDescription();
                description.contentUri = Practice.CATEGORIES_URI;
                description.categoryTitleColumn = "category_name";
                description.categoryIdColumn = "category_id";
                description.selection = "coach_id=?";
                description.selectionArgs = new String[] {"0"};
                description.sortField = "category_name";
                description.analyticsScreen = "practice";
                return MediaCategoryListFragment.newInstance(description);
            }

            case PAGE_COACHING_TOOLS:
                return new CoachingToolsFragment();
            case PAGE_PLANNING_TOOLS: {
                // Editable coach-group list, with the add-dialog title and hint, empty text,
                // header image, sponsor placement and titles all set for the generic list.
                // activityTitle reuses the section string.
                MediaDescription description = new MediaDescription();
                    description.contentUri = CoachGroup.CONTENT_URI;
                    description.categoryTitleColumn = "coach_group_name";
                    description.categoryIdColumn = "coach_group_id";
                    description.editable = true;
                    description.sponsorPlacement = SponsorPlacement.Placement.PLAN_BUILDER;
                    description.addTitle = mActivity.getString(R.string.dialog_add_practice_group_title);
                    description.addHint = mActivity.getString(R.string.dialog_add_practice_group_hint);
                    description.empty = mActivity.getString(R.string.coach_group_empty);
                    description.headerPhotoImageResourceIds = new int[]{R.drawable.panel_plan};
                    description.title = mActivity.getString(R.string.plan_builder_subtitle);
                    description.sortField = "coach_group_name";
                    description.section = mActivity.getString(R.string.home_panel_plan_title);
                    description.activityTitle = description.section;
                    description.analyticsScreen = "planBuilder";

                    return MediaCategoryListFragment.newInstance(description);
            }
            case PAGE_SKILLS:
                return new SkillSectionsFragment();
            case PAGE_VIDEOS:
                return new VideoSectionsFragment();
            case PAGE_MANUALS:
                return ManualListFragment.newInstance(mAppWindow.isTwoPane());
            case PAGE_WHITEBOARD:
                return WhiteboardListFragment.newInstance(false);
            case PAGE_ACTIVITY_TRACKER:
                return new ATPlayerListFragment();
            case PAGE_SETTINGS:
                return new SettingsFragment();
            case PAGE_ARTICLES:
                return ArticleListFragment.newInstance(mAppWindow.isTwoPane());
            case PAGE_SEARCH:
                return MediaSearchFragment.newInstance(mAppWindow.isTwoPane());
            case PAGE_FAVORITES:
                return MediaFavoritesFragment.newInstance(mAppWindow.isTwoPane());
        }

        // Unrecognized menu item.
        return null;
    }

    /**
     * Two-pane layouts put the web page in the detail pane; single-pane pushes it on the main
     * stack. Both use the same arguments.
     */
    public void loadContent(String title, String[] contentPages, String shareUrl) {
        if (mAppWindow.isTwoPane()) {
            mAppWindow.showDetailFragment(WebViewFragment.newInstance(title, contentPages, shareUrl, true));
        } else {
            mAppWindow.pushFragment(WebViewFragment.newInstance(title, contentPages, shareUrl, true));
        }
    }
}
