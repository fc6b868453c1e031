// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// HEC-RTS's output element.
package hec2.rts.plugin.action;

import hec2.plugin.action.OutputElement;

public class OutputElementImpl extends OutputElement {
	public OutputElementImpl(String label, String program, String command) {
		super(label, program, command);
	}
}
