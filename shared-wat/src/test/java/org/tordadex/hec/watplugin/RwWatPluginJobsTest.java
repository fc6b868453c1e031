/*
 * Tests one RwWatPlugin through the calls a HEC-WAT host makes. It is created once in load and
 * shared by every test. The calls cover listing alternatives, map elements, edit actions and
 * reports, performing actions, reading and writing data locations, computing, canceling, and
 * adjusting input DSS F parts. Results are checked in two places: against what the engine logs,
 * read back through engineDiag, and against what reaches the host, captured by hostMessages as
 * text that starts with the call's result. Because plugin, proj, alt and progress are static, one
 * test's changes stay visible to the next. So the tests that need a linked input set that link
 * themselves.
 */
package org.tordadex.hec.watplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.tordadex.hec.TestProject.engineDiag;
import static org.tordadex.hec.TestProject.hostMessages;

import com.rma.model.ComputeProgressListener;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;

import hec2.map.GraphicElement;
import hec2.map.graphicElements.IconElement;
import hec2.map.graphicElements.ReservoirElement;
import hec2.model.DataLocation;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.WatPluginManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tordadex.hec.TestProject;

/**
 * The HEC-WAT plug-in's jobs, on one plug-in loaded by its main with the engine stand-in and an
 * alternative made from the example model.
 */
public class RwWatPluginJobsTest {

	private static RwWatPlugin plugin;
	private static TestProject proj;
	private static ModelAlternative alt;
	/**
	 * Every percentage the plug-in reports through setModelPosition, in order. Compute may report
	 * from another thread, so reads and writes synchronize on the list, and tests clear it before
	 * each compute.
	 */
	private static final List<Integer> progress = new ArrayList<Integer>();

	@BeforeClass
	public static void load() throws Exception {
		// main returns nothing; the plug-in registers itself with WatPluginManager and is taken
		// from that list below.
		RwWatPlugin.main(new String[0]);
		plugin = (RwWatPlugin)WatPluginManager.getPlugins().get(0);
		proj = new TestProject();
		// The second argument names the DMI the alternative reads through, as the TableInput
		// refusal message later shows.
		alt = proj.addAlternative("Basin", "HecWatInput");
		// Every test works on this opened project folder, so load fails at once if the open is
		// refused.
		assertTrue(plugin.openProject(proj.project));
		// Only positions are kept; messages, warnings and errors are dropped, since the tests read
		// failures through hostMessages instead.
		plugin.addComputeProgressListener(new ComputeProgressListener() {
			public void addMessage(String msg) {}
			public void addWarningMessage(String msg) {}
			public void addErrorMessage(String msg) {}
			public void setModelPosition(int pct) { synchronized (progress) { progress.add(pct); } }
		});
	}

	@AfterClass
	public static void close() {
		plugin.close(true);
	}

	/**
	 * Reads each label through whichever of the two types the item is; any other item fails with
	 * ClassCastException, so the list must hold only edit actions or output elements.
	 */
	private static List<String> labels(List<?> actions) {
		List<String> labels = new ArrayList<String>();
		for (Object act : actions)
			labels.add(act instanceof EditAction ? ((EditAction)act).getLabel() : ((OutputElement)act).getLabel());
		return labels;
	}

	/**
	 * Returns the first element with exactly that name, and fails the test instead of returning
	 * null when none matches.
	 */
	private static GraphicElement element(List<GraphicElement> elems, String name) {
		for (GraphicElement elem : elems)
			if (elem.getName().equals(name))
				return elem;
		throw new AssertionError("no element " + name);
	}

	@Test
	public void modelAlternativesComeFromTheManifests() {
		// The loop returns on the first alternative named Basin, so only its fields are checked;
		// its file name is the project's tordadex/Basin folder.
		for (ModelAlternative listed : plugin.getModelAlternatives(null))
			if (listed.getName().equals("Basin")) {
				assertEquals("Test alternative Basin", listed.getDescription());
				assertEquals("TordaDex", listed.getProgram());
				assertEquals(proj.dir("tordadex", "Basin").toString(), listed.getFilename());
				return;
			}
		throw new AssertionError("Basin is not listed");
	}

