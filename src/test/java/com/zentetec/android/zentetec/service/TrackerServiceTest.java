/*
 * Tests the tracker actions of ZenteTecService: players, their appearances, and the activity data
 * recorded for those appearances. Each test logs in and creates a player through addPlayer, then
 * changes records through the service. It then empties the local table and fetches again, so the
 * checks see what the server kept rather than what was written locally.
 */
package com.zentetec.android.zentetec.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.Player;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest extends ServiceTestBase {

    /**
     * Logs in, creates the player Sam Lee in age group 2, and reads back the server's id by
     * looking up the first name.
     */
    private Player addPlayer() throws Exception {
        Player player = new Player();
        player.coachId = login(EMAIL, PASSWORD);
        player.firstName = "Sam";
        player.lastName = "Lee";
        player.ageGroupId = 2;
        assertSuccess(run("create_player", "player", player));
        player.playerId = Long.parseLong(value(Player.CONTENT_URI, "player_id", "player_first='Sam'"));
        return player;
    }

    @Test
    public void playersAreAddedEditedFetchedAndDeleted() throws Exception {
        Player player = addPlayer();
        player.firstName = "Samuel";
        assertSuccess(run("update_player", "player", player));
        // The local players are deleted before fetching, so the edited first name found afterwards
        // can only come from the server.
        context.getContentResolver().delete(Player.CONTENT_URI, null, null);
        assertSuccess(run("fetch_players"));
        assertEquals("Samuel", value(Player.CONTENT_URI, "player_first", "player_id=?", String.valueOf(player.playerId)));

        assertSuccess(run("delete_player", "player", player));
        assertSuccess(run("fetch_players"));
        // After the delete and a new fetch, no player row may remain.
        assertEquals(0, count(Player.CONTENT_URI, null));
    }

    @Test
    public void appearancesAndTheirActivityDataAreCreatedFetchedAndDeleted() throws Exception {
        Player player = addPlayer();
        Appearance appearance = new Appearance();
        appearance.playerId = player.playerId;
        appearance.appearanceTypeId = Appearance.APPEARANCE_TYPE_GAME;
        appearance.appearanceRoleId = Appearance.APPEARANCE_ROLE_GOALIE;
        appearance.setAppearanceDate(new Date());
        // The result bundle carries the created appearance under "appearance", and unwrapping it
        // with Parcels gives the appearanceId that the server assigned.
        Bundle created = run("create_appearance", "appearance", appearance);
        assertSuccess(created);
        appearance = Parcels.unwrap(created.getParcelable("appearance"));
        // The game type constant must be stored with the text Game in the appearance_type column.
        assertEquals("Game", value(Appearance.CONTENT_URI, "appearance_type", "appearance_id=?", String.valueOf(appearance.appearanceId)));

        ActivityData shot = new ActivityData();
        // Activity item 13 must be stored with the title Shots Against, as checked below. The date
        // string is copied from the appearance, and the properties end up in a JSON text column.
        shot.activityItemId = 13;
        shot.appearanceId = appearance.appearanceId;
        shot.playerId = player.playerId;
        shot.appearanceDateString = appearance.appearanceDateString;
        shot.resultInt = 1;
        shot.properties.put("shotLocation", 3);
        shot.properties.put("shotResult", "goal");
        assertSuccess(run("create_activity_data", "activity_data", shot));
        assertEquals("Shots Against", value(ActivityData.CONTENT_URI, "activity_data_title", null));
        shot.activityDataId = Long.parseLong(value(ActivityData.CONTENT_URI, "activity_data_id", null));

        // Only the activity data is cleared locally, and fetching the player's appearances must
        // bring it back with its properties, matched by the goal value in the JSON text.
        context.getContentResolver().delete(ActivityData.CONTENT_URI, null, null);
        assertSuccess(run("fetch_appearances", "player_id", player.playerId));
        assertEquals(1, count(Appearance.CONTENT_URI, null));
        assertEquals(1, count(ActivityData.CONTENT_URI, "activity_data_player_id=? AND activity_data_properties_json LIKE '%goal%'",
                String.valueOf(player.playerId)));

        // Deleting the activity data keeps the appearance, so the next fetch still finds one
        // appearance but no data; deleting the appearance then leaves none.
        assertSuccess(run("delete_activity_data", "activity_data", shot));
        assertSuccess(run("fetch_appearances", "player_id", player.playerId));
        assertEquals(1, count(Appearance.CONTENT_URI, null));
        assertEquals(0, count(ActivityData.CONTENT_URI, null));
        assertSuccess(run("delete_appearance", "appearance", appearance));
        assertSuccess(run("fetch_appearances", "player_id", player.playerId));
        assertEquals(0, count(Appearance.CONTENT_URI, null));
    }
}
