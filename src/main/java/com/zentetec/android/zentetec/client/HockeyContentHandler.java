/*
 * Downloads the shared content catalogue as XML and turns it into a batch of content-provider
 * operations that replace the locally stored practices, skills, manuals, videos, whiteboards and
 * articles. getNetworkRequest pairs the catalogue URL with the SAX handler from
 * buildContentParser. While that handler runs, the listeners append to mOperations: deletes first,
 * when the root element opens, then one insert per child element. getContentProviderOperations
 * hands that list to the caller. getChangeNotificationUris names the URIs to notify once the list
 * has been applied.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import com.zentetec.android.zentetec.model.Article;
import com.zentetec.android.zentetec.model.Manual;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.util.DataUtils;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public class HockeyContentHandler extends BaseHandler {

    /**
     * Evaluated once, when the class is initialised, so the base returned by
     * ZenteTecClient.URL_API_BASE() at that moment is fixed for every request this class builds.
     */
    private static final String CONTENT_URL
            = ZenteTecClient.URL_API_BASE() + "GetLists?isNew=2";

    /**
     * Category written into every whiteboard row inserted from a vcw element.
     */
    private String mWhiteboardSectionName;
    /**
     * Every listener in buildContentParser appends to this list and nothing clears it, so parsing
     * a second response with the same handler appends after the first batch.
     */
    private ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();
    private DateFormat mArticlePubDateFormat;

    public HockeyContentHandler(String whiteboardSectionName) {
        mWhiteboardSectionName = whiteboardSectionName;
        // Locale.US keeps the purely numeric month/day/year hour:minute pattern independent of the
        // device locale, and UTC makes the parsed instant the wall time read as UTC.
        mArticlePubDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        mArticlePubDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // A fresh SAX handler is built on each call, but all of them write into the same
        // mOperations list.
        return new NetworkRequest.XmlRequest(CONTENT_URL, buildContentParser());
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        return mOperations;
    }

    public ContentHandler buildContentParser() {
        // getChild matches only direct children of this root, so catalogue elements nested any
        // deeper are ignored.
        RootElement root = new RootElement("usah");
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                // Only practices with coach_id 0 are cleared, which leaves the coach-owned rows
                // that LoginHandler inserts and deletes with coach_id > 0.
                mOperations.add(ContentProviderOperation
                        .newDelete(Practice.CONTENT_URI)
                        .withSelection("coach_id=?", new String[]{"0"})
                        .build());
                mOperations.add(ContentProviderOperation
                        .newDelete(Skill.CONTENT_URI)
                        .build());

                mOperations.add(ContentProviderOperation
                        .newDelete(Manual.CONTENT_URI)
                        .build());

                mOperations.add(ContentProviderOperation
                        .newDelete(Video.CONTENT_URI)
                        .build());

                // Only whiteboards in the Library category are removed. The vcw inserts below are
                // tagged with mWhiteboardSectionName, so rows from an earlier sync are cleared
                // here only when that name is Library.
                mOperations.add(ContentProviderOperation
                        .newDelete(Whiteboard.CONTENT_URI)
                        .withSelection("whiteboard_category=?", new String[]{"Library"})
                        .build());

                mOperations.add(ContentProviderOperation
                        .newDelete(Article.CONTENT_URI)
                        .build());
            }

            @Override
            public void end() {
                // Success is set only when the closing root tag is reached; a document that stops
                // early never reaches this call.
                setSuccess(true);
            }
        });

        Element practices = root.getChild("vcp");
        practices.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                // Numeric attributes go through the DataUtils helpers. Text attributes are stored
                // as returned by Attributes.getValue, which gives null when an attribute is
                // absent.
                mOperations.add(ContentProviderOperation
                        .newInsert(Practice.CONTENT_URI)
                        .withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
                        .withValue("practice_id", DataUtils.safeLong(a.getValue("", "upid")))
                        .withValue("practice_title", a.getValue("", "n"))
                        .withValue("category_id", DataUtils.safeLong(a.getValue("", "ugid")))
                        .withValue("category_name", a.getValue("", "gn"))
                        .withValue("position", DataUtils.safeInt(a.getValue("", "ps")))
                        .withValue("total_pages", DataUtils.safeInt(a.getValue("", "np")))
                        .withValue("content_url", a.getValue("", "url"))
                        .withValue("keywords", a.getValue("", "keywords"))
                        .build());
            }
        });

        Element skills = root.getChild("vcd");
        skills.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                // The flags become 1 only on an exact match: g must be "M" and im must be "Y". A
                // missing attribute, or a lowercase "m", stores 0.
                mOperations.add(ContentProviderOperation
                        .newInsert(Skill.CONTENT_URI)
                        .withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
                        .withValue("skill_id", DataUtils.safeLong(a.getValue("", "udid")))
                        .withValue("skill_title", a.getValue("", "dn"))
                        .withValue("category_name", a.getValue("", "mt"))
                        .withValue("gender_male", "M".equals(a.getValue("", "g")) ? 1 : 0)
                        .withValue("is_manual", "Y".equals(a.getValue("", "im")) ? 1 : 0)
                        .withValue("flag", a.getValue("", "mf"))
                        .withValue("section_name", a.getValue("", "ms"))
                        .withValue("total_pages", DataUtils.safeInt(a.getValue("", "np")))
                        .withValue("content_url", a.getValue("", "url"))
                        .withValue("keywords", a.getValue("", "keywords"))
                        .build());
            }
        });

        Element manuals = root.getChild("vcm");
        manuals.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                mOperations.add(ContentProviderOperation
                        .newInsert(Manual.CONTENT_URI)
                        .withValue("manual_id", DataUtils.safeLong(a.getValue("", "umid")))
                        .withValue("manual_title", a.getValue("", "n"))
                        .withValue("total_pages", DataUtils.safeInt(a.getValue("", "np")))
                        .withValue("content_url", a.getValue("", "url"))
                        .withValue("keywords", a.getValue("", "keywords"))
                        .build());
            }
        });

        Element videos = root.getChild("vcv");
        videos.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                mOperations.add(ContentProviderOperation
                        .newInsert(Video.CONTENT_URI)
                        .withValue("video_id", DataUtils.safeLong(a.getValue("", "uvid")))
                        .withValue("video_title", a.getValue("", "n"))
                        .withValue("category_name", a.getValue("", "mcn"))
                        .withValue("subcategory_name", a.getValue("", "mscn"))
                        .withValue("flag", a.getValue("", "mf"))
                        .withValue("section_name", a.getValue("", "msn"))
                        .withValue("content_url", a.getValue("", "url"))
                        .withValue("is_for_purchase", DataUtils.safeInt(a.getValue("", "fp")))
                        .withValue("pricing_key", a.getValue("", "pk"))
                        .withValue("keywords", a.getValue("", "keywords"))
                        .build());
            }
        });

        Element whiteboard = root.getChild("vcw");
        whiteboard.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                // The same u attribute fills both content_url and file_name, and
                // whiteboard_category comes from the constructor argument rather than the XML.
                mOperations.add(ContentProviderOperation
                        .newInsert(Whiteboard.CONTENT_URI)
                        .withValue("coach_id", DataUtils.safeLong(a.getValue("", "ucid")))
                        .withValue("whiteboard_id", DataUtils.safeLong(a.getValue("", "uwid")))
                        .withValue("whiteboard_title", a.getValue("", "n"))
                        .withValue("content_url", a.getValue("", "u"))
                        .withValue("file_name", a.getValue("", "u"))
                        .withValue("keywords", a.getValue("", "keywords"))
                        .withValue("whiteboard_category", mWhiteboardSectionName)
                        .build());
            }
        });

        Element article = root.getChild("vcn");
        article.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes a) {
                // Starts at the epoch, so an article whose pub value fails to parse is stored with
                // pub_date 0.
                Date pubDate = new Date(0);
                try {
                    // A value with month, day, year, hours and minutes in the pattern's order
                    // becomes milliseconds since the epoch through getTime below. Seconds are not
                    // part of the pattern.
                    pubDate = mArticlePubDateFormat.parse(a.getValue("", "pub"));
                } catch (ParseException e) {
                    Log.w("USAH", "unable to parse article date", e);
                }

                mOperations.add(ContentProviderOperation
                        .newInsert(Article.CONTENT_URI)
                        .withValue("article_id", DataUtils.safeLong(a.getValue("", "unid")))
                        .withValue("article_title", a.getValue("", "t"))
                        .withValue("pub_date", pubDate.getTime())
                        .withValue("content_url", a.getValue("", "url"))
                        .build());
            }
        });

        // The returned ContentHandler routes SAX events into the listeners registered above.
        return root.getContentHandler();
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        // A new list is built on each call. Practices, skills and videos also get their
        // CATEGORIES_URI; manuals, whiteboards and articles get only CONTENT_URI.
        ArrayList<Uri> result = new ArrayList<Uri>();

        result.add(Practice.CONTENT_URI);
        result.add(Practice.CATEGORIES_URI);
        result.add(Skill.CONTENT_URI);
        result.add(Skill.CATEGORIES_URI);
        result.add(Manual.CONTENT_URI);
        result.add(Video.CONTENT_URI);
        result.add(Video.CATEGORIES_URI);
        result.add(Whiteboard.CONTENT_URI);
        result.add(Article.CONTENT_URI);

        return result;
    }
}
