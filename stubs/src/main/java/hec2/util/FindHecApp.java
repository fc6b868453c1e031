// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// finds where an application is installed. Here the system property "<application>.home"
// (TordaDex.home for TordaDex) names the folder, whatever the version.
package hec2.util;

public class FindHecApp {
	private final String appName;
	private String appHome = null;

	public FindHecApp(String appName) {
		this.appName = appName;
	}

	public void findInfo() {
		appHome = System.getProperty(appName + ".home");
	}

	/** Where that version of the application is installed, or null. */
	public String getAppLocationFor(String version) {
		return appHome;
	}
}
