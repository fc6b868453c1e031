/*
 * Exercises the RTS plug-in's shared jobs on one plug-in and one project, both made once for the
 * whole class: copying an alternative's files to a forecast run folder and back, the watershed-tab
 * mapper actions, keeping mappings per project, and cutting a linked input's DSS F part by its
 * previous-model index. Because every test shares the static plugin and proj, each test adds its
 * own alternative under a distinct name. What the engine did is checked through the diagnostics
 * text that engineDiag reads.
 */
package org.tordadex.hec.rtsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.tordadex.hec.TestProject.engineDiag;

import com.rma.model.Project;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;

import hec2.map.graphicElements.JunctionElement;
import hec2.map.graphicElements.ReachElement;
import hec2.model.DataLocation;
import hec2.plugin.action.EditAction;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.plugin.RtsPluginManager;
import hec2.rts.plugin.reachJunctionMapper.Junction2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.JunctionLocationEditor;
import hec2.rts.plugin.reachJunctionMapper.Reach2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.ReachToStreamEditor;
import hec2.rts.ui.RtsTabType;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tordadex.hec.TestProject;

/**
 * The HEC-RTS plug-in's jobs, on one plug-in loaded by its main with the engine stand-in. The
 * CAVI plug-in shares them through CaviRtsPluginBase.
 */
public class RwRtsPluginTest {

	/**
	 * Set by load before any test runs and closed by close after the last one, so no test may
	 * close it.
	 */
	private static RwRtsPlugin plugin;
	private static TestProject proj;

	@BeforeClass
	public static void load() throws Exception {
		// The manager's list must hold exactly this one plug-in, which is then taken by index 0.
		RwRtsPlugin.main(new String[0]);
		assertEquals(1, RtsPluginManager.getPlugins().size());
		plugin = (RwRtsPlugin)RtsPluginManager.getPlugins().get(0);
		proj = new TestProject();
		assertTrue(plugin.openProject(proj.project));
	}

	@AfterClass
	public static void close() {
		plugin.close(true);
	}

	/** An alternative whose compute options carry a new forecast run folder. */
	private static ModelAlternative forecastAlternative(String name) throws Exception {
		ModelAlternative alt = proj.addAlternative(name, "CWMSInput");
		ComputeOptions opts = new ComputeOptions();
		// Each call gets its own temporary run folder, so forecasts from different tests never
		// share files.
		opts.setRunDirectory(Files.createTempDirectory("forecast").toString());
		alt.setComputeOptions(opts);
		return alt;
	}

	@Test
	public void forecastFilesCopyToTheRunFolderAndBack() throws Exception {
		assertEquals("TordaDex 3.0", plugin.getName() + " " + plugin.getVersion());
		ModelAlternative alt = forecastAlternative("Forecast");
		// copyModelFiles with true puts the alternative's files under <run
		// folder>/tordadex/<alternative name>, as the two file checks below assert.
		Path runAlt = java.nio.file.Paths.get(alt.getComputeOptions().getRunDirectory(), "tordadex", "Forecast");
		assertTrue(plugin.copyModelFiles(alt, alt.getComputeOptions().getRunDirectory(), true));
		assertTrue(runAlt.resolve("Manifest.xml").toFile().isFile());
		assertTrue(runAlt.resolve("DroughtStudy.sct").toFile().isFile());
		// The diagnostics must name the run folder's copy of the model file as the model file, not
		// the project's copy.
		assertTrue(engineDiag().contains("<modelFile>" + runAlt.resolve("TordaBasin.xml") + "</modelFile>"));
		assertEquals(6, plugin.getGraphicElements(alt).size());

		// The SCT file is changed only in the run folder. Copying with false then has to bring
		// that change back to the project's tordadex/Forecast folder.
		Files.write(runAlt.resolve("DroughtStudy.sct"), "changed in the forecast\n".getBytes("UTF-8"));
		assertTrue(plugin.copyModelFiles(alt, alt.getComputeOptions().getRunDirectory(), false));
		assertEquals("changed in the forecast\n",
		             new String(Files.readAllBytes(proj.dir("tordadex", "Forecast", "DroughtStudy.sct")), "UTF-8"));
		assertTrue(plugin.closeForecast(alt.getComputeOptions().getRunDirectory()));
	}

