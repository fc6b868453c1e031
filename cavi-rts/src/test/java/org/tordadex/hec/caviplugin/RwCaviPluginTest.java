/*
 * Checks that starting the CAVI plug-in through its main registers one plug-in with the RTS
 * plug-in manager, and that junction and reach mappings set on an alternative come back. Saved
 * reach mappings belong to the project that was current when they were saved. The finally block
 * closes the plug-in even when an assertion fails.
 */
package org.tordadex.hec.caviplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rma.model.Project;

import hec2.map.graphicElements.JunctionElement;
import hec2.map.graphicElements.ReachElement;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.plugin.RtsPluginManager;
import hec2.rts.plugin.reachJunctionMapper.Junction2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.Reach2StreamInfo;

import org.junit.Test;
import org.tordadex.hec.TestProject;

/** The CAVI plug-in, loaded by its main; its other jobs are CaviRtsPluginBase's. */
public class RwCaviPluginTest {

	@Test
	public void loadsAndKeepsItsMappings() throws Exception {
		RwCaviPlugin.main(new String[0]);
		assertEquals(1, RtsPluginManager.getPlugins().size());
		RwCaviPlugin plugin = (RwCaviPlugin)RtsPluginManager.getPlugins().get(0);
		try {
			assertEquals("TordaDex 2.0", plugin.getName() + " " + plugin.getVersion());
			TestProject proj = new TestProject();
			assertTrue(plugin.openProject(proj.project));
			ModelAlternative alt = proj.addAlternative("Cavi", "CWMSInput");
			JunctionElement forks = new JunctionElement();
			forks.setName("Forks");
			plugin.setJunctionLocationMapping(alt, forks, new Junction2StreamInfo("Torda River", 3));
			ReachElement reach = new ReachElement();
			reach.setName("Torda River");
			plugin.setReachToStreamMapping(alt, reach, new Reach2StreamInfo("Torda River", 0, 3));
			assertEquals("{Forks=Torda River at 3.0}", plugin.getJunctionLocationMappings(alt).toString());
			plugin.saveReachMappings();

			// With a new, empty project current, the same alternative shows no reach mappings.
			// Making proj current again brings back the saved ones, so the lookup follows the
			// current project.
			Project.setCurrentProject(new TestProject().project);
			assertTrue(plugin.getReachToStreamMappings(alt).isEmpty());
			Project.setCurrentProject(proj.project);
			assertEquals("{Torda River=Torda River from 0.0 to 3.0}", plugin.getReachToStreamMappings(alt).toString());
		}
		finally {
			plugin.close(true);
		}
	}
}
