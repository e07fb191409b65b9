/*
 * Drives the Plan Builder flows against a stub server. Each test logs in as the seeded coach,
 * opens groups and plans by tapping visible text, and edits plans through the Add picker, row
 * popup menus and dialogs. Uploads, loaders and image loads finish off the main thread, so taps go
 * through await, which polls the screen and settles the device until a condition holds. Results
 * are checked on screen, in the local content tables, and in the login reply fetched straight from
 * the stub server, which reflects what the app sent. Several tests recreate the activity while a
 * dialog or choice is showing.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.device.Device;
import com.zentetec.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlanBuilderJobsTest {
    /**
     * Created fresh in setUp for each test and shut down in tearDown.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutDown();
    }

    /** Launcher -> Welcome -> Log in as the seed's demo coach -> home -> Plan Builder panel. */
    private void openPlanBuilder() throws Exception {
        device.launch();
        tap("welcome_btn_log_in");
        device.type("login_edit_email", "coach@example.com");
        device.type("login_edit_password", "hockey");
        tap("login_btn_login");
        // The home panels appear only after login finishes, so the title is awaited first.
        await(() -> device.find("Plan Builder") != null);
        View title = device.find("Plan Builder");
        // The panel's tappable background is found from the title's grandparent, so the tap lands
        // on the panel rather than on its title.
        device.tap(((View) title.getParent().getParent()).findViewById(R.id.item_home_panel_background));
    }

    /** ... -> Plan Builder -> the seed's group -> its plan (Warm-up, Forward Crossovers, Edge Control, Breakout Left). */
    private void openPlan() throws Exception {
        openPlanBuilder();
        tap("Mite Team");
        tap("Tuesday Practice");
    }

    /** Types into the top dialog's first text field (unless null) and presses its positive button. */
    private void answer(String text) throws Exception {
        // The last root view belongs to the newest window, which is the dialog on top.
        View root = device.roots().get(device.roots().size() - 1);
        // Only the first EditText among the focusables gets the text; with null no field is
        // touched.
        for (View field : root.getFocusables(View.FOCUS_DOWN)) {
            if (text != null && field instanceof EditText) {
                ((EditText) field).setText(text);
                break;
            }
        }
        // button1 is the platform id of a dialog's positive button.
        device.tap(root.findViewById(android.R.id.button1));
    }

    /** Opens the "More" popup of the list row showing this title and picks an item. */
    private void rowMenu(String rowTitle, String item) throws Exception {
        await(rowTitle, true);
        View row = device.find(rowTitle);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        ArrayList<View> more = new ArrayList<>();
        // More may be a text or an image with a content description, so both are searched and the
        // first match is tapped.
        row.findViewsWithText(more, "More", View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        device.tap(more.get(0));
        tap(item);
    }

    /** Taps Add, the kind of object, then each tap in the picker. */
    private void add(String kind, String... taps) throws Exception {
        tap("Add");
        tap(kind);
        for (String tap : taps) {
            tap(tap);
        }
    }

    /** Settles until done: uploads, loaders and image loads run off the main thread. */
    private void await(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds in all; the final check then fails with
        // the screen text as its message.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            device.settle();
        }
        assertTrue(device.screenText(), done.getAsBoolean());
    }

    private void await(String text, boolean shown) throws Exception {
        // With shown set to false, this waits for the text to disappear.
        await(() -> device.screenText().contains(text) == shown);
    }

    private void awaitInOrder(String... parts) throws Exception {
        await(() -> inOrder(device.screenText(), parts));
    }

    private void tap(String textOrId) throws Exception {
        await(() -> device.find(textOrId) != null);
        device.tap(textOrId);
    }

    private static boolean inOrder(String text, String... parts) {
        // Each part is searched from one past the previous match, so parts must appear in order.
        // For example, inOrder("abcabc", "b", "a") finds b at 1, then a at 3, and returns true.
        int at = -1;
        for (String part : parts) {
            at = text.indexOf(part, at + 1);
            if (at < 0) {
                return false;
            }
        }
        return true;
    }

    /** A picture in the gallery, which the app may read. */
    private File galleryPicture() throws Exception {
        // A 4 by 3 PNG in the cache directory; the image test later checks the width of 4.
        File png = new File(device.app.getCacheDir(), "rink.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grants read permission so the app may open the picked file.
        shadowOf(device.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return png;
    }

    /** Taps Add, Image, and picks the picture in the gallery that opens. */
    private void pickImage(File png) throws Exception {
        add("Image");
        // The picker is the latest outside intent; answering it with RESULT_OK and the file URI
        // hands the picture to the top activity.
        Intent pick = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(device.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        device.settle();
    }

    /** What the app receives at the next login of the demo coach. */
    private String nextLogin() throws Exception {
        // Calls the stub server's login endpoint directly, so the reply shows what the server
        // stored from earlier uploads.
        try (InputStream in = new URL(device.serverUrl + "/nsm-usah/AuthenticateUSAH?email=coach@example.com&pass=hockey").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private long practiceId(String title) {
        try (Cursor c = device.app.getContentResolver().query(Practice.CONTENT_URI, new String[]{"practice_id"},
                "practice_title=?", new String[]{title}, null)) {
            // Fails the test when no practice has that title.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    @Test
    public void j21CoachGroupsAreListedAddedAndDeleted() throws Exception {
        openPlanBuilder();
        await("Mite Team", true);
        tap("Add");
        answer("Bantam Team");
        await("Bantam Team", true);

        rowMenu("Bantam Team", "Delete");
        // Delete first asks for confirmation with the group's name.
        assertTrue(device.screenText().contains("Delete Bantam Team?"));
        // The screen turns, and the coach confirms.
        device.activities.peekLast().recreate();
        // The confirm dialog must survive recreation; its positive button then deletes the group.
        answer(null);
        // Tapping Plan Builder reopens the group list, which must no longer show the deleted
        // group.
        tap("Plan Builder");
        await("Bantam Team", false);
        assertTrue(device.screenText().contains("Mite Team"));
    }

    @Test
    public void j22PlansOfAGroupAreAddedDeletedAndOpened() throws Exception {
        openPlanBuilder();
        tap("Mite Team");
        tap("Add");
        answer("Thursday Practice");
        await("Thursday Practice", true);

        rowMenu("Thursday Practice", "Delete");
        device.activities.peekLast().recreate();
        answer(null);
        tap("Plan Builder");
        tap("Mite Team");
        await("Thursday Practice", false);

        tap("Tuesday Practice");
        // The seeded plan lists its four items in stored order below its title.
        awaitInOrder("Tuesday Practice", "Warm-up", "Forward Crossovers", "Edge Control", "Breakout Left");
    }

    @Test
    public void j23PlanEditsAreSentWhenTheScreenIsLeftAndComeBackAtTheNextLogin() throws Exception {
        openPlan();
        // Each add follows the picker's path of labels and appends the item at the end of the
        // plan.
        add("Skill", "browse", "Skating", "Tight Turns");
        await("Tight Turns", true);
        add("Video", "browse", "Puck Control", "Stickhandling Warm-up");
        await("Stickhandling Warm-up", true);
        add("Whiteboard", "Power Play Umbrella");
        await("Power Play Umbrella", true);
        add("Text");
        device.type("dialog_text_object_edit_title", "Cones");
        device.type("dialog_text_object_edit_description", "Figure eights");
        // Picks child 3 of the text dialog's region layout, which the login reply later shows as
        // rlid="3".
        device.tap(((ViewGroup) device.find("dialog_text_object_edit_region_layout")).getChildAt(3));
        answer(null);
        await("Cones", true);
        rowMenu("Cones", "Edit");
        device.type("dialog_text_object_edit_title", "Cone Weave");
        answer(null);
        await("Cone Weave", true);

        // Starting from Warm-up, Forward Crossovers, Edge Control, Breakout Left, Tight Turns and
        // the other new items: Tight Turns swaps with Breakout Left, Warm-up swaps with Forward
        // Crossovers, and Edge Control is removed.
        rowMenu("Tight Turns", "Move up");
        rowMenu("Warm-up", "Move down");
        rowMenu("Edge Control", "Delete");
        await("Edge Control", false);
        awaitInOrder("Forward Crossovers", "Warm-up", "Tight Turns", "Breakout Left",
                "Stickhandling Warm-up", "Power Play Umbrella", "Cone Weave", "Figure eights");

        // Leaving the plan screen sends the edits to the server.
        device.back();
        // Each nextLogin call is a fresh request. The reply must list the items' ids and the text
        // item's title, region and description in the new order.
        assertTrue(nextLogin(), inOrder(nextLogin(), "udid=\"101\"", "t=\"Warm-up\"", "udid=\"102\"", "uwid=\"501\"", "uvid=\"402\"",
                "uwid=\"502\"", "t=\"Cone Weave\" rlid=\"3\">Figure eights"));
        // The video with id 401 must no longer appear in the server's copy.
        assertFalse(nextLogin().contains("uvid=\"401\""));
    }

    @Test
    public void j24j29AGalleryImageIsUploadedListedAndOpened() throws Exception {
        File png = galleryPicture();
        openPlan();
        pickImage(png);
        answer("Rink photo");
        await("Rink photo", true);
        // The server copy names the image and points it at a path under uploads.
        assertTrue(nextLogin().contains("n=\"Rink photo\" u=\"USAH/uploads/"));

        tap("Rink photo");
        ImageView image = (ImageView) device.find("image");
        // The image loads off the main thread, so this waits for a bitmap to be set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void j24AnImageIsStoredOnlyWithItsUploadAndNotByAScreenThatTurnedMeanwhile() throws Exception {
        File png = galleryPicture();
        openPlan();
        pickImage(png);
        View root = device.roots().get(device.roots().size() - 1);
        for (View field : root.getFocusables(View.FOCUS_DOWN)) {
            if (field instanceof EditText) {
                ((EditText) field).setText("Turned");
                ((EditText) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        }
        device.activities.peekLast().recreate();
        device.settle();

        tap("Plan Builder");
        tap("Mite Team");
        tap("Tuesday Practice");
        // Stopping the stub server makes the second upload fail.
        StubServer.stop();
        pickImage(png);
        answer("Offline");
        try (Cursor c = device.app.getContentResolver().query(ImageObject.CONTENT_URI, null, "image_object_id<=0", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void j25ALocallySavedWhiteboardIsUploadedAndListed() throws Exception {
        // The file is written to the app's local whiteboard directory before the plan opens, so
        // the picker lists it.
        File dir = ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(device.app);
        dir.mkdirs();
        Files.write(new File(dir, "Drill.wbd").toPath(), "board".getBytes(StandardCharsets.UTF_8));
        openPlan();
        add("Whiteboard", "Drill.wbd");
        await("Drill.wbd", true);
        awaitInOrder("Breakout Left", "Drill.wbd");
        String login = nextLogin();
        assertTrue(login, login.contains("n=\"Drill.wbd\" u=\"USAH/uploads/"));
        // Pulls the uploaded path out of the login reply with a regex, then downloads it from the
        // stub server to check the bytes match what was written.
        assertEquals("board", new String(new URL(device.serverUrl + "/" + login.replaceAll("(?s).*n=\"Drill.wbd\" u=\"([^\"]+)\".*", "$1"))
                .openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void j26SharingAPlanSendsItsTitleAndLinkToTheChosenApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(device.app.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(mail, filter);
        openPlan();

        // The share item's action view holds the default-activity button, which sends straight to
        // the preferred target without a chooser.
        View share = ((Toolbar) device.top().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_web_share).getActionView();
        device.tap(share.findViewById(androidx.appcompat.R.id.default_activity_button));
        Intent sent = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(mail, sent.getComponent());
        assertEquals("Tuesday Practice", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Tuesday Practice \nhttps://portal.example/nsm-usah/USAH/sharePlan.jsf?upid="));
    }

    @Test
    public void j27RinkOverviewShowsTheTextObjectsRegionsOnTheRink() throws Exception {
        openPlan();
        // Three text items placed in the regions at child indexes 2, 10 and 13.
        for (int location : new int[]{2, 10, 13}) {
            add("Text");
            device.type("dialog_text_object_edit_title", "Zone " + location);
            device.tap(((ViewGroup) device.find("dialog_text_object_edit_region_layout")).getChildAt(location));
            answer(null);
            await("Zone " + location, true);
        }
        tap("Rink overview");
        ViewGroup regions = (ViewGroup) device.find("rink_overview_region_layout");
        // Four region entries: the three new text items plus Warm-up from the seeded plan, listed
        // first.
        assertEquals(4, regions.getChildCount());
        assertEquals("Warm-up", ((TextView) regions.getChildAt(0).findViewById(R.id.item_rink_region_title)).getText().toString());
        // The rink picture is the first child of the region layout's parent.
        Rect rink = bounds(((ViewGroup) regions.getParent()).getChildAt(0));
        for (int i = 0; i < regions.getChildCount(); i++) {
            Rect region = bounds(regions.getChildAt(i));
            // Each region must have a size and lie inside the rink's screen bounds.
            assertTrue(region + " on " + rink, !region.isEmpty() && rink.contains(region));
        }
    }

    private static Rect bounds(View view) {
        // Screen coordinates, so the region and rink rectangles are compared in the same space.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void j28FocusAnalysisForAnAgeGroupShowsTwoChartsAndARecommendation() throws Exception {
        openPlan();
        tap("Analyze");
        awaitInOrder("8U", "10U", "12U");
        tap("8U");
        await("Spend more time on Puck Skills and less on Skating.", true);
        // The target pie has slices of 50, 30 and 20, while the actual pie puts all 100 in the
        // first slice.
        assertArrayEquals(new float[]{50, 30, 20}, slices("adm_practice_focus_analysis_chart_target"), 0.01f);
        assertArrayEquals(new float[]{100, 0, 0}, slices("adm_practice_focus_analysis_chart_actual"), 0.01f);

        // The device turns while the age groups are offered.
        device.back();
        tap("Analyze");
        // Recreated while the age groups are offered; picking one must still produce the analysis.
        device.activities.peekLast().recreate();
        device.settle();
        tap("10U");
        await("Spend more time on Puck Skills and less on Skating.", true);
    }

    private float[] slices(String chartId) {
        // Reads the first data set's slice values in order.
        List<? extends Entry> entries = ((PieChart) device.find(chartId)).getData().getDataSets().get(0).getEntries();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getY();
        }
        return values;
    }

    @Test
    public void movingSwapsWithTheNeighbourKeepsLongIdsAndDoesNothingAtTheEnds() throws Exception {
        openPlanBuilder();
        // An id above Integer.MAX_VALUE (2147483647) is given to the item whose video id is 401,
        // to check that moving keeps ids as longs.
        ContentValues bigId = new ContentValues();
        bigId.put("practice_object_id", 3000000001L);
        device.app.getContentResolver().update(PracticeObject.CONTENT_URI, bigId, "practice_object_video_id=401", null);
        tap("Mite Team");
        tap("Tuesday Practice");

        // Moving the first item up and the last item down do nothing. Breakout Left then swaps
        // with Edge Control, giving Warm-up, Forward Crossovers, Breakout Left, Edge Control.
        rowMenu("Warm-up", "Move up");
        rowMenu("Breakout Left", "Move down");
        rowMenu("Breakout Left", "Move up");
        awaitInOrder("Warm-up", "Forward Crossovers", "Breakout Left", "Edge Control");
    }

    @Test
    public void theRecommendationNamesMissingContentAMatchOrFocusesWithinFivePoints() throws Exception {
        openPlan();
        long practiceId = practiceId("Tuesday Practice");
        // Three item lists written directly into the table: empty, ten items and eight items, each
        // expected to give the matching sentence for 8U.
        String[][] plans = {
                {},
                {"skill:101", "skill:102", "video:401", "skill:101", "skill:102", "skill:103", "video:402", "skill:103", "skill:104", "video:403"},
                {"skill:101", "skill:102", "video:401", "skill:101", "skill:103", "video:402", "skill:104", "video:403"}};
        String[] sentences = {"This plan has no content that counts toward the focus areas yet.",
                "This plan matches the recommended focus.", "Every focus area is close to its recommended share."};
        for (int p = 0; p < plans.length; p++) {
            // Clears the plan's items before each round.
            device.app.getContentResolver().delete(PracticeObject.CONTENT_URI, "practice_object_practice_id=" + practiceId, null);
            for (int i = 0; i < plans[p].length; i++) {
                ContentValues item = new ContentValues();
                // Negative ids -1, -2, … keep the inserted rows distinct. The column name is built
                // from the kind prefix, so "skill:101" sets practice_object_skill_id to 101.
                item.put("practice_object_id", -1 - i);
                item.put("practice_object_practice_id", practiceId);
                item.put("practice_object_position", i);
                item.put("practice_object_" + plans[p][i].split(":")[0] + "_id", Long.parseLong(plans[p][i].split(":")[1]));
                device.app.getContentResolver().insert(PracticeObject.CONTENT_URI, item);
            }
            tap("Analyze");
            tap("8U");
            await(sentences[p], true);
            // Goes back to the plan so the next round can reopen Analyze.
            device.back();
        }
    }
}