	@Test
	public void objectsBecomeMapElementsWithTheirOutputActions() throws Exception {
		List<GraphicElement> elems = plugin.getGraphicElements(alt);
		assertEquals(6, elems.size());
		// The cast checks the element kind: a reservoir object maps to ReservoirElement with a
		// reference point and map icon, while Forks below maps to IconElement.
		ReservoirElement lake = (ReservoirElement)element(elems, "Lake Torda");
		assertEquals(412500.0, lake.getReferencePt().x, 0.0);
		assertTrue(lake.getMapIconPath().endsWith("StorageReservoirSm.png"));
		assertEquals("Main storage reservoir", lake.getDescription());
		assertEquals(Arrays.asList("Plot Dialog", "PLOT Reservoir Operations", "PLOT Storage Chart"),
		             labels(lake.getOutputActions()));
		// An output action's command is its kind and the object name joined by a colon;
		// displayOutput later takes this same form back.
		assertEquals("openPlotRpt:Lake Torda", lake.getOutputActions().get(0).getCommand());
		assertTrue(element(elems, "Dex Dam") instanceof ReservoirElement);
		IconElement forks = (IconElement)element(elems, "Forks");
		assertTrue(forks.getIconName().endsWith("ConfluenceSm.png"));
		// Forks gets only the generic Plot Dialog, while Lake Torda also gets its reservoir
		// operations plot and storage chart.
		assertEquals(Arrays.asList("Plot Dialog"), labels(forks.getOutputActions()));

		// A type with no icon spoils the whole list.
		Path icon = proj.dir("tordadex", "icons", "ConfluenceSm.png");
		// The icon's bytes are kept so the finally block can write the file back; otherwise later
		// tests calling getGraphicElements would fail too.
		byte[] png = Files.readAllBytes(icon);
		Files.delete(icon);
		try {
			// On a missing icon the plug-in returns an empty list and reports the whole cause
			// chain in red to the host, rather than throwing.
			String shown = hostMessages(() -> plugin.getGraphicElements(alt));
			assertTrue(shown, shown.startsWith("[]\n"));
			assertTrue(shown, shown.contains("[#ff0000] TordaDex: Cannot get the graphics elements: "
			  + "Error getting the simulation objects: Error getting the Confluence icon"));
		}
		finally {
			Files.write(icon, png);
		}
	}

	@Test
	public void editActionsAndOutputReportsListInTheirOrder() {
		// The full order is compared, so adding or moving an action in the example model changes
		// this expected list.
		assertEquals(Arrays.asList("SCRIPT Daily Update", "Torda Operating Rules", "Torda Optimization",
		                           "Dex Gate Flows", "Drought Rules", "Flood Rules", "Power Goals",
		                           "Initialization Rules", "Slot Expressions", "Run Configuration",
		                           "Accounting Methods", "SCT DroughtStudy"),
		             labels(plugin.getEditActions(alt)));
		assertEquals(Arrays.asList("Diagnostic Dialog", "Plot Dialog", "PLOT Reservoir Operations",
		                           "CHART Storage Chart", "OUTPUT CANVAS Basin Canvas", "SCT DroughtStudy"),
		             labels(plugin.getOutputReports(alt)));
	}

