/*
 * Connects a host watershed application to an external reservoir-operation program, which it
 * drives through a single RwInterface session started in the constructor. Creating or opening a
 * project prepares the project directory, the simulation-object icons and the data-location map.
 * Each model alternative is a subdirectory of the project holding a Manifest.xml. Every get, edit,
 * output, data-location and compute entry point first calls loadModelAlt, which switches the
 * shared workspace only when a different directory is requested and caches that alternative's
 * manifest, DMI names and timestep. Edit and output actions are "prefix:argument" strings built
 * here and decoded later in editAction and displayOutput. Subclasses supply the action factories,
 * graphic fixup, DSS path adjustment and registration with the plugin manager.
 */
package org.tordadex.hec.pluginbase;

import com.rma.message.Message;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Project;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.map.crs.CRS;
import hec.map.crs.CoordinateReferenceSystem;
import hec.model.RunTimeWindow;
import hec.watershed.model.Condition;

import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.model.DataLocationType;
import hec2.model.ProgramOrderItem;
import hec2.plugin.AbstractComputablePlugin;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.lang.OutputException;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.tordadex.hec.genutils.Config;
import org.tordadex.hec.genutils.Log;
import org.tordadex.hec.genutils.Manifest;
import org.tordadex.hec.genutils.ModelAltDlg;
import org.tordadex.hec.genutils.OutputDevice;
import org.tordadex.hec.genutils.Pair;
import org.tordadex.hec.genutils.PluginException;
import org.tordadex.hec.genutils.RplSets;
import org.tordadex.hec.genutils.RwInterface;
import org.tordadex.hec.genutils.SimObj;
import org.tordadex.hec.genutils.Utils;
import org.tordadex.hec.hecutils.AppUtils;
import org.tordadex.hec.hecutils.DataLocMapBase;
import org.tordadex.hec.hecutils.DataLocationList;
import org.tordadex.hec.hecutils.GraphicElementList;
import org.tordadex.hec.hecutils.ProjUtils;

/**
  * TordaDex plugin base class
 */
