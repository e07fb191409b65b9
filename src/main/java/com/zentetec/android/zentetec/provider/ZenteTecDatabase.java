/*
 * Defines the on-device SQLite schema and creates or migrates it when the helper opens the
 * database. Tables holds the table names and ready-made FROM expressions that queries use;
 * CreateTableStatements holds the DDL that both onCreate and the stepwise upgrade methods run.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. onUpgrade chains the per-version steps by switch fall-through and
 * uses hasColumn to skip ALTERs for columns that a current-schema CREATE in an earlier step
 * already added. Versions below 2 go through onDestroy and then onCreate, which drop and rebuild
 * the content tables while the user_ tables stay in place.
 */
package com.zentetec.android.zentetec.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper to manage database creation and version management.
 */
public final class ZenteTecDatabase extends SQLiteOpenHelper {
    /**
     * Log tag that onCreate and onDestroy write their info messages under.
     */
    private static final String TAG = "USAH DB";

    /**
     * File name that SQLiteOpenHelper opens or creates in the app's database directory. Changing
     * it gives a fresh empty database rather than a migration.
     */
    public static final String DATABASE_NAME = "zentetec.sqlite";

    // NOTE: carefully update onUpgrade() when bumping database versions to make
    // sure user data is saved.
    public static final int DATABASE_VERSION = 10;

    /**
     * The plain names appear in onDestroy's DROP statements and can be used as query tables. The
     * *_JOIN_* strings are whole FROM expressions for reads across the joined tables, so they
     * cannot be used for inserts or deletes.
     */
    public interface Tables {
        String PRACTICES = "practices";

        String PRACTICE_OBJECTS = "practice_objects";

        String COACH_GROUPS = "coach_groups";

        String AGE_GROUPS = "age_groups";

        String PRACTICE_FOCUSES = "practice_focuses";

        String BENCHMARK_FOCUSES = "benchmark_focuses";

        String FOCUS_CONTENT = "focus_content";

        /**
         * Left outer joins keep every practice_objects row even though at most the referenced
         * content table matches; the columns of the other tables come back NULL. Pin state is
         * joined only for skills. Names that occur in several joined tables, such as _id,
         * content_url or keywords, must be qualified with a table name in a projection or SQLite
         * rejects them as ambiguous.
         */
        String PRACTICE_OBJECTS_JOIN_TYPES = "practice_objects "
                + "LEFT OUTER JOIN skills ON skill_id=practice_object_skill_id "
                + "LEFT OUTER JOIN videos ON video_id=practice_object_video_id "
                + "LEFT OUTER JOIN whiteboards ON whiteboard_id=practice_object_whiteboard_id "
                + "LEFT OUTER JOIN text_objects ON text_object_id=practice_object_text_id "
                + "LEFT OUTER JOIN image_objects ON image_object_id=practice_object_image_id "
                + "LEFT OUTER JOIN user_pinned_content ON pin_content_type='skill' AND skill_id=pin_content_id";

        String SKILLS = "skills";

        String MANUALS = "manuals";

        String VIDEOS = "videos";

        String WHITEBOARDS = "whiteboards";

        String ARTICLES = "articles";

        String TEXT_OBJECTS = "text_objects";

        String IMAGE_OBJECTS = "image_objects";

        /**
         * Because user_pinned_content and user_accessed_content are each unique on type and id, a
         * practice matches at most one pin row and one access row, so the joins never duplicate
         * practices. Unpinned or never-opened practices get NULL pin and access columns.
         */
        String PRACTICES_JOIN_USER = "practices "
                + "LEFT OUTER JOIN user_pinned_content ON pin_content_type='practice' AND practice_id=pin_content_id "
                + "LEFT OUTER JOIN user_accessed_content ON access_content_type='practice' AND practice_id=access_content_id";

        /**
         * Same shape as PRACTICES_JOIN_USER, keyed on the type string 'skill' and skill_id.
         */
        String SKILLS_JOIN_USER = "skills "
                + "LEFT OUTER JOIN user_pinned_content ON pin_content_type='skill' AND skill_id=pin_content_id "
                + "LEFT OUTER JOIN user_accessed_content ON access_content_type='skill' AND skill_id=access_content_id";

