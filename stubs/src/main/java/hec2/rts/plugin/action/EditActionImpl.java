// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// HEC-RTS's edit action.
package hec2.rts.plugin.action;

import hec2.plugin.action.EditAction;

public class EditActionImpl extends EditAction {
	public EditActionImpl(String label, String program, String command) {
		super(label, program, command);
	}
}
