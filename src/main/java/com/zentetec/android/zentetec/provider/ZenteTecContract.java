/*
 * Holds the column names of the app's SQLite tables as string constants, grouped by table into
 * nested interfaces inside a class that cannot be instantiated. Code that builds tables, queries
 * and ContentValues can refer to these constants instead of literal strings, so a column name
 * changes in one place. Many groups prefix every name with a table-specific stem. Several groups
 * reuse bare names such as coach_id, content_url, keywords, category_name, section_name,
 * total_pages and flag, so the same string names a column in more than one table. The interfaces
 * declare only constants, which Java makes public, static and final.
 */
package com.zentetec.android.zentetec.provider;

public final class ZenteTecContract {

    /**
     * The private constructor keeps the class a pure namespace for the nested interfaces; it
     * cannot be instantiated from outside.
     */
    private ZenteTecContract() {
    }

    /**
     * Every name here carries the sponsor_placement_ stem, so the generic title, detail and URL
     * columns stay distinct from like-named columns of other tables.
     */
    public interface SponsorPlacementColumns {

        String SPONSOR_PLACEMENT_ID = "sponsor_placement_id";
        String SPONSOR_ID = "sponsor_placement_sponsor_id";
        String PLACEMENT = "sponsor_placement_placement";
        String TITLE = "sponsor_placement_sponsor_title";
        String DETAIL = "sponsor_placement_sponsor_detail";
        String TARGET_LINK_URL = "sponsor_placement_sponsor_target_link_url";
        String IMAGE_URL = "sponsor_placement_sponsor_image_url";
    }


    /**
     * AT_PLAYER_ID here is the string at_appearance_player_id, not the at_player_id of
     * UserATPlayerColumns.AT_PLAYER_ID. The two constants share a Java name but not a column
     * string, so one cannot stand in for the other in SQL.
     */
    public interface UserATAppearanceColumns {
        String AT_APPEARANCE_ID = "at_appearance_id";
        String APPEARANCE_DATE = "at_appearance_date";
        String APPEARANCE_TYPE = "at_appearance_type";
        String AT_PLAYER_ID = "at_appearance_player_id";
        String NUM_PASSES = "at_appearance_num_passes";
        String NUM_PASSES_RECEIVED = "at_appearance_num_passes_received";
        String NUM_COACH_INTERACTIONS = "at_appearance_num_coach_interactions";
        String NUM_SHOTS = "at_appearance_num_shots";
        String SKATING_SECS = "at_appearance_skating_secs";
        String PUCK_HANDLING_SECS = "at_appearance_puck_handling_secs";
        String EXPLANATION_SECS = "at_appearance_explanation_secs";
        String TOTAL_ICE_TIME_SECS = "at_appearance_total_ice_time_secs";
    }

    public interface UserATPlayerColumns {
        String AT_PLAYER_ID = "at_player_id";
        String FIRST_NAME = "at_player_first";
        String LAST_NAME = "at_player_last";
        String AGE_GROUP = "at_player_age_group";
        String POSITION = "at_player_position";
    }

    public interface UserAccessedContentColumns {
        String ACCESS_CONTENT_ID = "access_content_id";
        String ACCESS_CONTENT_TYPE = "access_content_type";
        String ACCESS_TIMESTAMP = "access_timestamp";
    }

    /**
     * PIN_STATUS and LOCAL_PATH drop the pin_content_ stem that the first two names use, and
     * local_path appears in no other group.
     */
    public interface UserPinnedContentColumns {
        String PIN_CONTENT_ID = "pin_content_id";
        String PIN_CONTENT_TYPE = "pin_content_type";
        String PIN_STATUS = "pin_status";
        String LOCAL_PATH = "local_path";
    }

    /**
     * Every name here is unprefixed, including generic ones such as date, status, message and url.
     * None of them repeats in any other group of this contract.
     */
    public interface NotificationColumns {
        String DATE = "date";
        String STATUS = "status";
        String CONTENT_ID = "content_id";
        String CONTENT_TYPE = "content_type";
        String CONTENT_SECTION = "content_section";
        String CONTENT_CATEGORY = "content_category";
        String MESSAGE = "message";
        String URL = "url";
    }

