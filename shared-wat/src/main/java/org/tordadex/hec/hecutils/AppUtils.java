/*
 * Looks up the application directory for the given version using FindHecApp under the "TordaDex"
 * name, and turns a missing result into a JException.
 */
package org.tordadex.hec.hecutils;

import hec2.util.FindHecApp;

import org.tordadex.hec.genutils.JException;

public class AppUtils {
	public static String getAppDir(String appVersion) throws JException {
		FindHecApp appFinder = new FindHecApp("TordaDex");
		appFinder.findInfo();
		
		// Get the application directory
		String appDir = appFinder.getAppLocationFor(appVersion);
		// A null location means no directory is known for that version.
		if (appDir == null)
			throw new JException("Cannot determine the application directory");
		
		return appDir;
	}
}