	@Test
	public void actionsAndOutputsReachTheEngineAndRefusalsAreReported() throws Exception {
		// A command is a verb and a name joined by a colon: the verb picks the engine dialog and
		// the name is passed on. For the SCT file, the name is resolved in the alternative's
		// folder, as the sctFile path shows.
		plugin.editAction("openScriptAct:Daily Update", alt);
		plugin.editAction("openRplSetAct:Drought Rules", alt);
		plugin.editAction("openSctAct:DroughtStudy.sct", alt);
		String diag = engineDiag();
		assertTrue(diag.contains("<openScriptDashboard name=\"Daily Update\" />"));
		assertTrue(diag.contains("<openRplSetDlg><setName>Drought Rules</setName></openRplSetDlg>"));
		assertTrue(diag.contains(proj.dir("tordadex", "Basin", "DroughtStudy.sct") + "</sctFile>"));

		for (String cmd : new String[] { "openPlotRpt:Lake Torda", "genOutDevRpt:Storage Chart" }) {
			// Output elements are built here from a bare command, as a host passes them, rather
			// than taken from getOutputReports; each is given the alternative before display.
			OutputElement report = new hec2.wat.model.OutputElementImpl("report", "TordaDex", cmd);
			report.setModelAlternative(alt);
			assertTrue(cmd, plugin.displayOutput(report, Arrays.asList(alt)));
		}
		diag = engineDiag();
		assertTrue(diag.contains("<openPlotDialog><name>Lake Torda</name></openPlotDialog>"));
		assertTrue(diag.contains("<generateOutputDevice name=\"Storage Chart\" />"));

		// editAction returns nothing, so the lambda returns null to give hostMessages a result to
		// print ahead of the messages.
		String shown = hostMessages(() -> { plugin.editAction("openRplSetAct:No Such Set", alt); return null; });
		assertTrue(shown, shown.contains("[#ff0000] TordaDex: Cannot perform edit action openRplSetAct:No Such Set: No RPL set No Such Set"));
		OutputElement missing = new hec2.wat.model.OutputElementImpl("missing", "TordaDex", "genOutDevRpt:No Such Plot");
		missing.setModelAlternative(alt);
		shown = hostMessages(() -> plugin.displayOutput(missing, Arrays.asList(alt)));
		// A refused report makes displayOutput return false as well as show the reason.
		assertTrue(shown, shown.startsWith("false\n"));
		assertTrue(shown, shown.contains("Cannot open output device No Such Plot: No output device No Such Plot"));
	}

	@Test
	public void linkedInputLocationsSurviveReopeningTheProject() throws Exception {
		// Direction 0 lists input locations and 1 output locations; each prints as
		// object.parameter.
		List<DataLocation> in = plugin.getDataLocations(alt, 0);
		assertEquals("[Lake Torda.Inflow, City Supply.Diversion Request]", in.toString());
		assertEquals("/TORDA/LAKE TORDA/FLOW-IN//1HOUR/OBS/", in.get(0).getDssPath());
		assertEquals("[Lake Torda.Pool Elevation, Dex Dam.Outflow]", plugin.getDataLocations(alt, 1).toString());

		DataLocation gage = new DataLocation();
		// The linked path carries a collection sequence and non-ASCII characters, so the reopen
		// below checks that both come back unchanged from the saved file.
		gage.setDssPath("/TORDA/SÃO JOÃO/FLOW//1HOUR/C:000002|RUN:ALT:OBS/");
		in.get(1).setLinkedToLocation(gage);
		in.get(1).setPrevModelIndex(1);
		// setDataLocations writes tordadex/DataLocations.xml, which the reopen must read the link
		// back from.
		assertTrue(plugin.setDataLocations(alt, in));
		assertTrue(proj.dir("tordadex", "DataLocations.xml").toFile().isFile());

		// Reopening reloads the plug-in's state from the project folder; the link and previous
		// model index must come back on the same location.
		assertTrue(plugin.openProject(proj.project));
		DataLocation reopened = plugin.getDataLocations(alt, 0).get(1);
		assertEquals("City Supply.Diversion Request", reopened.toString());
		assertEquals(gage.getDssPath(), reopened.getLinkedToLocation().getDssPath());
		assertEquals(1, reopened.getPrevModelIndex());
	}

