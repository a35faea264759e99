/*
 * Stand-in for the Vitamio player library, which no registry serves and whose decoders are native
 * device code. Nothing to unpack here, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity, int msgId, int rawId) {
		return true;
	}
}
