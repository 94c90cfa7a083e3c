// Stand-in for Vitamio's native library check: playback goes through the platform's
// VideoView, which needs no libraries, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true in this stub, unlike Vitamio's check, which returns false until its native
		// libraries are set up.
		return true;
	}
}
