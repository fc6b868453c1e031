// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// HEC-WAT's plug-in manager, which keeps the plug-ins that registered.
package hec2.wat.plugin;

import java.util.ArrayList;
import java.util.List;

public class WatPluginManager {
	private static final List<DisplayableWatPlugin> plugins = new ArrayList<DisplayableWatPlugin>();

	public static void register(DisplayableWatPlugin plugin) {
		plugins.add(plugin);
	}

	public static List<DisplayableWatPlugin> getPlugins() {
		return plugins;
	}
}
