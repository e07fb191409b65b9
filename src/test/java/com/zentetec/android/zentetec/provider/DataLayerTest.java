/*
 * Tests the data layer against Robolectric's content resolver and database. The provider tests
 * cover the skills join with pins and distinct categories, and the repository tests cover
 * transactions and newest-first queries. Database upgrades are checked from versions 1 to 4 on
 * in-memory databases. The login request is checked end to end against a local HTTP server, and
 * its operations are applied to the provider and read back through a query.
 */
package com.zentetec.android.zentetec.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.zentetec.android.zentetec.client.LoginHandler;
import com.zentetec.android.zentetec.model.Notification;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.repository.NotificationQuery;
import com.zentetec.android.zentetec.repository.PracticeObjectQuery;
import com.zentetec.android.zentetec.repository.common.Criteria;
import com.zentetec.android.zentetec.repository.common.Repository;
import com.zentetec.android.zentetec.util.NetworkRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Gives each skill a title made from its id, with the category and section as given.
     */
    private void insertSkill(long id, String category, String section) {
        ContentValues v = new ContentValues();
        v.put("skill_id", id);
        v.put("skill_title", "Skill " + id);
        v.put("category_name", category);
        v.put("section_name", section);
        resolver.insert(Skill.CONTENT_URI, v);
    }

    @Test
    public void providerJoinsPinsAndListsDistinctCategories() {
        insertSkill(1, "Passing", "Skater");
        insertSkill(2, "Passing", "Skater");
        insertSkill(3, "Shooting", "Goalie");
        ContentValues pin = new ContentValues();
        pin.put("pin_content_type", "skill");
        pin.put("pin_content_id", 2);
        pin.put("pin_status", 2);
        resolver.insert(ZenteTecProvider.CONTENT_URI("user_pinned_content"), pin);

        try (Cursor c = resolver.query(Skill.CONTENT_JOIN_USER_URI, new String[]{"skill_id", "pin_status"},
                null, null, "skill_id")) {
            assertEquals(3, c.getCount());
            c.moveToPosition(1);
            assertEquals(2, c.getInt(1));
            c.moveToPosition(0);
            // Skill 1 has no pin but still appears with a null status, so the join keeps unpinned
            // skills.
            assertTrue(c.isNull(1));
        }
        try (Cursor c = resolver.query(Skill.CATEGORIES_URI, new String[]{"category_name"}, null, null, "category_name")) {
            // Three skills with two distinct category names give two rows.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void transactionsWriteInOrderAndQueriesReadNewestFirst() {
        Repository repo = new Repository(resolver);
        Notification first = notification("First", 1000);
        Notification second = notification("Second", 2000);
        Notification third = notification("Third", 3000);
        new Repository.Transaction().insert(new Notification[]{first, second, third}).apply(repo);
        first.status = Notification.STATUS_READ;
        new Repository.Transaction()
                .insert(first)
                .delete(Notification.CONTENT_URI, Criteria.and(Criteria.equals("message", "Third"),
                        Criteria.equals("status", Notification.STATUS_UNREAD)))
                .apply(repo);

        List<Notification> notifications = new NotificationQuery().run(repo);
        assertEquals(2, notifications.size());
        // Newest first: Second at date 2000 comes before First at date 1000.
        assertEquals("Second", notifications.get(0).message);
        assertEquals(Notification.STATUS_READ, notifications.get(1).status);
    }

    @Test
    public void databasesFromEachOlderVersionUpgradeAndKeepTheirPins() {
        ZenteTecDatabase helper = new ZenteTecDatabase(RuntimeEnvironment.getApplication());
        for (int version = 1; version <= 4; version++) {
            // A null path gives an in-memory database, so each version starts from scratch.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            for (String table : new String[]{"practices", "skills", "manuals", "videos"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
            }
            // Only the version 4 schema already has a whiteboards table, so upgrades from earlier
            // versions must create it.
            if (version == 4) {
                db.execSQL("CREATE TABLE whiteboards (_id INTEGER PRIMARY KEY)");
            }
            db.execSQL("CREATE TABLE user_pinned_content (pin_content_type TEXT, pin_content_id LONG, pin_status INTEGER, local_path TEXT)");
            db.execSQL("INSERT INTO user_pinned_content VALUES ('skill', 7, 2, NULL)");
            helper.onUpgrade(db, version, ZenteTecDatabase.DATABASE_VERSION);
            // The query fails if any named column or table is missing, so it checks the schema
            // each upgrade leaves behind.
            db.rawQuery("SELECT v.keywords, w.keywords, o.practice_object_image_id FROM videos v, whiteboards w, practice_objects o", null).close();
            // The single pin row inserted before the upgrade has to survive it.
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_pinned_content"));
            db.close();
        }
    }

    private static Notification notification(String message, long date) {
        Notification notification = new Notification();
        notification.message = message;
        notification.date = new java.util.Date(date);
        notification.status = Notification.STATUS_UNREAD;
        return notification;
    }

    @Test
    public void xmlRequestParsesLoginReplyIntoOperations() throws Exception {
        // Port 0 asks the system for any free port, and the address is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] request = new String[2];
        server.createContext("/", exchange -> {
            request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // Captures the method, URI and body so the assertions can check them after the handler
            // returns.
            request[1] = new String(exchange.getRequestBody().readAllBytes());
            byte[] body = ("<ap><user id=\"42\"/>"
                    + "<vcpd ucid=\"42\" ugid=\"7\" gn=\"Group\" upid=\"100\" pn=\"Plan\" updid=\"1000\" utid=\"9\" ds=\"0\"/>"
                    + "<vct ucid=\"42\" utid=\"9\" t=\"Text\" rlid=\"3\">Skate</vct></ap>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points NetworkRequest at the local server. The finally block clears the property and
        // stops the server even when an assertion fails.
        System.setProperty(NetworkRequest.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            LoginHandler handler = new LoginHandler("coach@example.com", "secret");
            handler.getNetworkRequest().attemptExecuteRequest();
            assertTrue(handler.wasSuccessful());
            assertEquals("POST /nsm-usah/AuthenticateUSAH", request[0]);
            // The request body is form-encoded, so @ is sent as %40.
            assertEquals("email=coach%40example.com&pass=secret", request[1]);
            resolver.applyBatch(ZenteTecProvider.AUTHORITY, handler.getContentProviderOperations());
        } finally {
            System.clearProperty(NetworkRequest.SERVER_PROPERTY);
            server.stop(0);
        }
        // 100 is the upid in the reply, so the single text object inserted by the operations is
        // expected under that plan.
        List<PracticeObject> objects = new PracticeObjectQuery(100).run(new Repository(resolver));
        assertEquals(1, objects.size());
        assertEquals("Text", ((TextObject) objects.get(0).mediaObject).title);
    }
}
