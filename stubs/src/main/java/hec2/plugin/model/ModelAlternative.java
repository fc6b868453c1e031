// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// one model alternative of a plug-in's program.
package hec2.plugin.model;

public class ModelAlternative {
	private String name;
	private String description;
	private String program;
	private String filename;
	private String simulationName;
	private ComputeOptions computeOptions;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getProgram() { return program; }
	public void setProgram(String program) { this.program = program; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getSimulationName() { return simulationName; }
	public void setSimulationName(String simulationName) { this.simulationName = simulationName; }
	public ComputeOptions getComputeOptions() { return computeOptions; }
	public void setComputeOptions(ComputeOptions computeOptions) { this.computeOptions = computeOptions; }

	@Override
	public String toString() {
		return name;
	}
}
