package org.tordadex.hec.genutils;

/**
 * a plug-in's configuration. the plug-ins' config() set the version, the log file and the default
 * DMIs; the rest keep the defaults below. inputDMI, outputDMI and timestep hold the current model
 * alternative's settings, cached from its manifest.
 */
public class Config {

	public int    majorVersion  = 0;
	public int    minorVersion  = 0;
	public String logFile       = "TordaDexPlugin.log";
	public String dfltInputDMI  = null;
	public String dfltOutputDMI = null;
	public String dfltTimestep  = "1 HOUR";
	public String rwVersion     = "1.0";
	public String rwDiagFile    = "TordaDexDiag.log";

	/**
	 * These stay null until an alternative's manifest is read, apart from the dflt fields above.
	 */
	public String inputDMI      = null;
	public String outputDMI     = null;
	public String timestep      = null;

	// the version as "major.minor"
	public String getVersion() {
		// Major 2 and minor 10 give "2.10", so the minor part is a counter, not a decimal
		// fraction.
		return majorVersion + "." + minorVersion;
	}
}