    /**
     * Mirrors ActivityItemColumns (sequence, properties JSON, appearance type and role ids, result
     * type and key, title) under the activity_data_ stem. It adds links to a player, an appearance
     * and an activity item, plus one result column each for string, int and float values.
     */
    public interface ActivityDataColumns {
        String ACTIVITY_DATA_ID = "activity_data_id";
        String SEQUENCE = "activity_data_sequence";
        String PROPERTIES_JSON = "activity_data_properties_json";
        String PLAYER_ID = "activity_data_player_id";
        String APPEARANCE_DATE_STRING = "activity_data_appearance_date_string";
        String APPEARANCE_TYPE_ID = "activity_data_appearance_type_id";
        String APPEARANCE_ROLE_ID = "activity_data_appearance_role_id";
        String AT_TIME = "activity_data_at_time";
        String ACTIVITY_ITEM_ID = "activity_data_activity_item_id";
        String APPEARANCE_ID = "activity_data_appearance_id";
        String RESULT_TYPE = "activity_data_result_type";
        String RESULT_STRING = "activity_data_result_string";
        String RESULT_INT = "activity_data_result_int";
        String RESULT_FLOAT = "activity_data_result_float";
        String RESULT_KEY = "activity_data_result_key";
        String TITLE = "activity_data_title";
    }

    /**
     * ACTIVITY_ITEM_ID here is activity_item_id, while ActivityDataColumns.ACTIVITY_ITEM_ID is
     * activity_data_activity_item_id. The constants share a Java name but not a column string.
     */
    public interface ActivityItemColumns {
        String ACTIVITY_ITEM_ID = "activity_item_id";
        String ACTIVITY_TYPE = "activity_item_activity_type";
        String SEQUENCE = "activity_item_sequence";
        String PROPERTIES_JSON = "activity_item_properties_json";
        String APPEARANCE_TYPE_ID = "activity_item_appearance_type_id";
        String APPEARANCE_ROLE_ID = "activity_item_appearance_role_id";
        String RESULT_TYPE = "activity_item_result_type";
        String RESULT_KEY = "activity_item_result_key";
        String TITLE = "activity_item_title";
    }

    /**
     * Appearance type and role each appear twice, once as a value column and once as an id column.
     */
    public interface AppearanceColumns {
        String APPEARANCE_ID = "appearance_id";
        String PLAYER_ID = "appearance_player_id";
        String APPEARANCE_DATE = "appearance_date";
        String APPEARANCE_TYPE = "appearance_type";
        String APPEARANCE_TYPE_ID = "appearance_type_id";
        String APPEARANCE_ROLE = "appearance_role";
        String APPEARANCE_ROLE_ID = "appearance_role_id";
    }

    /**
     * AGE_GROUP_ID and COACH_ID carry the player_ stem, so they differ from
     * AgeGroupColumns.AGE_GROUP_ID (age_group_id) and from the bare coach_id used by the content
     * groups below.
     */
    public interface PlayerColumns {
        String PLAYER_ID = "player_id";
        String FIRST_NAME = "player_first";
        String LAST_NAME = "player_last";
        String GENDER = "player_gender";
        String TEAM_NAME = "player_team_name";
        String AGE_GROUP_ID = "player_age_group_id";
        String COACH_ID = "player_coach_id";
    }

    public interface FocusContentColumns {
        String FOCUS_CONTENT_ID = "focus_content_id";
        String FOCUS_ID = "focus_content_focus_id";
        String FOCUS_CONTENT_TYPE = "focus_content_type";
    }

    public interface BenchmarkFocusColumns {
        String BENCHMARK_FOCUS_ID = "benchmark_focus_id";
        String AGE_GROUP_ID = "benchmark_focus_age_group_id";
        String FOCUS_ID = "benchmark_focus_focus_id";
        String PERCENTAGE = "benchmark_focus_percentage";
    }

    /**
     * FOCUS_ID here is the bare focus_id, while FocusContentColumns and BenchmarkFocusColumns each
     * give their FOCUS_ID their own stem.
     */
    public interface PracticeFocusColumns {
        String FOCUS_ID = "focus_id";
        String NAME = "focus_name";
        String DESCRIPTION = "focus_description";
    }

    public interface AgeGroupColumns {
        String AGE_GROUP_ID = "age_group_id";
        String NAME = "age_group_name";
        String SEQUENCE = "age_group_sequence";
    }

    /**
     * COACH_ID here is coach_group_coach_id. ImageObject, TextObject, Whiteboard, Manual, Skill
     * and Practice columns all use the bare coach_id instead.
     */
    public interface CoachGroupColumns {
        String COACH_ID = "coach_group_coach_id";
        String GROUP_ID = "coach_group_id";
        String NAME = "coach_group_name";
    }