	@Test
	public void aLocationThatIsNotASeriesGivesNoLocations() throws Exception {
		// The link is changed on a returned location without calling setDataLocations. The last
		// assertion then expects a fresh listing to show that same link.
		DataLocation inflow = plugin.getDataLocations(alt, 0).get(0);
		inflow.setLinkedToLocation(new DataLocation());
		ModelAlternative tables = proj.addAlternative("Tables", "TableInput");
		// TableInput declares a location of type table rather than a time series, so the plug-in
		// returns an empty list and shows the error.
		String shown = hostMessages(() -> plugin.getDataLocations(tables, 0));
		assertTrue(shown, shown.startsWith("[]\n"));
		assertTrue(shown, shown.contains("Cannot get data locations from DMI TableInput: Unexpected data location type: table"));
		// The failed update took Lake Torda.Inflow, which TableInput also reads; the list keeps it.
		assertEquals(inflow.getLinkedToLocation(), plugin.getDataLocations(alt, 0).get(0).getLinkedToLocation());
	}

	/**
	 * FRM stays off because the base ComputeOptions is used; the DSS file name only has to reach
	 * the engine log.
	 */
	private static ComputeOptions options(String start, String end, String fPart) {
		ComputeOptions opts = new ComputeOptions();
		opts.setRunTimeWindow(new RunTimeWindow(new HecTime(start), new HecTime(end)));
		opts.setDssFilename("/tmp/basin.dss");
		opts.setFpart(fPart);
		return opts;
	}

