/*
 * Practice focus that Gson fills from JSON, together with nested benchmark, video, practice and
 * drill lists, and that the content provider stores in practice_focuses. Only the three scalar
 * fields reach the table through toContentValues; the nested lists are not part of this row.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.util.ArrayList;
import java.util.List;

public class PracticeFocus implements Entity, ZenteTecContract.PracticeFocusColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("practice_focuses");
    /**
     * An inner join keeps only focuses that have at least one benchmark_focuses row whose
     * benchmark_focus_focus_id equals focus_id.
     */
    public static final Uri CONTENT_JOIN_BENCHMARKS_URI =
            ZenteTecProvider.CONTENT_URI("practice_focuses INNER JOIN benchmark_focuses ON focus_id=benchmark_focus_focus_id");

    @SerializedName("focusId")
    public long focusId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    /**
     * The nested lists start empty so a newly built focus can be iterated without null checks;
     * JSON that sets a key to null still leaves the list null.
     */
    @SerializedName("benchmarks")
    public List<BenchmarkFocus> benchmarks = new ArrayList<>();

    @SerializedName("videos")
    public List<FocusContent> videoFocusContent = new ArrayList<>();

    @SerializedName("practices")
    public List<FocusContent> practiceFocusContent = new ArrayList<>();

    @SerializedName("drills")
    public List<FocusContent> drillFocusContent = new ArrayList<>();

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("focus_id", focusId);
        values.put("focus_name", name);
        values.put("focus_description", description);

        return values;
    }
}
