/*
 * Checks the content actions of ZenteTecService: a full content sync, and pinning and unpinning a
 * skill for offline use. Each test runs fetch_content first so the library tables are filled. It
 * then counts rows in the provider tables or inspects files under the app's external files
 * directory. The expected counts follow the data the stub server returns, so they must change
 * together with that data.
 */
package com.zentetec.android.zentetec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentetec.android.zentetec.model.ActivityItem;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.model.Article;
import com.zentetec.android.zentetec.model.BenchmarkFocus;
import com.zentetec.android.zentetec.model.FocusContent;
import com.zentetec.android.zentetec.model.Manual;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeFocus;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.stubserver.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest extends ServiceTestBase {

    @Test
    public void contentSyncFillsTheLibraryAndTheTrackerSponsorAndBenchmarkTables() throws Exception {
        assertSuccess(run("fetch_content"));
        // coach_id=0 picks the library plans rather than a coach's own, and total_pages>0 requires
        // their page count to have been filled by the sync.
        assertEquals(3, count(Practice.CONTENT_URI, "coach_id=0 AND total_pages>0"));
        assertEquals(4, count(Skill.CONTENT_URI, "total_pages>0"));
        assertEquals(2, count(Manual.CONTENT_URI, null));
        // Only purchasable videos whose pricing key carries this prefix are counted, so a sync
        // that loses the purchase flag or the key fails here.
        assertEquals(3, count(Video.CONTENT_URI, "is_for_purchase=1 AND pricing_key LIKE 'org.zentetec.mobilecoach.%'"));
        assertEquals(2, count(Whiteboard.CONTENT_URI, "whiteboard_category='Library'"));
        // pub_date is compared as a stored number, so the article date must be parsed to exactly
        // this value.
        assertEquals(1, count(Article.CONTENT_URI, "pub_date=1694529000000"));
        assertEquals(14, count(ActivityItem.CONTENT_URI, null));
        assertEquals(3, count(AgeGroup.CONTENT_URI, null));
        assertEquals(3, count(PracticeFocus.CONTENT_URI, null));
        assertEquals(9, count(BenchmarkFocus.CONTENT_URI, null));
        assertEquals(4, count(FocusContent.CONTENT_URI, "focus_content_type='skill'"));
        assertEquals(8, count(SponsorPlacement.CONTENT_URI, null));
    }

    @Test
    public void aPinnedSkillIsDownloadedAndUnpinningRemovesIt() throws Exception {
        assertSuccess(run("fetch_content"));
        // The id is passed as a Long, so run puts it in with putLong instead of wrapping it with
        // Parcels.
        assertSuccess(run("pin_content", "pin_content_type", "skill", "pin_content_id", 101L));
        File skillDir = new File(context.getExternalFilesDir(null), "skill/drill101");
        // The pinned skill's pages must have been downloaded into their own directory under skill,
        // and one page file is checked.
        assertTrue(new File(skillDir, "00002.html").isFile());
        // value reads columns as text, so the pin status is compared as the string "2".
        assertEquals("2", value(UserPinnedContent.CONTENT_URI, "pin_status", "pin_content_id=101"));

        assertSuccess(run("unpin_content", "pin_content_type", "skill", "pin_content_id", 101L));
        // Unpinning deletes the whole skill directory together with the pin row.
        assertFalse(skillDir.exists());
        assertEquals(0, count(UserPinnedContent.CONTENT_URI, null));
    }

    @Test
    public void aPinThatCannotBeDownloadedGives512AndNoPin() throws Exception {
        assertSuccess(run("fetch_content"));
        // The sync has already run against a working server, and only then is the property pointed
        // at an address with nothing listening, so only the download for the pin fails.
        System.setProperty("zentetec.server", StubServer.start());
        StubServer.stop();
        assertFailure(ServiceManager.ERROR_CODE_NO_CONNECTION, run("pin_content", "pin_content_type", "skill", "pin_content_id", 101L));
        // No pin row is left after the failed download, so a pin is recorded only when its files
        // could be fetched.
        assertEquals(0, count(UserPinnedContent.CONTENT_URI, null));
    }
}
