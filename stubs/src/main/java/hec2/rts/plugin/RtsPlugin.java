// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what CAVI and HEC-RTS call on a plug-in.
package hec2.rts.plugin;

import hec2.plugin.ComputablePlugin;
import hec2.plugin.action.EditAction;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.ui.RtsTabType;

import java.util.List;

public interface RtsPlugin extends ComputablePlugin {
	public List<EditAction> getGlobalEditActions(RtsTabType tabType);
	public boolean closeForecast(String foreFolder);
	public boolean copyModelFiles(ModelAlternative modAlt, String destDirectory, boolean toForecast);
}
