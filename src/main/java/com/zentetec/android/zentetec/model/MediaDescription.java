/*
 * Plain public-field holder for a content query (Uri, selection, selection arguments, sort field,
 * section and category column names), together with display text, header image resource ids, an
 * editable flag and a sponsor placement, carried through parcels by its @Parcel wrapper.
 */
package com.zentetec.android.zentetec.model;

import android.net.Uri;

import org.parceler.Parcel;

@Parcel
public class MediaDescription {

    public String analyticsScreen;
    public String title;
    public String addTitle;
    public String activityTitle;
    public String section;
    public String addHint;
    public String empty;
    public String selection;
    public String sortField;
    public String[] selectionArgs;
    public int[] headerPhotoImageResourceIds;
    public Uri contentUri;
    public String sectionColumn;
    public String categoryTitleColumn;
    public String categoryIdColumn;
    public boolean editable;
    public SponsorPlacement.Placement sponsorPlacement;

}