        /**
         * Same shape as PRACTICES_JOIN_USER, keyed on the type string 'video' and video_id.
         */
        String VIDEO_JOIN_USER = "videos "
                + "LEFT OUTER JOIN user_pinned_content ON pin_content_type='video' AND video_id=pin_content_id "
                + "LEFT OUTER JOIN user_accessed_content ON access_content_type='video' AND video_id=access_content_id";

        /**
         * An inner join, so focuses with no benchmark row are left out. A focus with several
         * benchmark rows, for example one per age group, appears once per benchmark.
         */
        String PRACTICE_FOCUSES_JOIN_BENCHMARKS = "practice_focuses "
                + "INNER JOIN benchmark_focuses ON focus_id=benchmark_focus_focus_id";

        /**
         * The OR joins focus rows linked to either the object's skill or its video. An object
         * whose skill is tied to two focuses yields two rows, and objects with neither link are
         * dropped. Whiteboard, text and image objects only appear if they also carry a matching
         * skill or video id.
         */
        String PRACTICE_OBJECTS_JOIN_FOCUSES = "practice_objects "
                + "INNER JOIN focus_content ON "
                + "(focus_content_type='skill' AND practice_object_skill_id=focus_content_id) "
                + "OR "
                + "(focus_content_type='video' AND practice_object_video_id=focus_content_id)";

        /**
         * Joins pin state only; whiteboards have no accessed-content join here.
         */
        String WHITEBOARDS_JOIN_USER = "whiteboards "
                + "LEFT OUTER JOIN user_pinned_content ON pin_content_type='whiteboard' AND whiteboard_id=pin_content_id";

        /**
         * Rows are told apart by the type strings that the joins above test ('practice', 'skill',
         * 'video', 'whiteboard'). A row written under any other string is never matched by those
         * joins.
         */
        String USER_PINNED_CONTENT = "user_pinned_content";

        String USER_ACCESSED_CONTENT  = "user_accessed_content";

        String APPEARANCES = "appearances";

        String PLAYERS = "players";

        String USER_AT_PLAYER  = "user_at_player";

        String USER_AT_APPEARANCE  = "user_at_appearance";

        String ACTIVITY_ITEMS = "activity_items";

        String ACTIVITY_DATA = "activity_data";

        String NOTIFICATIONS = "notifications";

        String SPONSOR_PLACEMENTS = "sponsor_placements";
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so running a statement when its table already
     * exists throws; only user_pinned_content, which onDestroy keeps, is created if missing.
     * Columns declared LONG get NUMERIC affinity in SQLite, and FLOAT gets REAL.
     */
    private interface CreateTableStatements {
        /**
         * ON CONFLICT REPLACE deletes the existing row with the same coach_id and practice_id
         * before inserting. Inserting coach 1, practice 5 twice leaves one row, and that row has a
         * new AUTOINCREMENT _id, so an _id read earlier no longer finds it.
         */
        String PRACTICES = "CREATE TABLE practices ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "practice_id LONG, "
                + "practice_title TEXT, "
                + "category_id LONG, "
                + "category_name TEXT, "
                + "position INTEGER, "
                + "total_pages INTEGER, "
                + "content_url TEXT, "
                + "share_url TEXT, "
                + "keywords TEXT, "
                +  "UNIQUE (coach_id, practice_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Has no UNIQUE constraint, so inserting the same practice_object_id twice keeps both
         * rows. Removing stale objects is left to whoever writes the table. The five nullable id
         * columns are what PRACTICE_OBJECTS_JOIN_TYPES and PRACTICE_OBJECTS_JOIN_FOCUSES join on.
         */
        String PRACTICE_OBJECTS = "CREATE TABLE practice_objects ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "practice_object_coach_id LONG, "
                + "practice_object_id LONG, "
                + "practice_object_practice_id LONG, "
                + "practice_object_skill_id LONG, "
                + "practice_object_video_id LONG, "
                + "practice_object_whiteboard_id LONG, "
                + "practice_object_text_id LONG, "
                + "practice_object_image_id LONG, "
                + "practice_object_position INTEGER, "
                + "practice_object_group_name TEXT, "
                + "practice_object_group_id LONG "
                + ");";

