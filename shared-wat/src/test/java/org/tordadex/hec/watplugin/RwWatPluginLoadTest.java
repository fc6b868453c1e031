/*
 * Tests loading the plug-in as a host does, through RwWatPlugin's static main, taking the plug-in
 * that call added to WatPluginManager. One test opens and closes a project and then loads a second
 * plug-in. Another kills the engine and expects a reported failure, and a third expects a failed
 * load when TordaDex.home is unset.
 */
package org.tordadex.hec.watplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec2.wat.plugin.DisplayableWatPlugin;
import hec2.wat.plugin.WatPluginManager;

import java.util.List;

import org.junit.Test;
import org.tordadex.hec.TestProject;
import org.tordadex.hec.genutils.PluginException;

public class RwWatPluginLoadTest {

	private static DisplayableWatPlugin load() throws Exception {
		// Counting first lets load return the plug-in this call added, even when other tests in
		// the JVM registered plug-ins before.
		int before = WatPluginManager.getPlugins().size();
		RwWatPlugin.main(new String[0]);
		List<DisplayableWatPlugin> plugins = WatPluginManager.getPlugins();
		assertEquals(before + 1, plugins.size());
		return plugins.get(before);
	}

	@Test
	public void loadsRegistersOpensAProjectAndHandsThePortOnWhenClosed() throws Exception {
		DisplayableWatPlugin plugin = load();
		assertEquals("TordaDex", plugin.getName());
		assertEquals("1.2", plugin.getVersion());
		TestProject proj = new TestProject();
		assertTrue(plugin.openProject(proj.project));
		// After openProject the map icons exist in the project's tordadex/icons folder.
		assertTrue(proj.dir("tordadex", "icons", "StorageReservoirSm.png").toFile().isFile());
		assertTrue(proj.dir("tordadex", "icons", "WaterUserSm.png").toFile().isFile());
		assertTrue(plugin.close(true));

		// The engine has ended, so the next plug-in starts its own on the same port.
		DisplayableWatPlugin next = load();
		assertTrue(next.openProject(new TestProject().project));
		assertTrue(next.close(true));
	}

	@Test(timeout = 60000)
	public void anEngineThatEndsIsReportedNotWaitedFor() throws Exception {
		DisplayableWatPlugin plugin = load();
		// Ends every child process of the test JVM and waits for each, so the engine is gone
		// before displayApplication; the timeout fails the test if the plug-in waits instead of
		// reporting.
		ProcessHandle.current().descendants().forEach(engine -> { engine.destroy(); engine.onExit().join(); });
		String shown = TestProject.hostMessages(() -> plugin.displayApplication());
		assertTrue(shown, shown.startsWith("false\n"));
		assertTrue(shown, shown.contains("Cannot display TordaDex: "));
	}

	@Test
	public void loadingWithoutTheEngineFolderSaysWhy() throws Exception {
		// clearProperty returns the previous value, which the finally block restores so later
		// loads can find the engine folder.
		String home = System.clearProperty("TordaDex.home");
		try {
			RwWatPlugin.main(new String[0]);
			fail("loaded without TordaDex.home");
		}
		catch (PluginException ex) {
			assertEquals("Cannot start TordaDex: Cannot determine the application directory", ex.getMessage());
		}
		finally {
			System.setProperty("TordaDex.home", home);
		}
	}
}
