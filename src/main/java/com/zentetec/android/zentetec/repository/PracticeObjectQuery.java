/*
 * Lists the items of one practice in position order, reading each row of a combined result that
 * can hold a skill, video, text, image or whiteboard. The constructor fixes the columns, filters
 * on the practice id and sorts ascending by position. readFromCursor fills the item's own fields,
 * then getMediaObject picks which kind of media the row carries. The pin status is then copied
 * onto that media object.
 */
package com.zentetec.android.zentetec.repository;

import android.database.Cursor;

import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.MediaObject;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.repository.common.Criteria;
import com.zentetec.android.zentetec.repository.common.Query;

public class PracticeObjectQuery extends Query<PracticeObject> {
	public PracticeObjectQuery(long practiceId) {
		super(PracticeObject.CONTENT_JOIN_TYPES_URI);

		// Columns are read by number in readFromCursor and getMediaObject, so the array order must
		// match those indexes exactly.
		setProjection(projection());
		setCriteria(Criteria.equals("practice_object_practice_id", practiceId));
		addOrderBy("practice_object_position", true);
	}

	/**
	 * Several tables share column names such as content_url and coach_id, so each one is qualified
	 * by its table to keep them apart. pin_status is last, at index 25.
	 */
	private String[] projection() {
		return new String[] {
			"practice_objects.practice_object_id",
			"practice_objects.practice_object_practice_id",
			"practice_objects.practice_object_coach_id",
			"practice_objects.practice_object_position",
			"skills.skill_id",
			"skills.skill_title",
			"skills.content_url",
			"skills.total_pages",
			"videos.video_id",
			"videos.video_title",
			"videos.content_url",
			"text_objects.text_object_id",
			"text_objects.text_object_title",
			"text_objects.text_object_description",
			"text_objects.text_object_location_id",
			"text_objects.coach_id",
			"image_objects.image_object_id",
			"image_objects.image_object_title",
			"image_objects.image_object_image_url",
			"image_objects.image_object_local_content_path",
			"image_objects.coach_id",
			"whiteboards.whiteboard_id",
			"whiteboards.whiteboard_title",
			"whiteboards.content_url",
			"whiteboards.coach_id",
			"pin_status"
		};
	}

	@Override
	public PracticeObject readFromCursor(Cursor c) {
		PracticeObject obj = new PracticeObject();
		obj.practiceObjectId = c.getLong(0);
		obj.practiceId = c.getLong(1);
		obj.coachId = c.getLong(2);
		obj.position = c.getInt(3);

		obj.mediaObject = getMediaObject(c);
		if(obj.mediaObject != null) {
			// Pin data is only set when a media object was found; a row without one carries no pin
			// status.
			obj.mediaObject.pinStatus = c.getInt(25);
			// pinned is true only when the status equals PIN_STATUS_PINNED.
			obj.mediaObject.pinned = UserPinnedContent.PIN_STATUS_PINNED == obj.mediaObject.pinStatus;
		}

		return obj;
	}

	/**
	 * Checks the id of each kind in a fixed order: skill, video, text, image, whiteboard. It
	 * builds the first kind whose id is not zero, so if a row had two non-zero ids the earlier
	 * kind wins. For example, skill id 0 and video id 7 yields a Video with videoId 7. When all
	 * five ids are zero it returns null.
	 */
	private MediaObject getMediaObject(Cursor c) {
		long skillId = c.getLong(4);
		if(skillId != 0) {
			Skill obj = new Skill();
			obj.skillId = skillId;
			obj.title = c.getString(5);
			obj.contentUrl = c.getString(6);
			obj.totalPages = c.getInt(7);
			return obj;
		}

		long videoId = c.getLong(8);
		if(videoId != 0) {
			Video obj = new Video();
			obj.videoId = videoId;
			obj.title = c.getString(9);
			obj.contentUrl = c.getString(10);
			return obj;
		}

		long textObjectId = c.getLong(11);
		if(textObjectId != 0) {
			TextObject obj = new TextObject();
			obj.textObjectId = textObjectId;
			obj.title = c.getString(12);
			obj.description = c.getString(13);
			obj.locationId = c.getLong(14);
			obj.coachId = c.getLong(15);
			return obj;
		}

		long imageObjectId = c.getLong(16);
		if(imageObjectId != 0) {
			ImageObject obj = new ImageObject();
			obj.imageObjectId = imageObjectId;
			obj.title = c.getString(17);
			obj.imageUrl = c.getString(18);
			obj.localContentPath = c.getString(19);
			obj.coachId = c.getLong(20);
			return obj;
		}

		long whiteboardId = c.getLong(21);
		if(whiteboardId != 0) {
			Whiteboard obj = new Whiteboard();
			obj.whiteboardId = whiteboardId;
			obj.title = c.getString(22);
			obj.contentUrl = c.getString(23);
			obj.coachId = c.getLong(24);
			return obj;
		}

		return null;
	}

}