        /**
         * Unique per coach and skill, so the same skill_id can exist once under each coach_id, and
         * each copy matches the same pin row in SKILLS_JOIN_USER.
         */
        String SKILLS = "CREATE TABLE skills ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "skill_id LONG, "
                + "skill_title TEXT, "
                + "category_name TEXT, "
                + "gender_male INTEGER, "
                + "is_manual INTEGER, "
                + "section_name TEXT, "
                + "flag INTEGER, "
                + "total_pages INTEGER, "
                + "content_url TEXT, "
                + "keywords TEXT, "
                + "UNIQUE (coach_id, skill_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unique per coach and manual, with the same replace-on-insert behaviour as practices.
         */
        String MANUALS = "CREATE TABLE manuals ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "manual_id LONG, "
                + "manual_title TEXT, "
                + "total_pages INTEGER, "
                + "content_url TEXT, "
                + "keywords TEXT, "
                + "UNIQUE (coach_id, manual_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unlike skills, the key is video_id alone with no coach column, so a later insert of a
         * video replaces it for everyone. upgrade2to3 also builds this table from this statement,
         * so every column listed here exists from version 3 on.
         */
        String VIDEOS = "CREATE TABLE videos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "video_id LONG, "
                + "video_title TEXT, "
                + "category_name TEXT, "
                + "category_id LONG, "
                + "subcategory_name TEXT, "
                + "subcategory_id LONG, "
                + "section_name TEXT, "
                + "section_id LONG, "
                + "flag INTEGER, "
                + "age_group INTEGER, "
                + "content_url TEXT, "
                + "is_for_purchase INTEGER, "
                + "pricing_name TEXT, "
                + "pricing_id TEXT, "
                + "pricing_key LONG, "
                + "keywords TEXT, "
                + "UNIQUE (video_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unique per coach and whiteboard. upgrade3to4 creates it from this statement, so keywords
         * is present from the start for databases upgraded from version 3.
         */
        String WHITEBOARDS = "CREATE TABLE whiteboards ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "whiteboard_id LONG, "
                + "whiteboard_title TEXT, "
                + "whiteboard_category TEXT, "
                + "content_url TEXT, "
                + "file_name TEXT, "
                + "keywords TEXT, "
                + "UNIQUE (coach_id, whiteboard_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on article_id alone; pub_date is stored as a LONG with NUMERIC affinity.
         */
        String ARTICLES = "CREATE TABLE articles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "article_id LONG, "
                + "article_title TEXT, "
                + "pub_date LONG, "
                + "content_url TEXT, "
                + "UNIQUE (article_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unique per coach and text object; joined into practice objects through
         * practice_object_text_id.
         */
        String TEXT_OBJECTS = "CREATE TABLE text_objects ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "text_object_id LONG, "
                + "text_object_title TEXT, "
                + "text_object_description TEXT, "
                + "text_object_location_id LONG, "
                + "UNIQUE (coach_id, text_object_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unique per coach and image object; joined into practice objects through
         * practice_object_image_id.
         */
        String IMAGE_OBJECTS = "CREATE TABLE image_objects ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_id LONG, "
                + "image_object_id LONG, "
                + "image_object_title TEXT, "
                + "image_object_image_url TEXT, "
                + "image_object_local_content_path TEXT, "
                + "UNIQUE (coach_id, image_object_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Unique on coach id and group id, so re-syncing a group replaces its name rather than
         * adding a row.
         */
        String COACH_GROUPS = "CREATE TABLE coach_groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coach_group_coach_id LONG, "
                + "coach_group_id LONG, "
                + "coach_group_name TEXT, "
                + "UNIQUE (coach_group_coach_id, coach_group_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on age_group_id; age_group_sequence is a separate integer column from the id.
         */
        String AGE_GROUPS = "CREATE TABLE age_groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "age_group_id LONG, "
                + "age_group_name TEXT, "
                + "age_group_sequence INTEGER, "
                + "UNIQUE (age_group_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on focus_id, which PRACTICE_FOCUSES_JOIN_BENCHMARKS matches against
         * benchmark_focus_focus_id.
         */
        String PRACTICE_FOCUSES = "CREATE TABLE practice_focuses ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "focus_id LONG, "
                + "focus_name TEXT, "
                + "focus_description TEXT, "
                + "UNIQUE (focus_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on its own id, so one focus can have many benchmark rows, which is what makes the
         * benchmark join repeat a focus.
         */
        String BENCHMARK_FOCUSES = "CREATE TABLE benchmark_focuses ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "benchmark_focus_id LONG, "
                + "benchmark_focus_focus_id LONG, "
                + "benchmark_focus_age_group_id LONG, "
                + "benchmark_focus_percentage FLOAT, "
                + "UNIQUE (benchmark_focus_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Has no _id column; rows have only SQLite's implicit rowid. The three-part key lets one
         * skill or video link to many focuses, while a repeated link replaces itself instead of
         * adding a duplicate.
         */
        String FOCUS_CONTENT = "CREATE TABLE focus_content ("
                + "focus_content_type TEXT, "
                + "focus_content_id LONG, "
                + "focus_content_focus_id LONG, "
                + "UNIQUE (focus_content_type, focus_content_id, focus_content_focus_id) ON CONFLICT REPLACE"
                + ");";

