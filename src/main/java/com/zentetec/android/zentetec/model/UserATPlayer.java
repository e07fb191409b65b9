/*
 * Represents a player record at the user_at_player provider URI: name, age group and position
 * strings keyed by atPlayerId. @Parcel lets it be carried through UserATPlayer$$Parcelable, which
 * copies these five public fields in a fixed order.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import org.parceler.Parcel;

@Parcel
public class UserATPlayer implements Entity, ZenteTecContract.UserATPlayerColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("user_at_player");

    public long atPlayerId;
    public String firstName;
    public String lastName;
    public String ageGroup;
    public String position;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
