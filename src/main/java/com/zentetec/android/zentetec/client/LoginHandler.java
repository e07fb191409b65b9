/*
 * Logs a user in with email and password, then rebuilds that user's locally stored coach data from
 * the XML reply. getNetworkRequest POSTs the URL-encoded form and attaches the SAX handler from
 * buildContentParser. That handler records the user id, queues deletes of the coach tables once
 * the user element closes, and queues inserts for each group/practice, text, image and whiteboard
 * element. getUserId, getContentProviderOperations and getChangeNotificationUris expose the
 * results afterwards.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Log;

import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.util.DataUtils;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public class LoginHandler extends BaseHandler {

	private ArrayList<ContentProviderOperation> mOperations;
	private static final String LOGIN_URL =  ZenteTecClient.URL_API_BASE() +
			"AuthenticateUSAH";
	/**
	 * Positional placeholders: argument 1 is the encoded email, argument 2 the encoded password.
	 */
	private static final String LOGIN_FORM = "email=%1$s&pass=%2$s";
	private String mEmail;
	private String mPassword;
	private long mUserId;

	public LoginHandler(String email, String password) {
		try {
			// URL-encoding keeps & or = inside the credentials from breaking the form fields, and
			// leaves only ASCII, so the default-charset getBytes below yields the same bytes on
			// any device.
			mEmail = URLEncoder.encode(email, "UTF-8");
			mPassword = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("USAH", "Unable to encode email/password");
		}

		mOperations = new ArrayList<ContentProviderOperation>();
	}

	@Override
	public NetworkRequest getNetworkRequest() {
		NetworkRequest request = new NetworkRequest.XmlRequest(LOGIN_URL, buildContentParser());
		request.setMethod("POST");
		request.setContentType("application/x-www-form-urlencoded");
		request.setRequestBody(String.format(LOGIN_FORM, mEmail, mPassword).getBytes());
		return request;
	}

	public ContentHandler buildContentParser() {
		// Only direct children of the ap root are matched by the getChild calls below.
		RootElement root = new RootElement("ap");
		root.getChild("user").setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attrs) {
				// The user id stays 0 when the id attribute is absent.
				mUserId = DataUtils.safeLong(attrs.getValue("", "id"));
			}

			@Override
			public void end() {
				// Login counts as successful only for a positive id. If no user element appears at
				// all, setSuccess is never called by this handler.
				final boolean success = mUserId > 0;
				setSuccess(success);
				if (success) {
					// These deletes enter the list when the user element closes, so any insert
					// queued by an element that appeared earlier sits before them in the list and
					// would be removed if the list is applied in order.
					mOperations.add(ContentProviderOperation
							.newDelete(CoachGroup.CONTENT_URI)
							.build());

					// Practices and whiteboards are cleared only for coach_id > 0, which keeps the
					// coach_id 0 catalogue rows that HockeyContentHandler replaces.
					mOperations.add(ContentProviderOperation
							.newDelete(Practice.CONTENT_URI)
							.withSelection("coach_id>?", new String[]{"0"})
							.build());

					mOperations.add(ContentProviderOperation
							.newDelete(PracticeObject.CONTENT_URI)
							.build());

					mOperations.add(ContentProviderOperation
							.newDelete(TextObject.CONTENT_URI)
							.build());

					mOperations.add(ContentProviderOperation
							.newDelete(ImageObject.CONTENT_URI)
							.build());

					mOperations.add(ContentProviderOperation
							.newDelete(Whiteboard.CONTENT_URI)
							.withSelection("coach_id>?", new String[]{"0"})
							.build());
				}
			}
		});
		Element practiceData = root.getChild("vcpd");

		practiceData.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes a) {
				// Each vcpd element yields three inserts sharing ucid, ugid and gn. A group named
				// on several elements is therefore inserted once per element.
				mOperations.add(ContentProviderOperation
						.newInsert(CoachGroup.CONTENT_URI)
						.withValue("coach_group_coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("coach_group_name", a.getValue("", "gn"))
						.withValue("coach_group_id", DataUtils.safeLong(a.getValue("", "ugid")))
						.build());

				mOperations.add(ContentProviderOperation
						.newInsert(Practice.CONTENT_URI)
						.withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("practice_id", DataUtils.safeLong(a.getValue("", "upid")))
						.withValue("practice_title", a.getValue("", "pn"))
						.withValue("category_name", a.getValue("", "gn"))
						.withValue("keywords", a.getValue("", "keywords"))
						.withValue("share_url", a.getValue("", "su"))
						.withValue("category_id", DataUtils.safeLong(a.getValue("", "ugid")))
						.build());

				mOperations.add(ContentProviderOperation
						.newInsert(PracticeObject.CONTENT_URI)
						.withValue("practice_object_coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("practice_object_id", DataUtils.safeLong(a.getValue("", "updid")))
						.withValue("practice_object_practice_id", DataUtils.safeLong(a.getValue("", "upid")))
						.withValue("practice_object_skill_id", DataUtils.safeLong(a.getValue("", "udid")))
						.withValue("practice_object_video_id", DataUtils.safeLong(a.getValue("", "uvid")))
						.withValue("practice_object_whiteboard_id", DataUtils.safeLong(a.getValue("", "uwid")))
						.withValue("practice_object_text_id", DataUtils.safeLong(a.getValue("", "utid")))
						.withValue("practice_object_image_id", DataUtils.safeLong(a.getValue("", "uiid")))
						.withValue("practice_object_position", DataUtils.safeInt(a.getValue("", "ds")))
						.withValue("practice_object_group_name", a.getValue("", "gn"))
						.withValue("practice_object_group_id", DataUtils.safeLong(a.getValue("", "ugid")))
						.build());
			}
		});

		Element textObject = root.getChild("vct");
		textObject.setTextElementListener(new TextElementListener() {
			// The builder lives from start to end of one vct element. The text body is known only
			// at end, so the insert cannot be built in start.
			private ContentProviderOperation.Builder op;
			public void start(Attributes a) {
				this.op = ContentProviderOperation
						.newInsert(TextObject.CONTENT_URI)
						.withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("text_object_id", DataUtils.safeLong(a.getValue("", "utid")))
						.withValue("text_object_title", a.getValue("", "t"))
						.withValue("text_object_location_id", DataUtils.safeLong(a.getValue("", "rlid")));
			}
			public void end(String body) {
				// body is the element's text content, stored as the description before the insert
				// is queued.
				op.withValue("text_object_description", body);
				mOperations.add(op.build());
			}
		});

		root.getChild("vci").setStartElementListener(new StartElementListener() {
			public void start(Attributes a) {
				mOperations.add(ContentProviderOperation
						.newInsert(ImageObject.CONTENT_URI)
						.withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("image_object_id", DataUtils.safeLong(a.getValue("", "uiid")))
						.withValue("image_object_title", a.getValue("", "n"))
						.withValue("image_object_image_url", a.getValue("", "u"))
						.build());
			}
		});

		root.getChild("vcw").setStartElementListener(new StartElementListener() {
			public void start(Attributes a) {
				// Unlike the catalogue whiteboards in HockeyContentHandler, these rows get no
				// whiteboard_category or file_name.
				mOperations.add(ContentProviderOperation
						.newInsert(Whiteboard.CONTENT_URI)
						.withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
						.withValue("whiteboard_id", DataUtils.safeLong(a.getValue("", "uwid")))
						.withValue("whiteboard_title", a.getValue("", "n"))
						.withValue("content_url", a.getValue("", "u"))
						.build());
			}
		});

		return root.getContentHandler();
	}

	/**
	 * Returns 0 until a user element with a positive id has been parsed.
	 */
	public long getUserId() {
		return mUserId;
	}

	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperations() {
		return mOperations;
	}

	@Override
	public ArrayList<Uri> getChangeNotificationUris() {
		// Lists the same six tables whose rows buildContentParser deletes and reinserts.
		ArrayList<Uri> result = new ArrayList<Uri>();
		result.add(CoachGroup.CONTENT_URI);
		result.add(Practice.CONTENT_URI);
		result.add(PracticeObject.CONTENT_URI);
		result.add(TextObject.CONTENT_URI);
		result.add(ImageObject.CONTENT_URI);
		result.add(Whiteboard.CONTENT_URI);

		return result;
	}
}
