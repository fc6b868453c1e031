// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the CAVI and HEC-RTS plug-in manager, which keeps the plug-ins that registered.
package hec2.rts.plugin;

import java.util.ArrayList;
import java.util.List;

public class RtsPluginManager {
	private static final List<RtsPlugin> plugins = new ArrayList<RtsPlugin>();

	public static void register(RtsPlugin plugin) {
		plugins.add(plugin);
	}

	public static List<RtsPlugin> getPlugins() {
		return plugins;
	}
}
