/*
 * Drives the Activity Tracker screens end to end on a simulated device. Each test builds a fresh
 * Device in openTracker, logs in and opens the panel, then taps, types and picks menu items by
 * visible text or resource-id name. Results are checked in two ways: through the text on screen,
 * and through direct content-resolver queries on the player, appearance and activity data tables.
 * Some tests delete or insert rows behind the UI, so reopening a screen shows whether its data
 * came back from the server or was read locally. Every test must call openTracker first, since
 * tearDown shuts down the device that method creates.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs J30-J35, from the launcher through the Activity Tracker panel. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerJobsTest {
    /**
     * Assigned only in openTracker, so each test has to call that before tearDown shuts it down.
     */
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    @Test
    public void playersAreAddedEditedFetchedAndDeleted() throws Exception {
        openTracker();
        menu("action_add");
        menu("action_save");
        // Saving with no name typed must leave the editor showing its "New player" title; this is
        // how the required first name is checked.
        assertTrue("first name required", device.screenText().contains("New player"));
        device.type("at_player_edit_first", "Sam");
        device.type("at_player_edit_last", "Lee");
        menu("action_save");
        assertTrue(device.screenText().contains("Sam Lee"));

        device.tap("Sam Lee");
        device.tap("at_appearance_list_btn_edit_player");
        device.type("at_player_edit_first", "Samuel");
        menu("action_save");
        device.back();
        // Wiping every local player row before going back makes the list come back from the
        // server, so finding the edited name shows the edit was sent.
        device.app.getContentResolver().delete(Player.CONTENT_URI, null, null);
        device.back();
        openPanel();
        assertTrue("fetched from the server", device.screenText().contains("Samuel Lee"));

        // Deletes through the row's More menu. Reopening the panel then finds no local players,
        // which shows the server no longer returns the player either.
        device.tap("More");
        device.tap("Delete");
        assertFalse(device.screenText().contains("Samuel Lee"));
        device.back();
        openPanel();
        assertEquals(0, count(Player.CONTENT_URI, null));
    }

    @Test
    public void appearancesAreCreatedFetchedAndDeleted() throws Exception {
        openTracker();
        addPlayer();
        newAppearance("Game", "Goalie");
        assertTrue(device.screenText().contains("Shots Against"));
        device.back();
        assertTrue(device.screenText().contains("Game/Goalie"));

        // Same pattern for appearances: the local rows are wiped, and reopening Sam Lee must bring
        // Game/Goalie back from the server.
        device.app.getContentResolver().delete(Appearance.CONTENT_URI, null, null);
        device.back();
        device.tap("Sam Lee");
        assertTrue("fetched from the server", device.screenText().contains("Game/Goalie"));
        device.tap("More");
        device.tap("Delete");
        assertFalse(device.screenText().contains("Game/Goalie"));
        device.back();
        device.tap("Sam Lee");
        assertFalse("deleted on the server", device.screenText().contains("Game/Goalie"));
    }

    @Test
    public void trackingSendsAndStoresTimersCountersAndShotLocations() throws Exception {
        openTracker();
        addPlayer();
        newAppearance("Practice", "Skater");
        device.tap("Drill Time");
        // Tapping the drill timer must also start the practice timer it is linked to; running
        // tells this from the card colour.
        assertTrue("the linked master runs", running("Practice Time"));
        // A second tap on the running master stops it; the checks below expect every stored float
        // result to be positive.
        device.tap("Practice Time");
        device.tap("Passes");
        device.tap("Shots");
        // Shots opens a location picker, and "Top right" is stored in the row's properties JSON as
        // shotLocation 3.
        device.tap("Top right");

        // column returns rows in _id order, so this also pins the order in which the four entries
        // were stored.
        assertEquals(Arrays.asList("Drill Time", "Practice Time", "Passes", "Shots"), column("activity_data_title"));
        assertEquals(0, count(ActivityData.CONTENT_URI, "activity_data_result_float<=0 AND activity_data_result_type='float'"));
        assertEquals(1, count(ActivityData.CONTENT_URI, "activity_data_properties_json LIKE '%\"shotLocation\":3%'"));
        // No stored entry may keep an id of zero or below.
        assertEquals(0, count(ActivityData.CONTENT_URI, "activity_data_id<=0"));
        // Passing the screen text as the message shows the whole screen if the Shots and Passes
        // counters do not read 1 in this order.
        assertTrue(device.screenText(), device.screenText().contains("Shots\n1\nPasses\n1"));

        device.tap("at_appearance_detail_btn_shots");
        // rows includes the header row, hence the minus one; a skater's shots give no data rows at
        // all.
        assertEquals("skater shots have no result, so no save %", 0, rows("at_shot_overview_recycler").size() - 1);
    }

    @Test
    public void logListsEntriesAndDeletesOne() throws Exception {
        openTracker();
        addPlayer();
        newAppearance("Game", "Skater");
        device.tap("Hits");
        device.tap("Game Time");
        device.tap("Game Time");
        device.tap("at_appearance_detail_btn_log");
        List<String> rows = rows("at_appearance_log_recycler");
        // Two entries: the Hits counter, and one Game Time entry made by starting and stopping the
        // timer. Each row's text ends with the label of its More control.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("Hits 1 More"));
        assertTrue(rows.get(1), rows.get(1).matches(".* Game Time 00:00:\\d\\d More"));

        // The first More found belongs to the Hits row, so after Delete only Game Time is left in
        // the list and in the table.
        device.tap("More");
        device.tap("Delete");
        assertEquals(1, rows("at_appearance_log_recycler").size());
        assertEquals(Arrays.asList("Game Time"), column("activity_data_title"));

        // A string-typed row, inserted directly for the same appearance and stamped one unit after
        // the remaining entry, must be listed second once the log is reopened.
        ContentValues line = new ContentValues();
        line.put("activity_data_appearance_id", Long.parseLong(column(Appearance.CONTENT_URI, "appearance_id").get(0)));
        line.put("activity_data_at_time", Long.parseLong(column("activity_data_at_time").get(0)) + 1);
        line.put("activity_data_title", "Line");
        line.put("activity_data_result_type", "string");
        line.put("activity_data_result_string", "Second");
        device.app.getContentResolver().insert(ActivityData.CONTENT_URI, line);
        device.back();
        device.tap("at_appearance_detail_btn_log");
        rows = rows("at_appearance_log_recycler");
        assertTrue(rows.toString(), rows.get(1).endsWith("Line Second More"));
    }

    @Test
    public void shotOverviewCountsShotsGoalsAndSavesPerLocation() throws Exception {
        openTracker();
        addPlayer();
        newAppearance("Practice", "Goalie");
        // Four shots: Top left gets three (two saves, one goal) and House gets one goal.
        for (String[] shot : new String[][]{{"Top left", "Save"}, {"House", "Goal"}, {"Top left", "Goal"}, {"Top left", "Save"}}) {
            device.tap("Shots Against");
            device.tap(shot[0]);
            device.tap(shot[1]);
        }
        device.tap("at_appearance_detail_btn_shots");
        // The overview lists locations by number. Top left shows as 2 with 3 shots, 1 goal and 2
        // saves, for a save percentage of 2/3 = 0.667. House shows as 5 with one goal and no
        // saves, so 0.000.
        assertEquals(Arrays.asList("Location Shots Goals Saves Save %", "2 3 1 2 0.667", "5 1 1 0 0.000"),
                rows("at_shot_overview_recycler"));
    }

    @Test
    public void historyChartsSumEachResultKeyPerDate() throws Exception {
        openTracker();
        addPlayer();
        newAppearance("Game", "Skater");
        device.tap("Hits");
        device.tap("Hits");
        device.tap("Game Time");
        device.tap("Game Time");
        device.back();
        // Two identical rows of 3 hits each are added under an older date string for the same
        // player, beside today's two taps.
        ContentValues older = new ContentValues();
        older.put("activity_data_player_id", playerId());
        older.put("activity_data_appearance_date_string", "20200105");
        older.put("activity_data_result_key", "hits");
        older.put("activity_data_result_type", "int");
        older.put("activity_data_title", "Hits");
        older.put("activity_data_result_int", 3);
        device.app.getContentResolver().insert(ActivityData.CONTENT_URI, older);
        device.app.getContentResolver().insert(ActivityData.CONTENT_URI, older);

        device.tap("at_appearance_list_btn_history");
        // One chart per result key, listed by title.
        assertEquals(Arrays.asList("Game Time", "Hits"), rows("at_history_recycler"));
        // Game Time has only today's entry, so its chart has one bar with a positive height.
        assertEquals(1, bars(0).size());
        assertTrue(bars(0).get(0) > 0);
        // Hits is summed per date and ordered by date: 3 + 3 = 6 for the older date, then 2 for
        // today's two taps.
        assertEquals(Arrays.asList(6f, 2f), bars(1));
    }

    /** Launcher -> Welcome -> Log in as the seed's demo coach -> home -> Activity Tracker panel. */
    private void openTracker() throws Exception {
        // A new Device for each test; this is the only place the field is set.
        device = new Device();
        device.launch();
        device.tap("Log in");
        device.type("login_edit_email", "coach@example.com");
        device.type("login_edit_password", "hockey");
        device.tap("login_btn_login");
        openPanel();
    }

    /** The home panel's picture takes the tap. */
    private void openPanel() throws Exception {
        device.tap("Activity Tracker");
    }

    /** Adds Sam Lee and opens his appearances. */
    private void addPlayer() throws Exception {
        menu("action_add");
        device.type("at_player_edit_first", "Sam");
        device.type("at_player_edit_last", "Lee");
        menu("action_save");
        device.tap("Sam Lee");
    }

    private void newAppearance(String type, String role) throws Exception {
        menu("action_add");
        device.tap(type);
        device.tap(role);
        device.tap("Done");
    }

    /** A running timer's card turns orange. */
    private boolean running(String timer) {
        // The timer's text sits two levels inside its card, so the grandparent is cast to CardView
        // and its background colour is compared with orange.
        CardView card = (CardView) device.find(timer).getParent().getParent();
        return card.getCardBackgroundColor().getDefaultColor() == Color.rgb(255, 128, 0);
    }

    private void menu(String id) throws Exception {
        // Menu ids are looked up by name at runtime, and getIdentifier gives 0 for a name it does
        // not know. settle then lets the resulting screen changes run.
        shadowOf(device.top()).clickMenuItem(device.app.getResources().getIdentifier(id, "id", device.app.getPackageName()));
        device.settle();
    }

    /** Each row of a list on the screen, its texts joined by spaces. */
    private List<String> rows(String listId) {
        RecyclerView list = (RecyclerView) device.find(listId);
        List<String> rows = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, so rows that are scrolled off
        // screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts puts a space before each text, hence the trim.
            rows.add(texts(list.getChildAt(i), new StringBuilder()).toString().trim());
        }
        return rows;
    }

    private StringBuilder texts(View view, StringBuilder out) {
        // Depth-first walk: any TextView, including buttons and edit fields, adds its text, and
        // other groups are searched in child order.
        if (view instanceof TextView) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The bar heights of the history's chart in that row. */
    private List<Float> bars(int row) {
        RecyclerView list = (RecyclerView) device.find("at_history_recycler");
        // row is the index among the list's visible children, and only the first data set of that
        // chart is read.
        BarChart chart = list.getChildAt(row).findViewById(R.id.item_at_history_chart);
        List<Float> bars = new ArrayList<>();
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
            bars.add(entry.getY());
        }
        return bars;
    }

    private long playerId() {
        // Takes the first player row by _id; each test that calls this adds a single player.
        return Long.parseLong(column(Player.CONTENT_URI, "player_id").get(0));
    }

    private List<String> column(String name) {
        return column(ActivityData.CONTENT_URI, name);
    }

    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // Ordered by _id so values come back in insert order; getString returns numbers as text,
        // which callers parse back.
        try (Cursor c = device.app.getContentResolver().query(uri, new String[]{name}, null, null, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private int count(Uri uri, String where) {
        // A null where counts every row in the table.
        try (Cursor c = device.app.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }
}