	@Test
	public void computeRunsTheLinkedInputAndNeedToComputeFollowsExposure() throws Exception {
		// Sets its own link on Lake Torda.Inflow so the result does not depend on which tests ran
		// before.
		List<DataLocation> in = plugin.getDataLocations(alt, 0);
		DataLocation gage = new DataLocation();
		gage.setDssPath("/TORDA/SÃO JOÃO/FLOW//1HOUR/C:000002|RUN:ALT:OBS/");
		in.get(0).setLinkedToLocation(gage);
		assertTrue(plugin.setDataLocations(alt, in));
		alt.setComputeOptions(options("2020-01-01T00:00", "2020-01-03T00:00", "SIM:FRM:RESULT"));
		synchronized (progress) { progress.clear(); }

		// compute returns when the run ends, by which time the last reported position must be 100.
		assertTrue(plugin.compute(alt));
		synchronized (progress) { assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1)); }
		String diag = engineDiag();
		// The engine receives the run window in month-day-year form with a one-hour step.
		assertTrue(diag.contains("<runParam startDt=\"01-01-2020 00:00\" endDt=\"01-03-2020 00:00\" timestep=\"1 HOUR\" />"));
		// Worked F part rule: the link's C:000002|RUN:ALT:OBS drops its collection sequence, takes
		// SIM:FRM from the compute's SIM:FRM:RESULT and keeps OBS, giving SIM:FRM:OBS. Outputs use
		// the compute F part as it is.
		assertTrue(diag.contains("Lake Torda.Inflow reads /tmp/basin.dss /TORDA/SÃO JOÃO/FLOW//1HOUR/SIM:FRM:OBS/"));
		assertTrue(diag.contains("Dex Dam.Outflow writes /tmp/basin.dss /TORDA/DEX DAM/FLOW-OUT//1HOUR/SIM:FRM:RESULT/"));
		// Right after a compute nothing is pending; displayApplication marks the alternative as
		// needing a compute again.
		assertFalse(plugin.needToCompute(alt, null));
		assertTrue(plugin.displayApplication());
		assertTrue(plugin.needToCompute(alt, null));

		// Shown for another alternative, the workspace stays shown once that one has loaded.
		assertTrue(plugin.displayApplication(proj.addAlternative("Other", "HecWatInput")));
		diag = engineDiag();
		assertTrue(diag.lastIndexOf("<showWorkspace />") > diag.lastIndexOf("<hideWorkspace />"));
	}

	@Test
	public void aCanceledComputeReturnsFalse() throws Exception {
		// A two-year window gives a run long enough for the cancel to land while it is still
		// running.
		alt.setComputeOptions(options("2020-01-01T00:00", "2022-01-01T00:00", "SIM:FRM:RESULT"));
		synchronized (progress) { progress.clear(); }
		boolean[] result = { true };
		// The one-element array lets the lambda store compute's result for this thread to read
		// after join.
		Thread compute = new Thread(() -> result[0] = plugin.compute(alt));
		compute.start();
		// Waits up to 200 × 50 ms = 10 s for the first progress report, so cancelCompute is called
		// while the compute runs.
		for (int i = 0; i < 200 && progress.isEmpty(); i++)
			Thread.sleep(50);
		// After the cancel, compute must return false and its last reported position stays below
		// 100.
		assertTrue(plugin.cancelCompute());
		compute.join(30000);
		assertFalse(result[0]);
		synchronized (progress) { assertTrue(progress.get(progress.size() - 1) < 100); }
		// A canceled run leaves the alternative needing a compute, and the engine logs the
		// canceled status.
		assertTrue(plugin.needToCompute(alt, null));
		assertTrue(engineDiag().contains("<computeDone status=\"canceled\""));

		// A cancel when nothing computes leaves the next request its own answer.
		assertTrue(plugin.cancelCompute());
		assertEquals("[Lake Torda.Pool Elevation, Dex Dam.Outflow]", plugin.getDataLocations(alt, 1).toString());
	}

	/**
	 * Runs adjustInputDssPath on a path and returns the F part it leaves. With frm set, the WAT
	 * ComputeOptions subclass carries the FRM flag, which picks the other rule.
	 */
	private static String adjusted(String path, String fPart, boolean frm) throws Exception {
		ComputeOptions opts = frm ? new hec2.wat.model.ComputeOptions() : new ComputeOptions();
		if (frm)
			((hec2.wat.model.ComputeOptions)opts).setFrmCompute(true);
		opts.setFpart(fPart);
		DSSPathname dssPath = new DSSPathname(path);
		plugin.adjustInputDssPath(opts, dssPath, 0);
		return dssPath.fPart();
	}

	/**
	 * Gives either "adjusted to" plus the result or the exception's message, so one assertEquals
	 * checks a refusal's exact text.
	 */
	private static String refusal(String path, String fPart, boolean frm) {
		try {
			return "adjusted to " + adjusted(path, fPart, frm);
		}
		catch (Exception ex) {
			return ex.getMessage();
		}
	}

	@Test
	public void fPartRulesOfAnInputPath() throws Exception {
		// Outside FRM: three sections, the first two from the compute, no collection sequence.
		assertEquals("SIM:FRM:OBS", adjusted("/A/B/FLOW//1HOUR/C:000007|RUN:ALT:OBS/", "SIM:FRM:RESULT", false));
		// Each F part is counted on its own, and the message says which one failed and quotes it.
		assertEquals("The linked DSS path F part \"RUN:OBS\" does not contain three colon delimited sections",
		             refusal("/A/B/FLOW//1HOUR/RUN:OBS/", "SIM:FRM:RESULT", false));
		assertEquals("The compute F part \"SIM:RESULT\" does not contain three colon delimited sections",
		             refusal("/A/B/FLOW//1HOUR/RUN:ALT:OBS/", "SIM:RESULT", false));
		// FRM: everything up to the compute's last colon, then the path's last section.
		assertEquals("W:X:Y:OBS", adjusted("/A/B/FLOW//1HOUR/A:B:C:OBS/", "W:X:Y:Z", true));
		// In FRM an F part needs only one colon; the messages are matched exactly as the plug-in
		// words them.
		assertEquals("The linked DSS path F part \"OBS\" does not containa colon delimiter",
		             refusal("/A/B/FLOW//1HOUR/OBS/", "W:X:Y:Z", true));
		assertEquals("The compute F part \"RESULT\" does not containa colon delimiter",
		             refusal("/A/B/FLOW//1HOUR/A:OBS/", "RESULT", true));
	}
}
