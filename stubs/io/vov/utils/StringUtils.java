/*
 * Stand-in for Vitamio's StringUtils (the decoder library is not rebuilt here): the player's time
 * text for a position in milliseconds.
 */
package io.vov.utils;

import java.util.Locale;

public class StringUtils {

	/** mm:ss, or hh:mm:ss once there are hours. */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