public abstract class PluginBase extends AbstractComputablePlugin
	                                     implements RwInterface.ComputeMonitor {

	private static final long serialVersionUID = -4379003955890054447L;
	/**
	 * Holds the fixed settings and also the per-alternative inputDMI, outputDMI and timestep,
	 * which loadModelAlt fills and closeModelAlt sets back to null.
	 */
	private Config config = null;
	private RwInterface rwInterface = null;
	private Project curProject = null;
	/**
	 * Directory of the loaded alternative, or null when none is loaded; loadModelAlt compares
	 * against it to skip reloading, and SCT file names are resolved inside it.
	 */
	private Path curModAltDir = null;
	private Manifest curModAltMan = null;
	private ModelAltDlg modAltDlg = null;
	/**
	 * True only after a compute finished without being canceled; together with modAltExposed it
	 * decides what needToCompute returns.
	 */
	private boolean modAltComputed = false;
	/**
	 * Volatile because cancelCompute writes it and compute reads it after rwInterface.compute()
	 * returns, so the write must be visible to the computing thread.
	 */
	private volatile boolean computeCanceled = false;
	private Path iconDir = null;
	/**
	 * Set whenever the workspace, an editor, a dialog or an output is shown to the user, since the
	 * user may then change the model; closeModelAlt and compute clear it.
	 */
	private boolean modAltExposed = false;
	/**
	 * Rebuilt from the program's projection WKT on every graphic-element request and handed to
	 * GraphicElementList.
	 */
	CoordinateReferenceSystem coordRefSys = null;

	/**
	 * These prefixes form the part of a command string before the colon. For example
	 * "openSctAct:run.sct" splits into cmd[0]="openSctAct" and cmd[1]="run.sct". Only the text up
	 * to the next colon reaches the handler, so an argument must not itself contain a colon.
	 */
	private static final String computeAct = "computeAct";
	private static final String openScriptAct = "openScriptAct";
	private static final String openRplSetAct = "openRplSetAct";
	private static final String openSctAct = "openSctAct";
	private static final String openDiagRpt = "openDiagRpt";
	private static final String openPlotRpt = "openPlotRpt";
	private static final String genOutDevRpt = "genOutDevRpt";
	/**
	 * Key of the one DataLocationList used in dataLocMap; getDataLocations, setDataLocations and
	 * configInputDmi all read and write the list under this key.
	 */
	private static final String curForecast = "ForecastRun";

	/**
	 * Supplied by the subclass through setDataLocationMap. It must be set before openProject,
	 * which calls load on it.
	 */
	private DataLocMapBase dataLocMap = null;
	private String msgPrefix = "TordaDex: ";

	/**
	 * Colours for the three severities of messages that hecInfo, hecWarning and hecError send to
	 * the host's message window.
	 */
	private static final Color msgInfoColor = Color.BLACK;
	private static final Color msgWarningColor = Color.MAGENTA;
	private static final Color msgErrorColor = Color.RED;



	/**
	 * Constructor
	 *
	 * @param cfg Plugin configuration
	 * @throws PluginException
	 */
	public PluginBase(Config cfg) throws PluginException {
		super();
		rwInterface = new RwInterface();
		// Registering this object as a monitor routes the program's state, progress and diagnostic
		// callbacks to stateChanged, advanceBlock and diagMessage.
		rwInterface.addComputeMonitor(this);
		// Created before the first logging call, because logTrace and sysInfo write into this
		// builder; sysInfo below would fail without it.
		msgBuilder = new StringBuilder(1024);
		config = cfg;
		// FINEST lets the logTrace calls made on every entry point reach the log file.
		Log.setLevel(Level.FINEST);
		Log.setFile(config.logFile);
		String version = config.getVersion();
		String msg = null;

		msg = new StringBuilder("Plugin version ").append(version).toString();
		logInfo(msg);
		sysInfo(msg);

		setName("TordaDex");
		setProgramOrderItem(new ProgramOrderItem("TordaDex", "TordaDex Reservoir Op.", true, 3,
				 "TordaDex".toLowerCase(), "Images/rwLogo16_Blue.png"));

		try {
			// TordaDex is started once here; a failure aborts construction with PluginException,
			// so registration with the plugin manager never happens.
			String rwDir = AppUtils.getAppDir(config.rwVersion);
			rwInterface.startTordaDex(rwDir, config.rwDiagFile);
		}
		catch (Exception ex) {
			msg = new StringBuilder("Cannot start TordaDex: ")
					.append(ex.getMessage())
			    .toString();
			logError(msg);
			hecError(msg);
			throw new PluginException(msg, ex);
		}

		// Runs only after the program started successfully. Being called from the base
		// constructor, the override runs before the subclass's own field initializers and
		// constructor body, so it must not rely on subclass fields.
		registerWithPluginMgr();
	}


	/**
	 * Called once, as the last step of the constructor.
	 */
	protected abstract void registerWithPluginMgr();


	/**
	 * Subclasses call this with the map that openProject loads and the data-location methods use.
	 */
	protected void setDataLocationMap(DataLocMapBase dataLocMap) {
		this.dataLocMap = dataLocMap;
	}


	/** {@inheritDoc} */
	@Override
	public String getDirectory() {
		logTrace("getDirectory()");
		// The same name is also the subfolder that getModelAltRunDir appends to the compute run
		// directory.
		return "tordadex";
	}


	/** {@inheritDoc} */
	@Override
	public String getVersion() {
		logTrace("getVersion()");
		return config.getVersion();
	}


	/** {@inheritDoc} */
	@Override
	public String getLogfile() {
		logTrace("getLogFile()");
		// Returning null means the plugin reports no separate log file to the host.
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public boolean createProject(Project proj) {
		logTrace(new StringBuilder("createProject(").append(proj).append(")").toString());
		try {
			// A one-element array serves as an out-parameter: createProjDir stores the project
			// directory in slot 0, which then becomes iconDir.
			Path[] pathAry = new Path[1];
			ProjUtils.createProjDir(proj, pathAry);
			iconDir = pathAry[0];
			try {
				// Writes the simulation-object icon files into the project directory, where
				// graphic elements look for them.
				rwInterface.getSimObjIconFiles(iconDir);
				return true;
			}
			catch (Exception ex) {
				// Rewrapped so the outer catch reports a single message, e.g. "Cannot create the
				// project P: Error getting simulation object icons: <cause>".
				throw new Exception("Error getting simulation object icons: "
						+ex.getMessage());
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot create the project ")
			  .append(proj.getName())
			  .append(": ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return false;
		}
	}


	/** {@inheritDoc} */
	@Override
	public boolean openProject(Project proj) {
		logTrace(new StringBuilder("openProject(").append(proj).append(")").toString());
		// Cleared first, so a failed open leaves getProjectName returning an empty string instead
		// of the previous project's name.
		curProject = null;
		// Opening reuses createProject to ensure the directory exists and the icons are written.
		if (!createProject(proj))
			return false;
		try {
			Path dataLocFile = ProjUtils.getProjFile(proj, "DataLocations.xml");
			// Loads the saved links between data locations and DSS paths from the project's
			// DataLocations.xml.
			dataLocMap.load(dataLocFile);
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot open the project: ")
			  .append("Cannot load the data locations file: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return false;
		}

		// Set only after every step succeeded.
		curProject = proj;
		return true;
	}


	/** {@inheritDoc} */
	@Override
	public boolean saveProject() {
		logTrace("saveProject()");
		return true;
	}


	/** {@inheritDoc} */
	@Override
	public String getProjectName() {
		logTrace("getProjectName()");
		// Returns an empty string, never null, when no project is open.
		return curProject != null ? curProject.getName() : new String();
	}


	/** {@inheritDoc} */
	@Override
	public boolean close(boolean appExiting) {
		logTrace(new StringBuilder("close(").append(appExiting).append(")").toString());

		// TordaDex is stopped only when the application is exiting; closing a project alone
		// leaves it running.
		if (appExiting) {
			try {
				// The workspace is cleared before the program is stopped; a failure in either step
				// returns false to the host.
				rwInterface.clearWorkspace();
				rwInterface.stop();
			}
			catch (Exception ex) {
				String msg = new StringBuilder("Cannot shut down TordaDex: ")
				  .append(ex.getMessage())
				  .toString();
				logError(msg);
				hecError(msg);
				return false;
			}
		}

		return true;
	}


	/** {@inheritDoc} */
	@Override
	public boolean displayApplication() {
		logTrace("displayApplication()");
		try {
			rwInterface.showWorkspace();
			// Showing the workspace lets the user edit the model, so the alternative must be
			// computed again.
			modAltExposed = true;
			return true;
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot display TordaDex: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return false;
		}
	}


	@Override
	public void stateChanged(String state) {
		// _computeListeners is inherited. While a compute has listeners the lines go to each
		// listener; otherwise they go to the host's message window.
		if (_computeListeners != null) {
			for (ComputeProgressListener computeListener : _computeListeners)
				computeListener.addMessage(new StringBuilder("State: ").append(state).toString());
		}
		else
			hecInfo(new StringBuilder("State: ").append(state).toString());
	}


	@Override
	public void advanceBlock(String date, double pctDone) {
		if (_computeListeners != null) {
			for (ComputeProgressListener computeListener : _computeListeners)
				computeListener.setModelPosition((int)pctDone);
		}
	}


	@Override
	public void diagMessage(String level, String message) {
		// "error" and "interr" both map to errors; any other non-null level shows as plain
		// information.
		boolean levelWarn = level.equals("warning");
		boolean levelErr = (level.equals("error") || level.equals("interr"));
		// Warnings are checked before errors; when listeners exist, the host message window is not
		// written.
		if (_computeListeners != null) {
			for (ComputeProgressListener computeListener : _computeListeners) {
				if (levelWarn)
					computeListener.addWarningMessage(message);
				else if (levelErr)
					computeListener.addErrorMessage(message);
				else
					computeListener.addMessage(message);
			}
		}
		else {
			if (levelWarn)
				hecWarning(message);
			else if (levelErr)
					hecError(message);
				else
					hecInfo(message);
		}
	}


	/** {@inheritDoc} */
	@Override
	protected boolean canImport() {
		logTrace("canImport()");
		return true;
	}


	/** {@inheritDoc} */
	@Override
	protected void importData() {
		logTrace("importData()");
		// Defaults for the input DMI, output DMI and timestep come from the config; the user may
		// change them in the dialog.
		modAltDlg = new ModelAltDlg(rwInterface);
		modAltDlg.setInputDmi(config.dfltInputDMI);
		modAltDlg.setOutputDmi(config.dfltOutputDMI);
		modAltDlg.setTimestep(config.dfltTimestep);
		modAltDlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent ev) {
				// The import runs only when the dialog closed through OK. The flag is cleared
				// first so that a later close of the same dialog cannot import twice.
				if (modAltDlg.getOkClicked()) {
					modAltDlg.clearOkClicked();
					try {
						importModelAlt(modAltDlg);
					}
					catch (Exception ex) {
						String msg = new StringBuilder("Cannot import the model alternative: ")
						  .append(ex.getMessage())
						  .toString();
						logError(msg);
						hecError(msg);
					}
				}
				// Dropped after closing, so every import builds a new dialog.
				modAltDlg = null;
			}
		});

		modAltDlg.setVisible(true);
	}


	/** {@inheritDoc} */
	@Override
	protected boolean displayApplication(ModelAlternative modAlt) {
		logTrace(new StringBuilder("displayApplication(")
		  .append(modAlt).append(")").toString());

		if (modAlt == null)
			return displayApplication();

		// Loading closes any other alternative, which hides the workspace, so it comes first.
		try {
			loadModelAlt(modAlt);
			return displayApplication();
		}
		catch (Exception ex) {
			logError(ex.getMessage());
			hecError(ex.getMessage());
			return false;
		}
	}


	/** {@inheritDoc} */
	@Override
	protected List<ModelAlternative> getModelAlternatives(Condition cond) {
		logTrace(new StringBuilder("getModelAlternatives(").append(cond).append(")").toString());
		return s_getModelAlternatives(this, cond);
	}


	/**
	 * The get, edit and output entry points each route through a static synchronized method, so
	 * every call on every plugin instance locks the class; this keeps the shared TordaDex session
	 * from switching alternatives in the middle of another call.
	 */
	private synchronized static List<ModelAlternative>
	                         s_getModelAlternatives(PluginBase plugin, Condition cond) {
		return plugin.p_getModelAlternatives(cond);
	}


	private List<ModelAlternative> p_getModelAlternatives(Condition cond) {
		// An alternative is any immediate subdirectory of the project directory that contains a
		// Manifest.xml; other entries are ignored.
		List<ModelAlternative> modAltList = new ArrayList<ModelAlternative>();
		Path manFile = null;

		try {
			Path projDir = ProjUtils.getProjDir(null);
			// With no project directory there are no alternatives, and nothing is reported.
			if (projDir == null)
				return new ArrayList<ModelAlternative>();
			for (File entry : projDir.toFile().listFiles()) {
				if (entry.isDirectory()) {
					manFile = Paths.get(entry.toString(), "Manifest.xml");
					if (manFile.toFile().exists()) {
						Manifest maltMan = new Manifest();
						maltMan.readDocument(manFile);
						ModelAlternative modAlt = new ModelAlternative();
						modAlt.setName(maltMan.name());
						modAlt.setDescription(maltMan.description());
						modAlt.setProgram(getName());
						// The filename is the absolute path of the alternative's folder, not of a
						// file.
						modAlt.setFilename(entry.getAbsolutePath());
						modAltList.add(modAlt);
					}
				}
			}
			return modAltList;
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot get the model alternatives: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			// On any read failure the error is reported and an empty list is returned, not a
			// partial one.
			return new ArrayList<ModelAlternative>();
		}
	}


	private void importModelAlt(ModelAltDlg maltDlg)
	  throws Exception
	{
		// Create the new Manifest
		Manifest maltMan = new Manifest();
		List<Path> fileList = new ArrayList<Path>();
		maltMan.setName(maltDlg.getName());
		maltMan.setDescription(maltDlg.getDescription());
		File modelFile = maltDlg.getModelFile();
		maltMan.setModelFile(modelFile.getName());
		fileList.add(modelFile.toPath());
		List<File> sctFileList = maltDlg.getSctFileList();
		for (File sctFile : sctFileList) {
			maltMan.addSctFile(sctFile.getName());
			fileList.add(sctFile.toPath());
		}
		maltMan.setInputDmi(maltDlg.getInputDmi());
		maltMan.setOutputDmi(maltDlg.getOutputDmi());
		maltMan.setTimestep(maltDlg.getTimestep());
		maltMan.setPlotPageList(maltDlg.getPlotPageList());
		maltMan.setChartList(maltDlg.getChartList());
		maltMan.setOutputCanvasList(maltDlg.getOutputCanvasList());
		maltMan.setScriptList(maltDlg.getScriptList());

		// Copy the new model alternative files to the project directory.
		Path destDir = null;
		Path projDir = null;
		try {
			projDir = ProjUtils.getProjDir(null);
			// The folder is named after the alternative, which is the same folder that
			// getModelAltDir resolves later from the alternative's name.
			destDir = Paths.get(projDir.toString(), maltMan.name());
		}
		catch (Exception ex) {
			throw new Exception("Cannot determine the destination directory: "
					+ex.getMessage());
		}
		try {
			Utils.copyFiles(fileList, destDir, true);
		}
		catch (Exception ex) {
			throw new Exception("Error copying the files: "
					+ex.getMessage());
		}

		// Write the Manifest
		try {
			Path manFile = Paths.get(destDir.toString(), "Manifest.xml");
			// The manifest is written last, so a failed copy leaves no Manifest.xml behind and
			// getModelAlternatives does not list the folder.
			maltMan.writeDocument(manFile);
		}
		catch (Exception ex) {
			throw new Exception("Error writing the manifest: "
					+ex.getMessage());
		}
	}


	private void loadModelAlt(ModelAlternative modAlt) throws Exception {
		Path maltDir = null;
		Manifest maltMan = null;

		// Read the model alternative manifest
		try {
			// getModelAltDir reports its own failures and returns null; the path join then fails
			// and is reported here as a manifest read error.
			maltDir = getModelAltDir(modAlt);
			Path manFile = Paths.get(maltDir.toString(), "Manifest.xml");
			maltMan = new Manifest();
			maltMan.readDocument(manFile);
		}
		catch (Exception ex) {
			throw new Exception("Cannot load the model alternative: "
					+"Error reading the manifest: "
					+ex.getMessage());
		}

		loadModelAlt(maltDir, maltMan);
	}


	protected void loadModelAlt(Path maltDir, Manifest maltMan) throws Exception {
		// Loading is skipped when the same directory is already loaded, so repeated calls from the
		// get/edit/output paths do not clear and reload the TordaDex workspace each time.
		// Files.isSameFile compares the real files, so two spellings of one path still count as
		// the same.
		if (curModAltDir != null && Files.isSameFile(maltDir, curModAltDir))
			return;

		try {
			// Closing first means that if the model file fails to load, curModAltDir stays null,
			// and the next call tries the load again instead of skipping it.
			closeModelAlt();

			// Load the model alternative.
			try {
				rwInterface.loadModelFile(Paths.get(maltDir.toString(),maltMan.modelFile()));
			}
			catch (Exception ex) {
				throw new Exception("Error loading the model file: "+ex.getMessage());
			}

			// Set the current model alternative information
			curModAltDir = maltDir;
			curModAltMan = maltMan;
			// Copied into config so that compute, the DMI setup and getDataLocations read the
			// loaded alternative's values.
			config.inputDMI = curModAltMan.inputDmi();
			config.outputDMI = curModAltMan.outputDmi();
			config.timestep = curModAltMan.timestep();
		}
		catch (Exception ex) {
			throw new Exception("Cannot load the model alternative: "+ex.getMessage());
		}
	}


	protected void closeModelAlt() throws Exception {
		// Clear the TordaDex workspace and output devices.
		try {
			// The workspace is cleared, hidden and stripped of output devices before any state is
			// reset.
			rwInterface.clearWorkspace();
			rwInterface.hideWorkspace();
			rwInterface.clearOutputDevices();
		}
		catch (Exception ex) {
			throw new Exception("Cannot close the model alternative: "
			                   +ex.getMessage());
		}
		// Reached only when all three program calls succeeded; if one fails, the previous
		// directory stays current.
		curModAltDir = null;
		curModAltMan = null;
		modAltComputed = false;
		modAltExposed = false;

		// Reset cached config info.
		config.inputDMI = null;
		config.outputDMI = null;
		config.timestep = null;
	}


	private Path getModelAltDir(ModelAlternative modAlt) {
		Path maltDir = null;
		try {
			Path runDir = null;
			// The run directory is used only when the subclass prefers it and the alternative has
			// compute options. For example, run directory /runs/r1 and alternative "Base" give
			// /runs/r1/tordadex/Base; otherwise the result is <projDir>/Base.
			if (preferModelAltRunDir())
				runDir = getModelAltRunDir(modAlt);
			if (runDir != null)
				maltDir = Paths.get(runDir.toString(), modAlt.getName());
			else {
				Path projDir = ProjUtils.getProjDir(null);
				maltDir = Paths.get(projDir.toString(), modAlt.getName());
			}

			return maltDir;
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot determine the model alternative directory: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			// Returns null after reporting the failure; callers go on with that null.
			return null;
		}
	}


	/**
	 * Decides whether alternatives are read from the compute run directory instead of the project
	 * directory.
	 */
	protected abstract boolean preferModelAltRunDir();


	/**
	 * Returns the run directory joined with "tordadex", or null when there are no compute options
	 * or the path cannot be built.
	 */
	protected Path getModelAltRunDir(ModelAlternative modAlt) {
		Path runDir = null;
		ComputeOptions compOpt = modAlt.getComputeOptions();
		if (compOpt != null) {
			try {
				runDir = Paths.get(compOpt.getRunDirectory(), getDirectory());
			}
			catch (Exception ex) {}
		}
		return runDir;
	}


	/** {@inheritDoc} */
	@Override
	protected List<GraphicElement> getGraphicElements(ModelAlternative modAlt) {
		logTrace(new StringBuilder("getGraphicElements(")
		  .append(modAlt).append(")").toString());
		return s_getGraphicElements(this, modAlt);
	}


	private synchronized static List<GraphicElement>
	                         s_getGraphicElements(PluginBase plugin, ModelAlternative modelAlt) {
		return plugin.p_getGraphicElements(modelAlt);
	}


	/**
	 * Loads the alternative, builds the CRS from TordaDex's projection WKT, and refreshes the
	 * graphic elements from the simulation objects. If any object's output devices cannot be read,
	 * the whole result is an empty list, not a partial one.
	 */
	private List<GraphicElement> p_getGraphicElements(ModelAlternative modAlt) {

		// Filled by updateFromGet below, using the icons that createProject wrote to iconDir.
		GraphicElementList graphElemList = new GraphicElementList();

		try {
			// Any load, projection or object failure is caught by the outer catch and yields an
			// empty list.
			loadModelAlt(modAlt);

			// Get the projection WKT and create a CRS from it.
			try {
				String projectionWKT = rwInterface.getProjectionWKT();
				coordRefSys = CRS.getDefault().parseWkt(projectionWKT);
			}
			catch (Exception ex) {
				throw new Exception("Error getting the projection WKT: "+ex.getMessage());
			}

			// Get the simulation objects and update the GraphicElementList with them.  The
			// GraphicElementList will preserve the initial configuration from a previous
			// 'Import' or 'Get' call, if any.  If this is the first time through, the
			// GraphicElementList will construct the array elements.
			try {
				List<SimObj> objList = rwInterface.getSimObj();
				graphElemList.updateFromGet(getName(), iconDir, coordRefSys, modAlt, objList);
			}
			catch (Exception ex) {
				throw new Exception("Error getting the simulation objects: "
						+ex.getMessage());
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot get the graphics elements: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return new ArrayList<GraphicElement>();
		}

		for (GraphicElement graphElem : graphElemList.list()) {
			// Let the plugin subclass do any necessary fixup.
			String name = graphElem.getName();
			// The name is read before fixup, so the plot command keeps the TordaDex object name
			// even if the subclass renames the element.
			fixupGraphElem(graphElem, modAlt);

			// Add the Plot Dialog output action
			String cmd = new StringBuilder(openPlotRpt).append(":").append(name).toString();
			String label = "Plot Dialog";
			// Every element gets a "Plot Dialog" action whose command names the element, e.g.
			// "openPlotRpt:Res1".
			OutputElement outElem = newOutputElement(label, getName(), cmd);
			graphElem.addOutputAction(outElem);

			// Add other output actions for each output device associated with this
			// simulation object
			try {
				List<OutputDevice> deviceList = rwInterface.getOutputDevices(graphElem.getName());
				for (OutputDevice device : deviceList) {
					// One action is added for each output device of the object, e.g. device "Flow"
					// gives the command "genOutDevRpt:Flow" with the label "PLOT Flow".
					cmd = new StringBuilder(genOutDevRpt).append(":").append(device.name).toString();
					label = new StringBuilder("PLOT ")
				    .append(device.name)
				    .toString();
					outElem = newOutputElement(label, getName(), cmd);
					graphElem.addOutputAction(outElem);
				}
			}
			catch (Exception ex) {
				String msg = new StringBuilder("Cannot get output devices for ")
				  .append(graphElem.getName())
				  .append(": ")
				  .append(ex.getMessage())
				  .toString();
				logError(msg);
				hecError(msg);
				return new ArrayList<GraphicElement>();
			}
		}

		return graphElemList.list();
	}


	/**
	 * Lets the subclass adjust each element before the output actions are attached.
	 */
	protected abstract void fixupGraphElem(GraphicElement graphElem, ModelAlternative modAlt);


	/** {@inheritDoc} */
	@Override
	protected boolean displayEditor(GraphicElement graphElem) {
		logTrace(new StringBuilder("displayEditor(").append(graphElem).append(")").toString());

		try {
			// Opens the program's editor for the simulation object whose name matches the element.
			rwInterface.displayEditor(graphElem.getName());
			modAltExposed = true;
			return true;
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot display the editor for ")
			  .append(graphElem.getName())
			  .append(": ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return false;
		}
	}


	/** {@inheritDoc} */
	@Override
	protected List<EditAction> getEditActions(ModelAlternative modAlt) {
		logTrace(new StringBuilder("getEditActions(")
		  .append(modAlt).append(")").toString());
		return s_getEditActions(this, modAlt);
	}


	private synchronized static List<EditAction>
	                         s_getEditActions(PluginBase plugin, ModelAlternative modelAlt) {
		return plugin.p_getEditActions(modelAlt);
	}


	private List<EditAction> p_getEditActions(ModelAlternative modelAlt) {

		RplSets rplSets = null;

		try {
			// Loading sets curModAltMan, which the script and SCT loops below read.
			loadModelAlt(modelAlt);

			try {
				rplSets = rwInterface.getRplSets();
			}
			catch (Exception ex) {
				throw new Exception("Error getting RPL sets: "+ex.getMessage());
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot get edit actions: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return new ArrayList<EditAction>();
		}

		// Add edit actions.
		List<EditAction> editActList = new ArrayList<EditAction>();
		EditAction editAct = null;
		String cmd = null;
		String label = null;

		// Compute
		cmd = new StringBuilder(computeAct).append(":").append("notused").toString();
		label = "Compute";
		// The subclass may return null, in which case the list has no Compute entry.
		editAct = newComputeAction(label, getName(), cmd);
		if (editAct != null)
			editActList.add(editAct);

		// Scripts
		for (String script : curModAltMan.scriptList()) {
			cmd = new StringBuilder(openScriptAct).append(":").append(script).toString();
			label = new StringBuilder("SCRIPT ").append(script).toString();
			editAct = newEditAction(label, getName(), cmd);
			editAct.setNeedsModelAlt(true);
			editActList.add(editAct);
		}

		// RPL Sets
		// RBS, OPT
		if (rplSets.rbsSet != null)
			editActList.add(openRplSetDlgAction(rplSets.rbsSet));
		if (rplSets.optSet != null)
			editActList.add(openRplSetDlgAction(rplSets.optSet));

		// GFS, RBS, OPT
		for (String gfs : rplSets.gfsList)
			editActList.add(openRplSetDlgAction(gfs));
		for (String rbs : rplSets.rbsList)
			editActList.add(openRplSetDlgAction(rbs));
		for (String opt : rplSets.optList)
			editActList.add(openRplSetDlgAction(opt));

		// Other RPL Sets
		if (rplSets.initSet != null)
			editActList.add(openRplSetDlgAction(rplSets.initSet));
		if (rplSets.slotSet != null)
			editActList.add(openRplSetDlgAction(rplSets.slotSet));
		if (rplSets.mrmSet != null)
			editActList.add(openRplSetDlgAction(rplSets.mrmSet));
		if (rplSets.udamSet != null)
			editActList.add(openRplSetDlgAction(rplSets.udamSet));

		// SCT Files
		for (String sctFile : curModAltMan.sctFileList()) {
			// The command keeps the full file name so it can be resolved in curModAltDir, while
			// the label drops the suffix, e.g. "SCT run" for run.sct.
			cmd = new StringBuilder(openSctAct).append(":").append(sctFile).toString();
			label = new StringBuilder("SCT ")
			  .append(Utils.removeFileSuffix(sctFile))
			  .toString();
			editAct = newEditAction(label, getName(), cmd);
			editAct.setNeedsModelAlt(true);
			editActList.add(editAct);
		}

		return editActList;
	}


	/**
	 * The label is the raw set name, and the command is "openRplSetAct:<set>"; the action needs a
	 * model alternative like every other action built here.
	 */
	private EditAction openRplSetDlgAction(String setName) {
		EditAction editAct;
		String cmd = new StringBuilder(openRplSetAct).append(":")
		  .append(setName)
		  .toString();
		String label = setName;
		editAct = newEditAction(label, getName(), cmd);
		editAct.setNeedsModelAlt(true);
		return editAct;
	}


	/**
	 * Subclass factory for the host's edit-action type; the returned action is configured with
	 * setNeedsModelAlt here.
	 */
	protected abstract EditAction newEditAction(String label, String program, String command);


	/**
	 * Subclass factory for the Compute action; may return null to omit it.
	 */
	protected abstract EditAction newComputeAction(String label, String program, String command);


	/** {@inheritDoc} */
	@Override
	protected void editAction(String editAct, ModelAlternative modAlt) {
		logTrace(new StringBuilder("editAction(").append(editAct)
		  .append(", ").append(modAlt).append(")").toString());

		try {
			// With a null alternative the action applies to whatever alternative is already
			// loaded.
			if (modAlt != null)
				loadModelAlt(modAlt);

			// Let the subclass handle the action first
			if (editAction(editAct))
				return;

			// Try the TordaDex action types
			String[] cmd = editAct.split(":");
			// Commands with an unknown prefix fall through all branches and do nothing.
			if (cmd[0].equals(computeAct))
				compute(modAlt);
			else if (cmd[0].equals(openScriptAct)) {
				rwInterface.openScriptDashboard(cmd[1]);
				modAltExposed = true;
			}
			else if (cmd[0].equals(openRplSetAct)) {
				rwInterface.openRplSetDlg(cmd[1]);
				modAltExposed = true;
			}
			else if (cmd[0].equals(openSctAct)) {
				// SCT names are stored relative to the alternative's folder and are joined to it
				// here.
				rwInterface.openSctFile(Paths.get(curModAltDir.toString(),cmd[1]));
				modAltExposed = true;
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot perform edit action ")
			  .append(editAct)
			  .append(": ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
		}
	}


	/**
	 * Returns true when the subclass handled the command string itself.
	 */
	protected abstract boolean editAction(String editAct);


	/** {@inheritDoc} */
	@Override
	protected List<OutputElement> getOutputReports(ModelAlternative modAlt) {
		logTrace(new StringBuilder("getOutputReports(")
		  .append(modAlt).append(")").toString());
		return s_getOutputReports(this, modAlt);
	}


	private synchronized static List<OutputElement>
											 s_getOutputReports(PluginBase plugin, ModelAlternative modAlt) {
		return plugin.p_getOutputReports(modAlt);
	}


	private List<OutputElement> p_getOutputReports(ModelAlternative modAlt) {
		try {
			// A null alternative keeps the current one; curModAltMan below then belongs to
			// whichever alternative was loaded last.
			if (modAlt != null)
				loadModelAlt(modAlt);
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot get output reports: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return new ArrayList<OutputElement>();
		}

		List<OutputElement> outElemList = new ArrayList<OutputElement>();
		OutputElement outElem;
		String cmd;
		String label;

		// Program output
		cmd = new StringBuilder(openDiagRpt).append(":").append("notused").toString();
		label = "Diagnostic Dialog";
		outElem = newOutputElement(label, getName(), cmd);
		outElemList.add(outElem);

		// Plots/charts/canvases
		cmd = new StringBuilder(openPlotRpt).append(":").append("ModelAlt").toString();
		label = "Plot Dialog";
		outElem = newOutputElement(label, getName(), cmd);
		outElemList.add(outElem);

		// Plot pages, charts and output canvases all use genOutDevRpt and differ only in the label
		// prefix.
		List<String> plotList = curModAltMan.plotPageList();
		for (String plot : plotList) {
			cmd = new StringBuilder(genOutDevRpt).append(":").append(plot).toString();
			label = new StringBuilder("PLOT ").append(plot).toString();
			outElem = newOutputElement(label, getName(), cmd);
			outElemList.add(outElem);
		}

		List<String> chartList = curModAltMan.chartList();
		for (String chart : chartList) {
			cmd = new StringBuilder(genOutDevRpt).append(":").append(chart).toString();
			label = new StringBuilder("CHART ").append(chart).toString();
			outElem = newOutputElement(label, getName(), cmd);
			outElemList.add(outElem);
		}

		List<String> canvasList = curModAltMan.outputCanvasList();
		for (String canvas : canvasList) {
			cmd = new StringBuilder(genOutDevRpt).append(":").append(canvas).toString();
			label = new StringBuilder("OUTPUT CANVAS ").append(canvas).toString();
			outElem = newOutputElement(label, getName(), cmd);
			outElemList.add(outElem);
		}

		// SCT files
		for (String sctFile : curModAltMan.sctFileList()) {
			cmd = new StringBuilder(openSctAct).append(":").append(sctFile).toString();
			label = new StringBuilder("SCT ")
			  .append(Utils.removeFileSuffix(sctFile))
			  .toString();
			outElem = newOutputElement(label, getName(), cmd);
			outElemList.add(outElem);
		}

		return outElemList;
	}


	protected abstract OutputElement newOutputElement(String label, String program, String command);


	/** {@inheritDoc} */
	@Override
	protected boolean displayOutput(OutputElement outElem, List<ModelAlternative> modAltList)
	  throws OutputException 
	{
		logTrace(new StringBuilder("displayOutput(").append(outElem)
		  .append(", List<ModelAlternative>)").toString());
		
		// Holds a readable name of the target, used only to build the failure message.
		String output = null;	// For error messages
		
		try {
			// The alternative attached to the output element is loaded first, so the command runs
			// against the right workspace.
			loadModelAlt(outElem.getModelAlternative());
			String[] cmd = outElem.getCommand().split(":");
			if (cmd[0].equals(openSctAct)) {
				output = new StringBuilder("SCT ").append(cmd[1]).toString();
				rwInterface.openSctFile(Paths.get(curModAltDir.toString(),cmd[1]));
			}
			else if (cmd[0].equals(openDiagRpt)) {
				output = "diagnostic window";
				rwInterface.openDiagDialog();
			}
			else if (cmd[0].equals(openPlotRpt)) {
				output = new StringBuilder("plot ").append(cmd[1]).toString();
				rwInterface.openPlotDialog(cmd[1]);
			}
			else if (cmd[0].equals(genOutDevRpt)) {
				output = new StringBuilder("output device ").append(cmd[1]).toString();
				rwInterface.generateOutputDevice(cmd[1]);
			}
			// Any shown output counts as exposure, so needToCompute will ask for another compute.
			modAltExposed = true;
			return true;
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot open ")
			  .append(output)
			  .append(": ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);
			return false;
		}
	}


	/** {@inheritDoc} */
	@Override
	protected List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction) {
		logTrace(new StringBuilder("getDataLocations(")
		  .append(modAlt)
		  .append(", ")
		  .append(direction)
		  .append(")")
		  .toString());
		// Direction 0 means input; every other value is treated as output.
		boolean inputLoc = (direction == 0);
		// Stays "Unknown" in the error message if the load fails before a DMI is chosen.
		String dmiName = "Unknown";
		try {
			loadModelAlt(modAlt);
			dmiName = inputLoc ? config.inputDMI : config.outputDMI;
			List<org.tordadex.hec.genutils.RwInterface.DataLocation> rwLocList =
			  rwInterface.getDataLocations(dmiName);
			if (inputLoc) {
				// Input locations are merged into the stored list, so links set earlier through
				// setDataLocations are kept.
				DataLocationList dataLocList = dataLocMap.getList(curForecast);
				dataLocList.updateFromGet(modAlt, rwLocList);
				return dataLocList.list();
			}
			else {
				List<DataLocation> dataLocList = new ArrayList<DataLocation>();
				for (org.tordadex.hec.genutils.RwInterface.DataLocation rwLoc : rwLocList) {
					DataLocation dataLoc = new DataLocation();
					dataLoc.setName(rwLoc.name);
					dataLoc.setParameter(rwLoc.parameter);
					dataLoc.setDssPath(rwLoc.dssPath);
					// Only time-series locations are accepted; a single other type aborts the
					// whole call, which then returns an empty list.
					if (!rwLoc.type.equals("series"))
						throw new Exception("Unexpected data location type: "+rwLoc.type);
					dataLoc.setType(DataLocationType.TIME_SERIES);
					dataLoc.setModelAlternative(modAlt);
					dataLocList.add(dataLoc);
				}
				return dataLocList;
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot get data locations from DMI ")
			  .append(dmiName)
			  .append(": ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);

			return new ArrayList<DataLocation>();
		}
	}


	/** {@inheritDoc} */
	@Override
	protected boolean setDataLocations(ModelAlternative modAlt, List<DataLocation> dataLocList)
	  throws ModelLinkingException 
	{
		logTrace(new StringBuilder("setDataLocations(")
		  .append(modAlt).append(", ...)").toString());
		// Updates the shared list and then writes the whole map back to the project's
		// DataLocations.xml.
		DataLocationList locList =  dataLocMap.getList(curForecast);
		try {
			locList.updateFromSet(modAlt, dataLocList);
			Path locFile = ProjUtils.getProjFile(null, "DataLocations.xml");
			dataLocMap.save(modAlt, locFile);
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cannot set data locations: ")
			  .append(ex.getMessage())
			  .toString();
			logError(msg);
			hecError(msg);

			// Reported to the user first, then raised so the host knows the linking failed.
			throw new ModelLinkingException(msg);
		}
		return true;
	}


	/** {@inheritDoc} */
	@Override
	protected boolean needToCompute() {
		// For example, computed and not exposed since gives false; never computed, or shown to the
		// user since, gives true.
		if (modAltComputed && !modAltExposed)
			return false;
		else
			return true;
	}


	/** {@inheritDoc} */
	@Override
	protected boolean compute(ModelAlternative modelAlt) {
		// The flags are reset before loading so that a failure anywhere below leaves the
		// alternative counted as not computed, and only what exposes it from now on counts.
		modAltComputed = false;
		computeCanceled = false;
		modAltExposed = false;

		try {
			loadModelAlt(modelAlt);

			// The run window and timestep are sent before any DMI runs.
			setRunParam(modelAlt.getComputeOptions());

			// Run the input DMI, if any.
			if (!Utils.isEmpty(config.inputDMI)) {
				// The DMI's DSS paths are rewritten for this run before it is invoked.
				configInputDmi(modelAlt.getComputeOptions());
				rwInterface.invokeDmi(config.inputDMI);
			}

			// Compute.  If an error occurs in compute, pass it on to the compute
			// progress listeners.
			try {
				rwInterface.compute();
			}
			catch (Exception ex) {
				// Compute errors also go to each progress listener, then are rethrown so the outer
				// catch reports them and returns false.
				if (_computeListeners != null) {
					for (ComputeProgressListener computeListener : _computeListeners)
						computeListener.addErrorMessage(ex.getMessage());
				}
				throw ex;
			}

			// Run the output DMI, if any, unless the compute was canceled.
			if (!computeCanceled && !Utils.isEmpty(config.outputDMI)) {
				configOutputDmi(modelAlt.getComputeOptions());
				rwInterface.invokeDmi(config.outputDMI);
			}
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Compute failed: ")
			  .append(ex.getMessage()).toString();
			logError(msg);
			hecError(msg);
			return false;
		}

		// A canceled run returns false and stays not computed, so needToCompute asks for it again.
		modAltComputed = !computeCanceled;
		return modAltComputed;
	}


	/** {@inheritDoc} */
	@Override
	protected boolean cancelCompute() {
		try {
			rwInterface.cancelCompute();
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Cancel compute failed: ")
			  .append(ex.getMessage()).toString();
			logError(msg);
			hecError(msg);
			return false;			
		}
		
		// The flag is set only after TordaDex accepts the cancel; compute reads it after
		// rwInterface.compute() returns to decide whether to run the output DMI and what to
		// report.
		computeCanceled = true;
		return true;
	}


	private void setRunParam(ComputeOptions compOpt) throws Exception {
		try {
			RunTimeWindow window = compOpt.getRunTimeWindow();
			// Both ends of the host's run window are formatted with formatDateTime before being
			// passed on with the cached timestep.
			String startDt = formatDateTime(window.getStartTime());
			String endDt = formatDateTime(window.getEndTime());
			rwInterface.setRunParam(startDt,endDt,config.timestep);
		}
		catch (Exception ex) {
			throw new Exception("Error setting the run parameters: "
					+ex.getMessage());
		}
	}


	private void configInputDmi(ComputeOptions compOpt) throws Exception {
		try {
			DataLocationList dataLocList = dataLocMap.getList(curForecast);
			// Each entry maps a key to a pair of a DSS path and an index; the index is passed on
			// to the subclass as prevIdx.
			Map<String,Pair<String,Integer>> dssPathMap = dataLocList.getLinkedToDssPathMap();
			Map<String,String> pathMap = new HashMap<String,String>();
			String dssFile = compOpt.getDssFilename();
			for (Map.Entry<String, Pair<String, Integer>> entry : dssPathMap.entrySet()) {
				// A fresh DSSPathname is parsed for each entry, and the subclass edits it in
				// place; its adjusted text is then stored in pathMap.
				DSSPathname dssPath = new DSSPathname(entry.getValue().first);
				int prevIdx = entry.getValue().second.intValue();
				adjustInputDssPath(compOpt, dssPath, prevIdx);
				pathMap.put(entry.getKey(), dssPath.toString());
			}

			// The input DMI reads from the DSS file named in the compute options, using the
			// adjusted paths.
			rwInterface.configInputDmi(config.inputDMI, dssFile, pathMap);
		}
		catch (Exception ex) {
			throw new Exception("Error configuring the input DMI: "
					+ex.getMessage());
		}
	}


	/**
	 * Must change dssPath in place; the caller keeps only dssPath.toString() after this returns.
	 */
	protected abstract void adjustInputDssPath(ComputeOptions compOpt, DSSPathname dssPath, int prevIdx)
	   throws Exception;


	private void configOutputDmi(ComputeOptions compOpt) throws Exception {
		try {
			String dssFile = compOpt.getDssFilename();
			String fPart = compOpt.getFpart();
			// The output DMI writes to the same DSS file as the input, with the F part taken from
			// the compute options.
			rwInterface.configOutputDmi(config.outputDMI, dssFile, fPart);
		}
		catch (Exception ex) {
			throw new Exception("Error configuring output DMI: "
					+ex.getMessage());
		}
	}


	/**
	 * Month, day, year, hour and minute, in that order; every field except the year is zero-padded
	 * to two digits.
	 */
	private static String DateTimeFormat = "%02d-%02d-%d %02d:%02d";

	private String formatDateTime(HecTime dt) {
		return String.format(DateTimeFormat,
				dt.month(), dt.day(), dt.year(),
				dt.hour(), dt.minute());
	}


	

	/**
	 * One builder shared by logTrace and sysInfo; each use clears it with setLength(0) before
	 * appending.
	 */
	private StringBuilder msgBuilder;

	
	/**
	 * Log an informational message
	 *
	 * @param msg The message to log
	 */
	protected void logInfo(String msg) {
		Log.info(msg);
	}


	/**
	 * Log an error message
	 *
	 * @param msg The message to log
	 */
	protected void logError(String msg) {
		Log.error(msg);
	}


	private void logTrace(String msg) {
		// Trace lines are prefixed with the class name, e.g. "PluginBase.getVersion()".
		logTrace("PluginBase", msg);
	}

	
	/**
	 * Log a trace message
	 *
	 * @param className The name of the calling class
	 * @param msg The message to log
	 */
	protected void logTrace(String className, String msg) {
		msgBuilder.setLength(0);
		msgBuilder.append(className).append(".").append(msg);
		Log.trace(msgBuilder.toString());
	}

	
	/**
	 * Print an informational message to standard output
	 *
	 * @param msg The message to display
	 */
	protected void sysInfo(String msg) {
		// Writes the message with the "TordaDex: " prefix and a trailing newline to standard
		// output.
		msgBuilder.setLength(0);
		msgBuilder.append(msgPrefix).append(msg).append("\n");
		System.out.print(msgBuilder.toString());
	}


	/**
	 * Display an informational message to the user through the HEC processor
	 *
	 * @param msg The message to display
	 */
	protected void hecInfo(String msg) {
		// addMessage is inherited; all three hec methods add the same prefix and differ only in
		// colour.
		addMessage(new Message(new StringBuilder(msgPrefix)
		  .append(msg)
		  .toString(), msgInfoColor));
	}

	
	/**
	 * Display a warning message through the HEC processor
	 *
	 * @param msg The message to display
	 */
	protected void hecWarning(String msg) {
		addMessage(new Message(new StringBuilder(msgPrefix)
		.append(msg)
		.toString(), msgWarningColor));
	}

	
	/**
	 * Display an error message through the HEC processor
	 *
	 * @param msg The message to display
	 */
	protected void hecError(String msg) {
		addMessage(new Message(new StringBuilder(msgPrefix)
		  .append(msg)
		  .toString(), msgErrorColor));
	}

}