        String USER_PINNED_CONTENT = "CREATE TABLE IF NOT EXISTS user_pinned_content ("
                + "pin_content_type TEXT, "
                + "pin_content_id LONG, "
                + "pin_status INTEGER, "
                + "local_path TEXT, "
                + "UNIQUE (pin_content_type, pin_content_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * The key is type and id only, so recording another access of the same item replaces the
         * row. Only the latest access_timestamp is kept.
         */
        String USER_ACCESSED_CONTENT = "CREATE TABLE user_accessed_content ("
                + "access_content_type TEXT, "
                + "access_content_id LONG, "
                + "access_timestamp LONG, "
                + "UNIQUE (access_content_type, access_content_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on player_id alone; player_coach_id and player_age_group_id are plain columns with
         * no constraint.
         */
        String PLAYERS = "CREATE TABLE players ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "player_id LONG, "
                + "player_coach_id LONG, "
                + "player_first TEXT, "
                + "player_last TEXT, "
                + "player_gender TEXT, "
                + "player_team_name TEXT, "
                + "player_age_group_id LONG, "
                + "UNIQUE (player_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * appearance_date is TEXT here, while user_at_appearance stores its date as LONG.
         */
        String APPEARANCES = "CREATE TABLE appearances ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appearance_id LONG, "
                + "appearance_player_id LONG, "
                + "appearance_type TEXT, "
                + "appearance_type_id LONG, "
                + "appearance_role TEXT, "
                + "appearance_role_id LONG, "
                + "appearance_date TEXT, "
                + "UNIQUE (appearance_id) ON CONFLICT REPLACE"
                + ");";

        /**
         * Keyed on activity_data_id. The result is spread over separate int, float and string
         * columns next to activity_data_result_type; the CREATE itself puts no limit on which of
         * them are filled.
         */
        String ACTIVITY_DATA = "CREATE TABLE activity_data ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "activity_data_id LONG, "
            + "activity_data_activity_item_id LONG, "
            + "activity_data_appearance_id LONG, "
            + "activity_data_appearance_type_id LONG, "
            + "activity_data_appearance_role_id LONG, "
            + "activity_data_appearance_date_string TEXT, "
            + "activity_data_player_id LONG, "
            + "activity_data_result_key TEXT, "
            + "activity_data_result_type TEXT, "
            + "activity_data_result_int INT, "
            + "activity_data_result_float FLOAT, "
            + "activity_data_result_string TEXT, "
            + "activity_data_sequence INT, "
            + "activity_data_title TEXT, "
            + "activity_data_at_time LONG, "
            + "activity_data_properties_json TEXT, "
            + "UNIQUE (activity_data_id) ON CONFLICT REPLACE"
            + ");";

