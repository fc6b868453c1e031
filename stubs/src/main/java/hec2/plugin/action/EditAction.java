// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a menu action the host offers and hands back to the plug-in by its command.
package hec2.plugin.action;

public abstract class EditAction {
	private final String label;
	private final String program;
	private final String command;
	private boolean needsModelAlt = true;

	protected EditAction(String label, String program, String command) {
		this.label = label;
		this.program = program;
		this.command = command;
	}

	public String getLabel() { return label; }
	public String getProgram() { return program; }
	public String getCommand() { return command; }
	public boolean needsModelAlt() { return needsModelAlt; }
	public void setNeedsModelAlt(boolean needsModelAlt) { this.needsModelAlt = needsModelAlt; }

	@Override
	public String toString() {
		return label + " -> " + command;
	}
}
