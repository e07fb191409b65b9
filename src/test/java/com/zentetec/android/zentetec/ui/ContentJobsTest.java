package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.android.vending.billing.InAppBillingService;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.UserAccessedContent;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The content library jobs (J11-J20), from the launcher activity through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Left null until openCoachingTools runs, unless a test first sets it to a Device with its own
     * billing service or installed apps.
     */
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    private void openCoachingTools() throws Exception {
        // Keeps a Device a test created beforehand, so apps installed on it and its billing
        // service stay in effect.
        if (device == null) {
            device = new Device();
        }
        device.launch();
        device.tap("welcome_btn_skip");
        device.tap("item_home_panel_background");
    }

    private void walk(String... taps) throws Exception {
        openCoachingTools();
        for (String tap : taps) {
            device.tap(tap);
        }
    }

    /** The URLs the web views on the screen loaded, in page order. */
    private List<String> pages() {
        List<String> urls = new ArrayList<>();
        // Starts from the top activity's decor view, so only web views in that window are
        // collected.
        collectPages(device.top().getWindow().getDecorView(), urls);
        // Sorted by URL string rather than by view order; for paged content with numbered file
        // names this puts 00001.html before 00002.html.
        Collections.sort(urls);
        return urls;
    }

    private void collectPages(View view, List<String> urls) {
        if (view instanceof WebView) {
            // The shadow reports the last URL passed to the view for loading.
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPages(((ViewGroup) view).getChildAt(i), urls);
            }
        }
    }

    /** The list row that shows this text. */
    private View row(String text) {
        View view = device.find(text);
        // Climbs to the view that sits directly in the AdapterView; the text has to be inside such
        // a list for the climb to stop.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private MenuItem menuItem(int id) {
        // Reads the item from the Toolbar's menu, so the screen must already have inflated its
        // options menu.
        return ((Toolbar) device.find("toolbar")).getMenu().findItem(id);
    }

    /** Puts an app on the device whose activity answers the filter. */
    private void install(String app, IntentFilter filter) {
        ComponentName activity = new ComponentName(app, app + ".Main");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(activity);
        // Intents sent through startActivity carry CATEGORY_DEFAULT, so a filter without it would
        // never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private int count(Uri uri, String selection) {
        // A null selection counts every row.
        try (Cursor c = device.app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void coachingToolsListsTheTools() throws Exception {
        openCoachingTools();
        String screen = device.screenText();
        for (String tool : new String[]{"SEARCH", "FAVORITES", "PRACTICES", "SKILLS", "VIDEOS - GEAR FOR EVERY LEVEL",
                "MANUALS", "ARTICLES"}) {
            // The trailing newline means each tool name must end a line of the screen text, not
            // just occur inside a longer label.
            assertTrue(screen, screen.contains(tool + "\n"));
        }
    }

    @Test
    public void practiceOpensAsPagedContentAndIsLogged() throws Exception {
        walk("PRACTICES", "8U");
        String screen = device.screenText();
        // The 8U list shows only practices of that age group.
        assertTrue(screen, screen.contains("Skating Basics") && !screen.contains("Passing and Receiving"));

        device.tap("Skating Basics");
        // Paged content shows two web views; after sorting, the second holds page 00002.
        assertEquals(pages().toString(), 2, pages().size());
        assertTrue(pages().get(1), pages().get(1).endsWith("/USAH/plan201/00002.html"));
        // Opening the practice writes exactly one accessed-content row for its type and id.
        assertEquals(1, count(UserAccessedContent.CONTENT_URI, "access_content_type='practice' AND access_content_id=201"));
    }

    @Test
    public void skillsBySectionTabAndCategory() throws Exception {
        walk("SKILLS", "Drills", "Passing");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("Saucer Pass") && !screen.contains("Tight Turns"));
        device.tap("Saucer Pass");
        assertTrue(pages().toString(), pages().get(0).endsWith("/USAH/drill103/00001.html"));
    }

    @Test
    public void videosPlayInThePlayerOrGoToTheirApps() throws Exception {
        // Edge Control plays in the app's own player, which loads the video's server URL.
        walk("VIDEOS - GEAR FOR EVERY LEVEL", "On Ice", "Skating", "Edge Control");
        assertTrue(device.top() instanceof ExoVideoPlayerActivity);
        SimpleExoPlayerView player = (SimpleExoPlayerView) device.find("video_view");
        assertEquals("https://portal.example/USAH/videos/401.mp4",
                ((ExtractorMediaSource) player.getPlayer().getMediaSource()).getUri().toString());
        // Pausing the player activity must stop playback, and resuming must start it again.
        device.activities.peekLast().pause();
        assertFalse(player.getPlayer().getPlayWhenReady());
        device.activities.peekLast().resume();
        assertTrue(player.getPlayer().getPlayWhenReady());
        device.tap("video_btn_share");
        // The share button sends a chooser, and the actual send intent is nested inside it as
        // EXTRA_INTENT.
        Intent send = device.outsideIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Take a look at this video: Edge Control \nhttps://portal.example/USAH/videos/401.mp4\nStay hydrated",
                send.getStringExtra(Intent.EXTRA_TEXT));

        device.back();
        // Backward Crossovers is sent to an outside app with its video id as an extra instead of
        // opening the player.
        device.tap("Backward Crossovers");
        assertEquals("bwx406", device.outsideIntents.get(1).getStringExtra("video_id"));
        // Once an app answers ACTION_VIEW on this scheme, Quick Stops is sent to it as a link in
        // that scheme.
        IntentFilter vimeo = new IntentFilter(Intent.ACTION_VIEW);
        vimeo.addDataScheme("vimeo");
        install("com.vimeo.android.videoapp", vimeo);
        device.tap("Quick Stops");
        assertEquals("vimeo://app.vimeo.com/videos/407", device.outsideIntents.get(2).getDataString());

        // A YouTube link with no video in it, and no link at all, open the player.
        ((MainActivity) device.top()).playVideo("Our Channel", "https://www.youtube.com/channel/usah");
        // A channel link holds no single video, so the player opens with that link as its data.
        device.settle();
        assertEquals("https://www.youtube.com/channel/usah", device.top().getIntent().getDataString());
        // A null link must still start the player activity.
        assertTrue(device.start(ExoVideoPlayerActivity.launchIntent(device.app, "No Link", null)) instanceof ExoVideoPlayerActivity);
    }

    @Test
    public void paidVideoOffersThePacksAndStaysLockedWhenUnpaid() throws Exception {
        walk("VIDEOS - GEAR FOR EVERY LEVEL", "Team Play", "Breakout Options");
        String screen = device.screenText();
        // The locked video's offer lists each pack and its price.
        for (String pack : new String[]{"On-Ice Videos", "Dryland Videos", "Full DVD", "$4.99", "$7.99"}) {
            assertTrue(screen, screen.contains(pack));
        }
        // With the unpaid billing, tapping a price closes the offer without unlocking anything:
        // tapping the video again keeps MainActivity in front and offers the packs again.
        device.tap("$7.99");
        assertFalse(device.screenText().contains("Full DVD"));
        device.tap("Breakout Options");
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(device.screenText().contains("On-Ice Videos"));
    }

    /** A store that reports the on-ice pack as bought. */
    static class PaidBilling extends InAppBillingService.UnpaidBilling {
        /**
         * Built with the Robolectric application, since the test creates it before the Device that
         * receives it.
         */
        PaidBilling() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the unpaid reply and adds one purchase to each of the three lists, which
            // are read side by side by index and so must keep the same length.
            Bundle reply = super.getPurchases(apiVersion, packageName, type, continuationToken);
            reply.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("org.zentetec.mobilecoach.onice");
            reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"org.zentetec.mobilecoach.onice\","
                    + "\"purchaseState\":0,\"developerPayload\":\"pleasedontsteal\",\"purchaseToken\":\"t\"}");
            reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            return reply;
        }
    }

    @Test
    public void boughtVideoPlays() throws Exception {
        // The Device must exist before walk, so that openCoachingTools keeps it and its paid
        // billing service.
        device = new Device(new PaidBilling());
        walk("VIDEOS - GEAR FOR EVERY LEVEL", "Team Play", "Breakout Options");
        assertTrue(device.top() instanceof ExoVideoPlayerActivity);
    }

    @Test
    public void manualsWithTheRulebookRow() throws Exception {
        walk("MANUALS", "Rulebook");
        // The rulebook row opens a single web view at an outside address instead of paged files.
        assertEquals("[http://www.handbook.example]", pages().toString());
        device.back();
        device.tap("Coach Handbook");
        assertTrue(pages().toString(), pages().get(1).endsWith("/USAH/manual301/00002.html"));
    }

    @Test
    public void articlesNewestFirst() throws Exception {
        walk("ARTICLES");
        String screen = device.screenText();
        // The newer article must come first, which is checked by comparing where each title
        // appears in the screen text.
        assertTrue(screen, screen.indexOf("Station Work for Young Players") < screen.indexOf("Keep Practices Moving"));
        device.tap("Keep Practices Moving");
        assertTrue(pages().toString(), pages().get(0).endsWith("/USAH/articles/601.html"));
    }

    @Test
    public void searchFindsPracticesSkillsVideosAndManuals() throws Exception {
        walk("SEARCH");
        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(menuItem(R.id.action_search));
        // setQuery with submit set to false still fires the text-change search, and settle lets
        // the results load.
        search.setQuery("edge", false);
        device.settle();
        String screen = device.screenText();
        // One query must match items in practices, skills and videos.
        for (String found : new String[]{"Skating Basics", "Forward Crossovers", "Tight Turns", "Edge Control"}) {
            assertTrue(screen, screen.contains(found));
        }
        search.setQuery("age", false);
        device.settle();
        assertTrue(device.screenText().contains("Skill Progressions"));
        ((MediaSearchFragment) ((MainActivity) device.top()).getSupportFragmentManager()
                .findFragmentById(R.id.container)).reload();
        device.settle();
        assertTrue(device.screenText().contains("Skill Progressions"));
        // A query that contains an apostrophe must still work; Coach Handbook then opens as two
        // pages.
        search.setQuery("coach's", false);
        device.settle();
        device.tap("Coach Handbook");
        assertEquals(2, pages().size());
    }

    @Test
    public void pinnedItemsAreListedInFavoritesAndOpenFromLocalFiles() throws Exception {
        // Pinning writes files to external storage, which must report itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        walk("PRACTICES", "8U");
        device.tap(row("Skating Basics").findViewById(R.id.item_practice_pin));
        device.back();
        device.back();
        device.tap("SKILLS");
        device.tap("Skating");
        device.tap(row("Forward Crossovers").findViewById(R.id.item_skill_pin));
        File files = device.app.getExternalFilesDir(null);
        // Pinning a skill downloads its pages under a folder named after the skill.
        assertTrue(new File(files, "skill/drill101/00002.html").exists());

        device.back();
        device.back();
        device.tap("FAVORITES");
        device.tap("Skating Basics");
        // A pinned practice opens from its local file URL instead of the server.
        assertEquals("file://" + files + "/practice/plan201/00002.html", pages().get(1));
        assertTrue(new File(files, "practice/plan201/00002.html").exists());

        device.back();
        // Tapping the pin again unpins. The skill's folder is deleted, and only the practice stays
        // in the pinned table and in the list.
        device.tap(row("Forward Crossovers").findViewById(R.id.item_skill_pin));
        assertFalse(new File(files, "skill/drill101").exists());
        assertEquals(1, count(UserPinnedContent.CONTENT_URI, null));
        String screen = device.screenText();
        assertTrue(screen, screen.contains("Skating Basics") && !screen.contains("Forward Crossovers"));
    }

    @Test
    public void practiceSearchKeepsToItsCategory() throws Exception {
        walk("PRACTICES", "8U");
        // The practice list is the fragment in the main container.
        PracticeListFragment list = (PracticeListFragment) ((MainActivity) device.top()).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        list.updateSearchQuery("passing");
        device.settle();
        // Searching inside 8U must not show a practice from another age group, even when its title
        // matches.
        assertFalse(device.screenText().contains("Passing and Receiving"));
        list.updateSearchQuery("edges");
        device.settle();
        // "edges" is not in the title, yet Skating Basics must still be found.
        assertTrue(device.screenText().contains("Skating Basics"));
    }

    @Test
    public void webViewShareMenuSendsTitleLinkAndSponsor() throws Exception {
        device = new Device();
        install("org.example.mail", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        walk("MANUALS", "Coach Handbook");
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem(R.id.action_share));
        // A PopupMenu provides a real SubMenu for the provider to fill with share targets;
        // performing the first item sends the intent to the only installed app.
        SubMenu targets = new PopupMenu(device.app, device.find("toolbar")).getMenu().addSubMenu("share");
        share.onPrepareSubMenu(targets);
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        device.settle();
        Intent sent = device.outsideIntents.get(0);
        assertEquals("org.example.mail", sent.getComponent().getPackageName());
        assertEquals("Take a look at this: Coach Handbook \nhttps://portal.example/USAH/manual301\nStay hydrated",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
