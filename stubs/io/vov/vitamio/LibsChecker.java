/*
 * Plain stand-in for Vitamio's LibsChecker: the Vitamio stand-in plays through Android's own
 * VideoView and has no native decoder libraries to check, so they are always ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
