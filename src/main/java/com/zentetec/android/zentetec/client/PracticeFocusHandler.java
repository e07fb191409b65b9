/*
 * Fetches age groups and practice foci, with their benchmarks and content, from the benchmarks
 * endpoint, and replaces the local copies of all four tables with them. The success flag is the
 * reply's own, and the content operations read the parsed lists, so both belong after the request
 * has completed. Operations run in list order, so each table's delete precedes the inserts that
 * refill it.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.model.BenchmarkFocus;
import com.zentetec.android.zentetec.model.FocusContent;
import com.zentetec.android.zentetec.model.PracticeFocus;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class PracticeFocusHandler extends BaseHandler {
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public PracticeFocusHandler() {
        mResponder = new NetworkRequest.JsonNetworkResponder<>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        return new NetworkRequest.JsonRequest(
                ZenteTecClient.URL_API_BASE() + "api/benchmarks",
                mResponder);
    }

    @Override
    public boolean wasSuccessful() {
        return mResponder.getResponse().success;
    }

    @Override
    public ArrayList<Uri> getChangeNotificationUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(PracticeFocus.CONTENT_URI);
        uris.add(BenchmarkFocus.CONTENT_URI);
        uris.add(AgeGroup.CONTENT_URI);
        uris.add(FocusContent.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The delete has no selection, so every age group row goes before the fetched ones are
        // inserted.
        ops.add(ContentProviderOperation.newDelete(AgeGroup.CONTENT_URI).build());
        for (AgeGroup ageGroup : mResponder.getResponse().ageGroups) {
            ops.add(ContentProviderOperation.newInsert(AgeGroup.CONTENT_URI)
                    .withValues(ageGroup.toContentValues())
                    .build());
        }
        // These three tables are cleared together before any focus is inserted, because each
        // focus's benchmarks and content are inserted right after it.
        ops.add(ContentProviderOperation.newDelete(PracticeFocus.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newDelete(BenchmarkFocus.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newDelete(FocusContent.CONTENT_URI).build());
        // For A age groups and two foci, each with three benchmarks and one video, practice and
        // drill item, the list holds 1 + A + 3 + 2 × (1 + 3 + 3) = 18 + A operations.
        for (PracticeFocus focus : mResponder.getResponse().focuses) {
            ops.add(ContentProviderOperation.newInsert(PracticeFocus.CONTENT_URI)
                    .withValues(focus.toContentValues())
                    .build());
            for (BenchmarkFocus benchmark : focus.benchmarks) {
                ops.add(ContentProviderOperation.newInsert(BenchmarkFocus.CONTENT_URI)
                        .withValues(benchmark.toContentValues())
                        .build());
            }
            // Video, practice and drill content all go into the same table, and any distinction
            // between them rests on the values each item supplies.
            for (FocusContent video : focus.videoFocusContent) {
                ops.add(ContentProviderOperation.newInsert(FocusContent.CONTENT_URI)
                        .withValues(video.toContentValues())
                        .build());
            }
            for (FocusContent practice : focus.practiceFocusContent) {
                ops.add(ContentProviderOperation.newInsert(FocusContent.CONTENT_URI)
                        .withValues(practice.toContentValues())
                        .build());
            }
            for (FocusContent drill : focus.drillFocusContent) {
                ops.add(ContentProviderOperation.newInsert(FocusContent.CONTENT_URI)
                        .withValues(drill.toContentValues())
                        .build());
            }
        }
        return ops;
    }

    public static class Response {
        @SerializedName("success") public boolean success;
        @SerializedName("ageGroups") public List<AgeGroup> ageGroups = new ArrayList<>();
        /**
         * The reply lists foci under the key foci. Like ageGroups, this list starts empty, so a
         * missing key adds no rows after the deletes.
         */
        @SerializedName("foci") public List<PracticeFocus> focuses = new ArrayList<>();
    }
}
