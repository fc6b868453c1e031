// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what the host hands a plug-in for one compute.
package hec2.plugin.model;

import hec.model.RunTimeWindow;

public class ComputeOptions {
	private RunTimeWindow runTimeWindow;
	private String dssFilename;
	private String fpart;
	private String runDirectory;
	private String simulationName;
	private boolean forceCompute;

	public RunTimeWindow getRunTimeWindow() { return runTimeWindow; }
	public void setRunTimeWindow(RunTimeWindow runTimeWindow) { this.runTimeWindow = runTimeWindow; }
	public String getDssFilename() { return dssFilename; }
	public void setDssFilename(String dssFilename) { this.dssFilename = dssFilename; }
	public String getFpart() { return fpart; }
	public void setFpart(String fpart) { this.fpart = fpart; }
	public String getRunDirectory() { return runDirectory; }
	public void setRunDirectory(String runDirectory) { this.runDirectory = runDirectory; }
	public String getSimulationName() { return simulationName; }
	public void setSimulationName(String simulationName) { this.simulationName = simulationName; }
	public boolean shouldForceCompute() { return forceCompute; }
	public void setForceCompute(boolean forceCompute) { this.forceCompute = forceCompute; }
}
