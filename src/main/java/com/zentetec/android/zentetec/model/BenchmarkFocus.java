/*
 * Holds the percentage share of one focus for one age group. It is read from JSON through Gson
 * keys and turned into a row for the "benchmark_focuses" provider URI by toContentValues.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class BenchmarkFocus implements Entity, ZenteTecContract.BenchmarkFocusColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("benchmark_focuses");

  /**
   * The JSON key "atAgeGroupId" fills this field, which is stored in the
   * benchmark_focus_age_group_id column.
   */
  @SerializedName("atAgeGroupId")
  public long ageGroupId;
  @SerializedName("focusId")
  public long focusId;
  @SerializedName("percentage")
  public float percentage;
  @SerializedName("benchmarkFocusId")
  public long benchmarkFocusId;

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    // Puts all four fields into columns prefixed with benchmark_focus_, keeping percentage as a
    // float.
    ContentValues values = new ContentValues();
    values.put("benchmark_focus_id", benchmarkFocusId);
    values.put("benchmark_focus_focus_id", focusId);
    values.put("benchmark_focus_age_group_id", ageGroupId);
    values.put("benchmark_focus_percentage", percentage);
    return values;
  }

}
