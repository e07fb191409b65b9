/*
 * Tests the coach's own plan data through ZenteTecService: coach groups, practice plans with their
 * items, and uploads of whiteboards and images. Model objects go to run as instances, which run
 * wraps with Parceler. Ids assigned by the server are read back from the provider tables. Several
 * tests log in again after a change, because login refills the coach's groups, plans and items
 * from the server, so a second login shows what the server kept.
 */
package com.zentetec.android.zentetec.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.zentetec.android.zentetec.client.ImageUploadHandler;
import com.zentetec.android.zentetec.client.WhiteboardUploadHandler;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.ui.ZenteTecWhiteboard;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanServiceTest extends ServiceTestBase {

    @Test
    public void aCoachGroupIsAddedAndDeletedAndOnlyACoachCanAddOne() throws Exception {
        CoachGroup group = new CoachGroup();
        group.coachId = login(EMAIL, PASSWORD);
        group.name = "Squirt Team";
        // The group has no id yet when it is sent, and the id it ends up with is looked up by its
        // name afterwards.
        assertSuccess(run("modify_coach_group", "coach_group", group));
        group.groupId = Long.parseLong(value(CoachGroup.CONTENT_URI, "coach_group_id", "coach_group_name='Squirt Team'"));

        // Deletion needs the id that was read back just above.
        assertSuccess(run("delete_coach_group", "coach_group", group));
        assertEquals(0, count(CoachGroup.CONTENT_URI, "coach_group_id=?", String.valueOf(group.groupId)));

        // With the id cleared and coach id -1, the modify request must be refused with the generic
        // error code.
        group.groupId = 0;
        group.coachId = -1;
        assertFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR, run("modify_coach_group", "coach_group", group));
    }

    @Test
    public void aPlanIsAddedUpdatedWithItsItemsAndDeleted() throws Exception {
        Practice plan = new Practice();
        plan.coachId = login(EMAIL, PASSWORD);
        assertSuccess(run("fetch_content"));
        // The plan's category is the id of the coach group that login stored, read without a
        // filter; after login the table holds exactly one group, as AccountServiceTest counts.
        plan.categoryId = Long.parseLong(value(CoachGroup.CONTENT_URI, "coach_group_id", null));
        plan.title = "Thursday";
        assertSuccess(run("modify_coach_practice", "practice", plan));
        String planId = value(Practice.CONTENT_URI, "practice_id", "practice_title='Thursday'");
        plan.practiceId = Long.parseLong(planId);

        // The item is inserted straight into the provider, not sent through the service, so only
        // saving the plan again can bring it to the server, as the later login checks.
        ContentValues item = new ContentValues();
        item.put("practice_object_practice_id", plan.practiceId);
        item.put("practice_object_skill_id", 102);
        context.getContentResolver().insert(PracticeObject.CONTENT_URI, item);
        plan.title = "Thursday Turns";
        assertSuccess(run("modify_coach_practice", "practice", plan));
        assertEquals("Thursday Turns", value(Practice.CONTENT_URI, "practice_title", "practice_id=?", planId));

        // A fresh login reloads the items from the server, so finding skill 102 under this plan
        // proves the update sent it; the other four are the items counted after the first login in
        // AccountServiceTest.
        login(EMAIL, PASSWORD);
        assertEquals("102", value(PracticeObject.CONTENT_URI, "practice_object_skill_id", "practice_object_practice_id=?", planId));
        assertEquals(4, count(PracticeObject.CONTENT_URI, "practice_object_practice_id<>?", planId));

        assertSuccess(run("delete_coach_practice", "practice", plan));
        assertEquals(0, count(Practice.CONTENT_URI, "practice_id=?", planId));
        // After deletion a fresh login must bring back no items for the plan, so the server
        // dropped them together with the plan.
        login(EMAIL, PASSWORD);
        assertEquals(0, count(PracticeObject.CONTENT_URI, "practice_object_practice_id=?", planId));
    }

    @Test
    public void uploadedWhiteboardsAndImagesComeBackWithTheCoach() throws Exception {
        long coachId = login(EMAIL, PASSWORD);
        // Arbitrary whiteboard file bytes; the test only needs them to come back unchanged after
        // the upload and a download.
        byte[] play = {'1', '.', '0', '1', 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, -1, -1, 0, 0, 0, 0};
        File dir = ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(context);
        // mkdirs creates the local whiteboard directory in case it is absent; the file is written
        // there under the name that contentUrl gives below.
        dir.mkdirs();
        Files.write(new File(dir, "play.wbd").toPath(), play);
        Whiteboard whiteboard = new Whiteboard();
        whiteboard.coachId = coachId;
        whiteboard.title = "My Play";
        whiteboard.contentUrl = "play.wbd";
        WhiteboardUploadHandler whiteboardUpload = new WhiteboardUploadHandler(context, whiteboard);
        ZenteTecClient client = new ZenteTecClient(context);
        assertTrue(client.uploadWhiteboard(whiteboardUpload).success);

        File photo = new File(context.getCacheDir(), "photo.png");
        // A small file in the cache directory, handed to the image handler as a file URI in
        // localContentPath.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ImageObject image = new ImageObject();
        image.coachId = coachId;
        image.title = "Bench";
        image.localContentPath = Uri.fromFile(photo).toString();
        ImageUploadHandler imageUpload = new ImageUploadHandler(context, image);
        assertTrue(client.uploadImage(imageUpload).success);

        // The ids the handlers reported after upload are looked up after a fresh login, so both
        // objects must come back from the server with the coach.
        login(EMAIL, PASSWORD);
        assertEquals("Bench", value(ImageObject.CONTENT_URI, "image_object_title", "image_object_id=?",
                String.valueOf(imageUpload.getImageId())));
        String whiteboardId = String.valueOf(whiteboardUpload.getWhiteboardId());
        // coach_id>0 limits the lookup to the coach's own whiteboard rows, and content_url names
        // the file that the pin then downloads.
        String url = value(Whiteboard.CONTENT_URI, "content_url", "whiteboard_id=? AND coach_id>0", whiteboardId);
        assertSuccess(run("pin_content", "pin_content_type", "whiteboard", "pin_content_id", Long.parseLong(whiteboardId)));
        // The downloaded file under whiteboard in the external files directory must match the
        // uploaded bytes exactly.
        assertArrayEquals(play, Files.readAllBytes(new File(context.getExternalFilesDir(null), "whiteboard/" + url).toPath()));
    }
}
