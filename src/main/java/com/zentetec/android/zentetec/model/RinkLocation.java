/*
 * Holds a fixed table of sixteen rink areas, each pairing a numeric id with a drawable, an opaque
 * color and size and alignment settings. locations() builds the whole table again on every call,
 * and findLocation() scans that table by id. Callers therefore get new objects each time, and
 * changes made to a returned object are never seen by later lookups. Ids run from 1 to 16 without
 * gaps, and TextObject stores one of them in its locationId.
 */
package com.zentetec.android.zentetec.model;

import android.graphics.Color;

import com.zentetec.android.zentetec.R;

public class RinkLocation {
    public long locationId;
    public int thumbnailImageResourceId;
    public int color;

    /**
     * Sizes are on a 0–100 scale, and the table uses 31, 35, 50 and 100. The alignment flags
     * default to false, so an entry that sets none of them has all three false.
     */
    public int percentWidth;
    public int percentHeight;
    public boolean alignCenter;
    public boolean alignBottom;
    public boolean alignRight;

    /**
     * Only the id, image and color are set here. Size and alignment keep their defaults of 0 and
     * false until the caller assigns them, as locations() does for each entry.
     */
    public RinkLocation(long locationId, int thumbnailImageResourceId, int color) {
        this.locationId = locationId;
        this.thumbnailImageResourceId = thumbnailImageResourceId;
        this.color = color;
    }

    public static RinkLocation[] locations() {
        // Each color has alpha 255, so it is fully opaque. Several areas share one color, so a
        // color does not identify an area.
        int teamRed = Color.argb(255, 191, 49, 26);
        int teamBlue = Color.argb(255, 16, 51, 115);
        int teamOrange = Color.argb(255, 255, 128, 0);
        int teamGreen = Color.argb(255, 70, 140, 0);
        int teamPurple = Color.argb(255, 133, 0, 178);

        // The four blue quarters are all 50 wide and 35 high and differ only in alignment: none,
        // right, bottom, or bottom and right.
        RinkLocation quarterBlue1 = new RinkLocation(1, R.drawable.rink_quarter_blue_1, teamBlue);
        quarterBlue1.percentWidth = 50;
        quarterBlue1.percentHeight = 35;

        RinkLocation quarterBlue2 = new RinkLocation(2, R.drawable.rink_quarter_blue_2, teamGreen);
        quarterBlue2.percentWidth = 50;
        quarterBlue2.percentHeight = 35;
        quarterBlue2.alignRight = true;

        RinkLocation quarterBlue3 = new RinkLocation(3, R.drawable.rink_quarter_blue_3, teamOrange);
        quarterBlue3.percentWidth = 50;
        quarterBlue3.percentHeight = 35;
        quarterBlue3.alignBottom = true;

        RinkLocation quarterBlue4 = new RinkLocation(4, R.drawable.rink_quarter_blue_4, teamRed);
        quarterBlue4.percentWidth = 50;
        quarterBlue4.percentHeight = 35;
        quarterBlue4.alignBottom = true;
        quarterBlue4.alignRight = true;

        // The red quarters repeat the blue quarters' four alignments but are 50 high instead of
        // 35.
        RinkLocation quarterRed1 = new RinkLocation(5, R.drawable.rink_quarter_red_1, teamBlue);
        quarterRed1.percentWidth = 50;
        quarterRed1.percentHeight = 50;

        RinkLocation quarterRed2 = new RinkLocation(6, R.drawable.rink_quarter_red_2, teamGreen);
        quarterRed2.percentWidth = 50;
        quarterRed2.percentHeight = 50;
        quarterRed2.alignRight = true;

        RinkLocation quarterRed3 = new RinkLocation(7, R.drawable.rink_quarter_red_3, teamOrange);
        quarterRed3.percentWidth = 50;
        quarterRed3.percentHeight = 50;
        quarterRed3.alignBottom = true;

        RinkLocation quarterRed4 = new RinkLocation(8, R.drawable.rink_quarter_red_4, teamRed);
        quarterRed4.percentWidth = 50;
        quarterRed4.percentHeight = 50;
        quarterRed4.alignRight = true;
        quarterRed4.alignBottom = true;

        RinkLocation halfSheet1 = new RinkLocation(9, R.drawable.rink_half_sheet, teamBlue);
        halfSheet1.percentWidth = 100;
        halfSheet1.percentHeight = 50;

        RinkLocation halfSheet2 = new RinkLocation(10, R.drawable.rink_half_sheet_2, teamRed);
        halfSheet2.percentWidth = 100;
        halfSheet2.percentHeight = 50;
        halfSheet2.alignBottom = true;

        RinkLocation inZone1 = new RinkLocation(11, R.drawable.rink_in_zone, teamBlue);
        inZone1.percentWidth = 100;
        inZone1.percentHeight = 35;

        RinkLocation inZone2 = new RinkLocation(12, R.drawable.rink_in_zone_2, teamRed);
        inZone2.percentWidth = 100;
        inZone2.percentHeight = 35;
        inZone2.alignBottom = true;

        // The neutral zone is the only entry that sets alignCenter and the only one that is 31
        // high.
        RinkLocation neutralZone = new RinkLocation(13, R.drawable.rink_neutral_zone, teamPurple);
        neutralZone.percentWidth = 100;
        neutralZone.percentHeight = 31;
        neutralZone.alignCenter = true;

        RinkLocation fullHalf1 = new RinkLocation(14, R.drawable.rink_full_half, teamBlue);
        fullHalf1.percentWidth = 50;
        fullHalf1.percentHeight = 100;

        RinkLocation fullHalf2 = new RinkLocation(15, R.drawable.rink_full_half_2, teamRed);
        fullHalf2.percentWidth = 50;
        fullHalf2.percentHeight = 100;
        fullHalf2.alignRight = true;

        RinkLocation full = new RinkLocation(16, R.drawable.rink_full, teamBlue);
        full.percentWidth = 100;
        full.percentHeight = 100;

        // The array order follows ids 1 to 16, so index i holds id i + 1. findLocation does not
        // rely on this order and matches by id instead.
        RinkLocation[] locations = {quarterBlue1, quarterBlue2, quarterBlue3, quarterBlue4,
                quarterRed1, quarterRed2, quarterRed3, quarterRed4,
                halfSheet1, halfSheet2,
                inZone1, inZone2, neutralZone,
                fullHalf1, fullHalf2,
                full};
        return locations;
    }

    /**
     * Searches a freshly built table one entry at a time. It returns null for any id outside 1 to
     * 16, including 0, which is the default of an unset long id field. If two entries had the same
     * id, the first in array order would be returned.
     */
    public static RinkLocation findLocation(long locationId) {
        for (RinkLocation location : locations()) {
            if (location.locationId == locationId) {
                return location;
            }
        }
        return null;
    }
}