	@Test
	public void theMapperActionsAreOnTheWatershedTabAndOpenTheirEditors() throws Exception {
		// The mapper actions are offered only on the watershed tab, so the modeling tab gets an
		// empty list.
		assertTrue(plugin.getGlobalEditActions(RtsTabType.MODELING).isEmpty());
		List<EditAction> acts = plugin.getGlobalEditActions(RtsTabType.WATERSHED);
		assertEquals("[Junction Location Mapper -> junctionMapperAct, Reach to Stream Mapper -> reachMapperAct]",
		             acts.toString());
		// needsModelAlt is false for the mapper actions, which is why editAction is called below
		// with a null alternative.
		assertFalse(acts.get(0).needsModelAlt());
		for (EditAction act : acts)
			plugin.editAction(act.getCommand(), null);
		boolean junctionEditor = false, reachEditor = false;
		// Each editor is looked for among all open windows, and only a showing one counts.
		for (Window win : Window.getWindows()) {
			junctionEditor |= win instanceof JunctionLocationEditor && win.isShowing();
			reachEditor |= win instanceof ReachToStreamEditor && win.isShowing();
		}
		// Every window is disposed before the assertions, so a failed check still leaves no editor
		// open for later tests.
		for (Window win : Window.getWindows())
			win.dispose();
		assertTrue(junctionEditor);
		assertTrue(reachEditor);
	}

	@Test
	public void mappingsComeBackAndSavedReachMappingsSurviveReloading() throws Exception {
		ModelAlternative alt = proj.addAlternative("Mapped", "CWMSInput");
		JunctionElement forks = new JunctionElement();
		forks.setName("Forks");
		plugin.setJunctionLocationMapping(alt, forks, new Junction2StreamInfo("Torda River", 12.5));
		ReachElement reach = new ReachElement();
		reach.setName("Torda River");
		plugin.setReachToStreamMapping(alt, reach, new Reach2StreamInfo("Torda River", 10, 20));
		assertEquals("{Forks=Torda River at 12.5}", plugin.getJunctionLocationMappings(alt).toString());
		assertEquals("{Torda River=Torda River from 10.0 to 20.0}", plugin.getReachToStreamMappings(alt).toString());
		plugin.saveReachMappings();

		// A new project made current hides the reach mapping, and restoring proj shows it again,
		// just as the CAVI test checks.
		Project.setCurrentProject(new TestProject().project);
		assertTrue(plugin.getReachToStreamMappings(alt).isEmpty());
		Project.setCurrentProject(proj.project);
		assertEquals("{Torda River=Torda River from 10.0 to 20.0}", plugin.getReachToStreamMappings(alt).toString());
	}

	@Test
	public void theInputFPartTakesTwoCharactersOfTheComputeFPartPerPreviousModel() throws Exception {
		ModelAlternative alt = forecastAlternative("Linked");
		ComputeOptions opts = alt.getComputeOptions();
		opts.setRunTimeWindow(new RunTimeWindow(new HecTime("2020-01-01T00:00"), new HecTime("2020-01-02T00:00")));
		opts.setDssFilename("/tmp/forecast.dss");
		// The compute's F part is A1B2C3. The linked input's path takes its F part from this value
		// rather than from the gage's OBS.
		opts.setFpart("A1B2C3");
		assertTrue(plugin.copyModelFiles(alt, opts.getRunDirectory(), true));
		List<DataLocation> in = plugin.getDataLocations(alt, 0);
		DataLocation gage = new DataLocation();
		gage.setDssPath("/TORDA/GAGE/FLOW//1HOUR/OBS/");
		// Only the first input location is linked. In the expected read path, the gage path's
		// other parts are kept and its F part is replaced.
		in.get(0).setLinkedToLocation(gage);

		// With previous-model index 0, the read path carries the whole F part, A1B2C3.
		in.get(0).setPrevModelIndex(0);
		// setDataLocations is called again after each change, so the compute that follows uses the
		// new index.
		assertTrue(plugin.setDataLocations(alt, in));
		assertTrue(plugin.compute(alt));
		assertTrue(engineDiag().contains("Lake Torda.Inflow reads /tmp/forecast.dss /TORDA/GAGE/FLOW//1HOUR/A1B2C3/"));

		// With index 2, only the first four characters, A1B2, are kept.
		in.get(0).setPrevModelIndex(2);
		assertTrue(plugin.setDataLocations(alt, in));
		assertTrue(plugin.compute(alt));
		assertTrue(engineDiag().contains("Lake Torda.Inflow reads /tmp/forecast.dss /TORDA/GAGE/FLOW//1HOUR/A1B2/"));
	}
}