        /**
         * Keyed on activity_item_id.
         */
        String ACTIVITY_ITEMS = "CREATE TABLE activity_items ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "activity_item_id LONG, "
            + "activity_item_appearance_type_id LONG, "
            + "activity_item_appearance_role_id LONG, "
            + "activity_item_activity_type TEXT, "
            + "activity_item_result_key TEXT, "
            + "activity_item_result_type TEXT, "
            + "activity_item_sequence INT, "
            + "activity_item_title TEXT, "
            + "activity_item_properties_json TEXT, "
            + "UNIQUE (activity_item_id) ON CONFLICT REPLACE"
            + ");";

        /**
         * Neither this table nor user_at_appearance has a UNIQUE constraint, so every insert adds
         * a row. onDestroy does not drop either of them.
         */
        String USER_AT_PLAYER = "CREATE TABLE user_at_player ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "at_player_id LONG, "
            + "at_player_first TEXT, "
            + "at_player_last TEXT, "
            + "at_player_position TEXT, "
            + "at_player_age_group TEXT"
            + ")";

        /**
         * Stores counts and durations per appearance as separate INTEGER columns, and the date as
         * a LONG.
         */
        String USER_AT_APPEARANCE = "CREATE TABLE user_at_appearance ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "at_appearance_id LONG, "
            + "at_appearance_player_id LONG, "
            + "at_appearance_date LONG, "
            + "at_appearance_type TEXT, "
            + "at_appearance_total_ice_time_secs INTEGER, "
            + "at_appearance_explanation_secs INTEGER, "
            + "at_appearance_skating_secs INTEGER, "
            + "at_appearance_puck_handling_secs INTEGER, "
            + "at_appearance_num_passes INTEGER, "
            + "at_appearance_num_passes_received INTEGER, "
            + "at_appearance_num_shots INTEGER, "
            + "at_appearance_num_coach_interactions INTEGER"
            + ")";

        /**
         * The key is the message text itself. A new notification with the same message replaces
         * the old row, and its status goes back to whatever the new insert carries.
         */
        String NOTIFICATIONS = "CREATE TABLE notifications ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "message TEXT, "
            + "date LONG, "
            + "url TEXT, "
            + "content_type INTEGER, "
            + "content_section TEXT, "
            + "content_category TEXT, "
            + "content_id LONG, "
            + "status INTEGER, "
            + "UNIQUE (message) ON CONFLICT REPLACE"
            + ");";

        /**
         * Keyed on sponsor_placement_id; upgrade9to10 adds this table to databases at version 9.
         */
        String SPONSOR_PLACEMENTS = "CREATE TABLE sponsor_placements ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sponsor_placement_id LONG, "
            + "sponsor_placement_placement TEXT, "
            + "sponsor_placement_sponsor_id LONG, "
            + "sponsor_placement_sponsor_title TEXT, "
            + "sponsor_placement_sponsor_detail TEXT, "
            + "sponsor_placement_sponsor_target_link_url TEXT, "
            + "sponsor_placement_sponsor_image_url TEXT, "
            + "UNIQUE (sponsor_placement_id) ON CONFLICT REPLACE"
            + ");";
    }

