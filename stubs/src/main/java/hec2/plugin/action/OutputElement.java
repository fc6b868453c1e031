// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// an output the host offers and hands back to the plug-in, with the alternative it was asked for.
package hec2.plugin.action;

import hec2.plugin.model.ModelAlternative;

public abstract class OutputElement {
	private final String label;
	private final String program;
	private final String command;
	private ModelAlternative modelAlternative;

	protected OutputElement(String label, String program, String command) {
		this.label = label;
		this.program = program;
		this.command = command;
	}

	public String getLabel() { return label; }
	public String getProgram() { return program; }
	public String getCommand() { return command; }
	public ModelAlternative getModelAlternative() { return modelAlternative; }
	public void setModelAlternative(ModelAlternative modelAlternative) { this.modelAlternative = modelAlternative; }

	@Override
	public String toString() {
		return label + " -> " + command;
	}
}