    public interface ImageObjectColumns {
        String IMAGE_OBJECT_ID = "image_object_id";
        String COACH_ID = "coach_id";
        String TITLE = "image_object_title";
        String IMAGE_URL = "image_object_image_url";
        String LOCAL_CONTENT_PATH = "image_object_local_content_path";
    }

    public interface TextObjectColumns {
        String TEXT_OBJECT_ID = "text_object_id";
        String LOCATION_ID = "text_object_location_id";
        String COACH_ID = "coach_id";

        String TITLE = "text_object_title";
        String DESCRIPTION = "text_object_description";
    }

    /**
     * content_url is the same string in the Article, Whiteboard, Video, Manual, Skill and Practice
     * groups.
     */
    public interface ArticleColumns {
        String ARTICLE_ID = "article_id";
        String PUB_DATE = "pub_date";
        String CONTENT_URL = "content_url";
        String ARTICLE_TITLE = "article_title";
    }

    public interface WhiteboardColumns {
        String WHITEBOARD_ID = "whiteboard_id";
        String COACH_ID = "coach_id";
        String CONTENT_URL = "content_url";
        String WHITEBOARD_TITLE = "whiteboard_title";
        String KEYWORDS = "keywords";
        String FILE_NAME = "file_name";
        String CATEGORY = "whiteboard_category";
    }

    /**
     * Section, category and subcategory each appear as an id and a name column. category_id and
     * category_name are the same strings as in PracticeColumns, and section_name and flag are the
     * same as in SkillColumns.
     */
    public interface VideoColumns {
        String VIDEO_ID = "video_id";
        String VIDEO_TITLE = "video_title";
        String CONTENT_URL = "content_url";
        String KEYWORDS = "keywords";
        String SECTION_ID = "section_id";
        String SECTION_NAME = "section_name";
        String CATEGORY_ID = "category_id";
        String CATEGORY_NAME = "category_name";
        String SUBCATEGORY_ID = "subcategory_id";
        String SUBCATEGORY_NAME = "subcategory_name";
        String AGE_GROUP = "age_group";
        String PRICING_KEY = "pricing_key";
        String PRICING_ID = "pricing_id";
        String PRICING_NAME = "pricing_name";
        String IS_FOR_PURCHASE = "is_for_purchase";
        String FLAG = "flag";
    }

    public interface ManualColumns {
        String MANUAL_ID = "manual_id";
        String COACH_ID = "coach_id";
        String MANUAL_TITLE = "manual_title";
        String TOTAL_PAGES = "total_pages";
        String CONTENT_URL = "content_url";
        String KEYWORDS = "keywords";
    }

    public interface SkillColumns {
        String SKILL_ID = "skill_id";
        String COACH_ID = "coach_id";
        String CONTENT_URL = "content_url";
        String SKILL_TITLE = "skill_title";
        String TOTAL_PAGES = "total_pages";
        String KEYWORDS = "keywords";
        String SECTION_NAME = "section_name";
        String CATEGORY_NAME = "category_name";
        String GENDER_MALE = "gender_male";
        String IS_MANUAL = "is_manual";
        String FLAG = "flag";
    }

    /**
     * Holds one id column per content kind (video, text, image, whiteboard, skill) plus group id,
     * group name and position, all under the practice_object_ stem. Its POSITION therefore differs
     * from the bare position of PracticeColumns.
     */
    public interface PracticeObjectColumns {
        String PRACTICE_OBJECT_ID = "practice_object_id";
        String PRACTICE_ID = "practice_object_practice_id";
        String COACH_ID = "practice_object_coach_id";

        String VIDEO_ID = "practice_object_video_id";
        String TEXT_ID = "practice_object_text_id";
        String IMAGE_ID = "practice_object_image_id";
        String WHITEBOARD_ID = "practice_object_whiteboard_id";
        String SKILL_ID = "practice_object_skill_id";

        String GROUP_ID = "practice_object_group_id";
        String GROUP_NAME = "practice_object_group_name";

        String POSITION = "practice_object_position";
    }

    /**
     * SHARE_URL appears only in this group; the remaining names match strings used by the Video,
     * Manual and Skill groups.
     */
    public interface PracticeColumns {
        String PRACTICE_ID = "practice_id";
        String COACH_ID = "coach_id";
        String CATEGORY_ID = "category_id";

        String PRACTICE_TITLE = "practice_title";
        String CATEGORY_NAME = "category_name";
        String TOTAL_PAGES = "total_pages";
        String POSITION = "position";
        String KEYWORDS = "keywords";
        String CONTENT_URL = "content_url";
        String SHARE_URL = "share_url";
    }
}
