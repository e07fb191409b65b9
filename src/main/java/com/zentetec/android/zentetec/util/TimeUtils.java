package com.zentetec.android.zentetec.util;

import java.text.DecimalFormat;

/**
 * Provides utility functions for working with time.
 */
public class TimeUtils {	
	/**
     * Builds and returns a string of a colon-formatted (HH:MM:SS or MM:SS) time 
     * from a raw value--float of total seconds
     */
    public static String getTimeFormattedString(float rawTime) {
    	DecimalFormat formatter = new DecimalFormat("00");
    	
    	// Fractional seconds are truncated and hours are not capped. 3725.9 gives "01:02:05", 65
    	// gives "01:05", and 90000 gives "25:00:00".
    	int hours = (int)(rawTime / 3600f);
    	int remainder = (int)(rawTime % 3600f);
    	int minutes = remainder / 60;
    	int seconds = remainder % 60;
    	
    	StringBuilder b = new StringBuilder();
    	
    	if (hours > 0) {
    		b.append(formatter.format(hours)).append(':');
    	}
    	b.append(formatter.format(minutes)).append(':');
    	b.append(formatter.format(seconds));
    	
    	return b.toString();
    }
}
