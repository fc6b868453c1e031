// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what HEC-WAT calls on a plug-in it shows.
package hec2.wat.plugin;

import hec2.plugin.ComputablePlugin;
import hec2.plugin.action.EditAction;

import java.util.List;

public interface DisplayableWatPlugin extends ComputablePlugin {
	public List<EditAction> getGlobalEditActions();
}