    /**
     * Passing a null factory selects the default cursor factory. Nothing is opened here; the file
     * is created or upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public ZenteTecDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. If any statement throws, every table it
     * created is rolled back and the version is not recorded, so the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Core application tables
        db.execSQL(CreateTableStatements.PRACTICES);
        db.execSQL(CreateTableStatements.PRACTICE_OBJECTS);
        db.execSQL(CreateTableStatements.SKILLS);
        db.execSQL(CreateTableStatements.MANUALS);
        db.execSQL(CreateTableStatements.VIDEOS);
        db.execSQL(CreateTableStatements.WHITEBOARDS);
        db.execSQL(CreateTableStatements.ARTICLES);
        db.execSQL(CreateTableStatements.TEXT_OBJECTS);
        db.execSQL(CreateTableStatements.IMAGE_OBJECTS);
        db.execSQL(CreateTableStatements.COACH_GROUPS);
        db.execSQL(CreateTableStatements.AGE_GROUPS);
        db.execSQL(CreateTableStatements.PRACTICE_FOCUSES);
        db.execSQL(CreateTableStatements.BENCHMARK_FOCUSES);
        db.execSQL(CreateTableStatements.FOCUS_CONTENT);
        db.execSQL(CreateTableStatements.PLAYERS);
        db.execSQL(CreateTableStatements.APPEARANCES);
        db.execSQL(CreateTableStatements.ACTIVITY_DATA);
        db.execSQL(CreateTableStatements.ACTIVITY_ITEMS);
        db.execSQL(CreateTableStatements.NOTIFICATIONS);

        // User data tables
        db.execSQL(CreateTableStatements.USER_PINNED_CONTENT);
        // USER_ACCESSED_CONTENT and the two user_at statements have no IF NOT EXISTS, unlike
        // USER_PINNED_CONTENT just above.
        db.execSQL(CreateTableStatements.USER_ACCESSED_CONTENT);

        db.execSQL(CreateTableStatements.USER_AT_PLAYER);
        db.execSQL(CreateTableStatements.USER_AT_APPEARANCE);


        // Sponsors
        db.execSQL(CreateTableStatements.SPONSOR_PLACEMENTS);

        Log.i(TAG, "Database created.");
    }

    /**
     * Not a SQLiteOpenHelper callback; in this class only onUpgrade calls it. It drops the
     * content, player, activity, notification and sponsor tables. IF EXISTS lets each drop pass
     * whether or not that table was ever created at the old version. user_pinned_content,
     * user_accessed_content, user_at_player and user_at_appearance are not dropped.
     */
    public void onDestroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PRACTICES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PRACTICE_OBJECTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SKILLS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MANUALS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.VIDEOS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.WHITEBOARDS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TEXT_OBJECTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.IMAGE_OBJECTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COACH_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.AGE_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PRACTICE_FOCUSES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BENCHMARK_FOCUSES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FOCUS_CONTENT);

        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.APPEARANCES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITY_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITY_ITEMS);

        // Notifications tables
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATIONS);

        // Sponsor Placements
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SPONSOR_PLACEMENTS);

        Log.i(TAG, "Database destroyed");
    }

    /**
     * Applies each step upgrade from the old version on, falling through to the
     * current version. Databases older than version 2 are dropped and recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, an oldVersion of 7 runs upgrade7to8, upgrade8to9 and then upgrade9to10. An
        // oldVersion of 10 or more matches no case and changes nothing. newVersion is never read,
        // so every path ends at the version-10 schema.
        switch (oldVersion) {

            // Starting here also recreates videos, so cached video rows from version 2 are lost,
            // while pins for them in user_pinned_content remain.
            case 2:
                upgrade2to3(db);

            case 3:
                upgrade3to4(db);

            case 4:
                upgrade4to5(db);

            case 5:
                upgrade5to6(db);

            case 6:
                upgrade6to7(db);

            case 7:
                upgrade7to8(db);

            case 8:
                upgrade8to9(db);

            case 9:
                upgrade9to10(db);
                // Only the final step breaks. Raising DATABASE_VERSION past 10 needs a case 10
                // with its step after upgrade9to10 and this break moved below it; otherwise
                // databases at 9 or 10 never reach the new schema.
                break;
        }

        // Versions 0 and 1 match no case above, so they reach only this drop-and-recreate path.
        // All rows in the dropped tables are lost; the kept pins stay.
        if (oldVersion < 2) {
            // Dropping has to come before onCreate because its CREATE TABLE statements have no IF
            // NOT EXISTS and throw on a table that is still there.
            onDestroy(db);
            onCreate(db);
        }
    }

    /**
     * Databases at version 9 lack sponsor_placements, and a plain CREATE is enough.
     */
    private void upgrade9to10(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.SPONSOR_PLACEMENTS);
    }

    /**
     * share_url is added without a check. ALTER TABLE ADD COLUMN throws if the column already
     * exists, so this step depends on practices lacking it at version 8. Existing practice rows
     * get NULL share_url.
     */
    private void upgrade8to9(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.IMAGE_OBJECTS);
        db.execSQL("ALTER TABLE " + Tables.PRACTICES + " ADD COLUMN share_url TEXT");
        // From version 5 or older, upgrade5to6 has already created practice_objects with this column.
        if (!hasColumn(db, Tables.PRACTICE_OBJECTS, "practice_object_image_id")) {
            // The column added here is declared TEXT, unlike the LONG in the CREATE statement, so
            // upgraded and freshly created tables differ in that column's affinity.
            db.execSQL("ALTER TABLE " + Tables.PRACTICE_OBJECTS + " ADD COLUMN practice_object_image_id TEXT");
        }
    }

    /**
     * Every table here is new at version 8 and starts empty; the plain CREATEs rely on none of
     * them existing yet.
     */
    private void upgrade7to8(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.AGE_GROUPS);
        db.execSQL(CreateTableStatements.PRACTICE_FOCUSES);
        db.execSQL(CreateTableStatements.BENCHMARK_FOCUSES);
        db.execSQL(CreateTableStatements.FOCUS_CONTENT);
        db.execSQL(CreateTableStatements.PLAYERS);
        db.execSQL(CreateTableStatements.APPEARANCES);
        db.execSQL(CreateTableStatements.ACTIVITY_DATA);
        db.execSQL(CreateTableStatements.ACTIVITY_ITEMS);
    }

    /**
     * Added columns are NULL for all existing rows. practices, skills and manuals are altered
     * unguarded, so none of the earlier steps may create those tables with keywords.
     */
    private void upgrade6to7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.PRACTICES + " ADD COLUMN keywords TEXT");
        db.execSQL("ALTER TABLE " + Tables.SKILLS + " ADD COLUMN keywords TEXT");
        // upgrade2to3 and upgrade3to4 create videos and whiteboards with this column already.
        if (!hasColumn(db, Tables.VIDEOS, "keywords")) {
            db.execSQL("ALTER TABLE " + Tables.VIDEOS + " ADD COLUMN keywords TEXT");
        }
        db.execSQL("ALTER TABLE " + Tables.MANUALS + " ADD COLUMN keywords TEXT");
        if (!hasColumn(db, Tables.WHITEBOARDS, "keywords")) {
            db.execSQL("ALTER TABLE " + Tables.WHITEBOARDS + " ADD COLUMN keywords TEXT");
        }
    }

    /**
     * practice_objects is created with all of its current columns, including
     * practice_object_image_id, which is why upgrade8to9 checks for that column before adding it.
     */
    private void upgrade5to6(SQLiteDatabase db) {
        // practice_skills is not part of the current schema. IF EXISTS lets this step pass whether
        // or not that table is present, and any rows in it are discarded.
        db.execSQL("DROP TABLE IF EXISTS practice_skills");
        db.execSQL(CreateTableStatements.PRACTICE_OBJECTS);
        db.execSQL(CreateTableStatements.TEXT_OBJECTS);
        db.execSQL(CreateTableStatements.COACH_GROUPS);
        db.execSQL(CreateTableStatements.ARTICLES);
        db.execSQL(CreateTableStatements.NOTIFICATIONS);
    }

    /**
     * Adds the access-history table and the two user_at tables, all empty.
     */
    private void upgrade4to5(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.USER_ACCESSED_CONTENT);
        db.execSQL(CreateTableStatements.USER_AT_PLAYER);
        db.execSQL(CreateTableStatements.USER_AT_APPEARANCE);
    }

    /**
     * Created from the current statement, so upgrade6to7 finds keywords already present on
     * whiteboards.
     */
    private void upgrade3to4(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.WHITEBOARDS);
    }

    /**
     * A LIMIT of "0" returns no rows, but the cursor still carries every column name, and
     * getColumnIndex gives -1 for a missing name. After upgrade2to3, hasColumn(db, "videos",
     * "keywords") returns true. The table must exist or the query throws. try-with-resources
     * closes the cursor on both the return and the throw.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor cursor = db.query(table, null, null, null, null, null, null, "0")) {
            return cursor.getColumnIndex(column) >= 0;
        }
    }

    /**
     * Dropping videos discards its rows. The new table has the full current column set, so a later
     * step that adds a videos column must check with hasColumn first.
     */
    private void upgrade2to3(SQLiteDatabase db) {
        // Recreate the videos table with the current schema
        db.execSQL("DROP TABLE IF EXISTS " + Tables.VIDEOS);
        db.execSQL(CreateTableStatements.VIDEOS);
    }
}
