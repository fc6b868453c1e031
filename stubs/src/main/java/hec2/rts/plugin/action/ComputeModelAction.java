// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// HEC-RTS's action that computes a model alternative.
package hec2.rts.plugin.action;

import hec2.plugin.action.EditAction;

public class ComputeModelAction extends EditAction {
	public ComputeModelAction(String label, String program, String command) {
		super(label, program, command);
	}
}
