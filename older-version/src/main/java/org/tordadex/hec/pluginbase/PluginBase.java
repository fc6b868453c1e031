package org.tordadex.hec.pluginbase;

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
import hec2.model.ProgramOrderItem;
import hec2.plugin.AbstractComputablePlugin;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.lang.OutputException;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;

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

import org.tordadex.hec.genutils.Config;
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
import org.tordadex.hec.hecutils.DataLocListBase;
import org.tordadex.hec.hecutils.DataLocationMap;
import org.tordadex.hec.hecutils.GraphicElementList;
import org.tordadex.hec.hecutils.ProjUtils;

public abstract class PluginBase extends AbstractComputablePlugin
                                 implements RwInterface.ComputeMonitor {
    private static final long serialVersionUID = -4379003955890054447L;

    private Config config = null;		// set by the constructor

    private RwInterface rwInterface = null;
    private Project curProject = null;
    private Path curModAltDir = null;		// model alt directory
    private Manifest curModAltMan = null;	// model alt Manifest.xml
    private ModelAltDlg modAltDlg = null;
    private boolean modAltComputed = false;
    private volatile boolean computeCanceled = false;
    private Path iconDir = null;	// simulation object icon directory
    private boolean modelAltExposed = false;

    CoordinateReferenceSystem coordRefSys = null;

    // command prefix for edit actions
    private static final String computeAct = "computeAct";
    private static final String openScriptAct = "openScriptAct";
    private static final String openRplSetAct = "openRplSetAct";
    private static final String openSctAct = "openSctAct";

    // command prefix for display actions
    private static final String openDiagRpt = "openDiagRpt";
    private static final String openPlotRpt = "openPlotRpt";
    private static final String genOutDevRpt = "genOutDevRpt";

    // data location list name
    private static final String curForecast = "ForecastRun";

    private DataLocationMap<? extends DataLocListBase> dataLocMap = null;

	// prefix added to HEC and system messages
	private String sysMsgPfx = "TordaDex: ";
	
	// constructor - throws exception if TordaDex could not be started
	public PluginBase(Config cfg) throws PluginException {
		// TordaDex is set up before logging starts; the monitor registration sends compute state,
		// progress and diagnostics to this plugin.
		rwInterface = new RwInterface();
		rwInterface.addComputeMonitor(this);
		// A single builder is reused by logTrace and sysInfo, so those calls must not run at the
		// same time from different threads.
		msgBuilder = new StringBuilder(1024);

		config = cfg;

		// start logging
		org.tordadex.hec.genutils.Log.setLevel(java.util.logging.Level.FINEST);
		org.tordadex.hec.genutils.Log.setFile(config.logFile);

		String msg = null;
		msg = "Plugin version " + config.getVersion();
		logInfo(msg);
		sysInfo(msg);

		setName("TordaDex");
		final ProgramOrderItem orderItem = new ProgramOrderItem(
			"TordaDex",
			"TordaDex Reservoir Op.",
			true,
			3,
			"TordaDex".toLowerCase(),
			"Images/rwLogo16_Blue.png");
		setProgramOrderItem(orderItem);

		// start tordadex
		try {
			String rwDir = AppUtils.getAppDir(config.rwVersion);
			rwInterface.startTordaDex(rwDir, config.rwDiagFile);
		} catch (Exception e) {
			msg = "Cannot start TordaDex: " + e.getMessage();
			logError(msg);
			hecError(msg);
			// The constructor fails when TordaDex cannot start, so a plugin instance always has a
			// running TordaDex.
			throw new PluginException(msg, e);
		}

		// subclass registers itself with plugin manager
		registerWithPluginMgr();
	}

	// register with plugin manager
	public abstract void registerWithPluginMgr();

    public void setDataLocationMap(DataLocationMap<? extends DataLocListBase> dataLocMap) {
        this.dataLocMap = dataLocMap;
    }

    // interface methods

    public String getDirectory() {
        logTrace("getDirectory()");
        return "tordadex";
    }

    public String getVersion() {
        logTrace("getVersion()");
        return config.getVersion();
    }

    public String getLogfile() {
        logTrace("getLogFile()");
        return null;
    }

    // - factor out for reuse
    public boolean createProject(Project proj) {
        logTrace("createProject(" + proj + ")");

        try {
            // ProjUtils returns the icon directory through this one-element array.
            Path[] pathAry = new Path[1];
            ProjUtils.createProjDir(proj, pathAry);
            iconDir = pathAry[0];

            // get simulation object icons
            try {
            	// Icons are written into the project's icon directory so graphic elements can use
            	// them.
            	rwInterface.getSimObjIconFiles(iconDir);
            } catch (Exception e) {
            	throw new Exception("Error getting simulation object icons: " + e.getMessage());
            }
        } catch (Exception e) {
            String msg = "Cannot create the project " + proj.getName() + ": " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }

        return true;
    }

    public boolean openProject(Project proj) {
        logTrace("openProject(" + proj + ")");

        // Cleared first so a failed open leaves no current project.
        curProject = null;

        if (!createProject(proj)) {
        	return false;
        }

        // load location data from project dir
        try {
            Path dataLocFile = ProjUtils.getProjFile(proj, "DataLocations.xml");
            // dataLocMap must be set by setDataLocationMap before a project is opened.
            dataLocMap.load(dataLocFile);
        } catch (Exception e) {
            String msg = "Cannot open the project: Cannot load the data locations file: "
                    + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }

        curProject = proj;
        return true;
    }

    public boolean saveProject() {
        logTrace("saveProject()");
        return true;
    }

    public String getProjectName() {
        logTrace("getProjectName()");
        return curProject != null ? curProject.getName() : new String();
    }

    public boolean close(boolean appExiting) {
        logTrace("close(" + appExiting + ")");

        // TordaDex is only shut down when the application exits; closing a project leaves it
        // running.
        if (appExiting) {
            try {
                rwInterface.clearWorkspace();
                rwInterface.stop();
            } catch (Exception e) {
                String msg = "Cannot shut down TordaDex: " + e.getMessage();
                logError(msg);
                hecError(msg);
                return false;
            }
        }
        return true;
    }

    public boolean displayApplication() {
        logTrace("displayApplication()");

        try {
            rwInterface.showWorkspace();
            modelAltExposed = true;
        } catch (Exception e) {
            String msg = "Cannot display TordaDex: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }
        return true;
    }

    // interface methods

    @Override
    public void stateChanged(String state) {
        // Progress goes to compute listeners while a compute has them, otherwise state changes are
        // shown as HEC messages.
        if (_computeListeners != null) {
        	// notify compute listeners
            for (ComputeProgressListener computeListener : _computeListeners) {
                computeListener.addMessage("State: " + state);
            }
        } else {
            hecInfo("State: " + state);
        }
    }

    @Override
    public void advanceBlock(String date, double pctDone) {
        if (_computeListeners != null) {
        	// notify compute listeners
            for (ComputeProgressListener computeListener : _computeListeners) {
                // The percentage is truncated to a whole number.
                computeListener.setModelPosition((int)pctDone);
            }
        }
    }

    @Override
	public void diagMessage(String level, String message) {
		// "warning" maps to warnings, "error" and "interr" to errors, and any other level to plain
		// messages.
		boolean levelWarn = level.equals("warning");
		boolean levelErr =
			level.equals("error") || level.equals("interr");

        if (_computeListeners != null) {
        	// notify compute listeners
            for (ComputeProgressListener computeListener : _computeListeners) {
                if (levelWarn) {
                    computeListener.addWarningMessage(message);
                } else if (levelErr) {
                    computeListener.addErrorMessage(message);
                } else {
                    computeListener.addMessage(message);
                }
            }
        } else {
            if (levelWarn) {
        		hecWarning(message);
        	} else if (levelErr) {
        		hecError(message);
        	} else {
        		hecInfo(message);
        	}
        }
	}

    public boolean canImport() {
        logTrace("canImport()");
        return true;
    }

    // interface methods

    // - displays modelAltDlg
    public void importData() {
        logTrace("importData()");

        // The dialog is shown without blocking; the import happens in the close handler, only when
        // OK was clicked.
        modAltDlg = new ModelAltDlg(rwInterface);
        modAltDlg.setInputDmi(config.dfltInputDMI);
        modAltDlg.setOutputDmi(config.dfltOutputDMI);
        modAltDlg.setTimestep("1 HOUR");
        modAltDlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent ev) {
                // import if ok clicked
                if (modAltDlg.getOkClicked()) {
                    // Cleared so a later close does not import twice.
                    modAltDlg.clearOkClicked();
                    try {
                        importModelAlt(modAltDlg);
                    } catch (Exception e) {
                        String msg = "Cannot import the model alternative: " + e.getMessage();
                        logError(msg);
                        hecError(msg);
                    }
                }
                modAltDlg = null;
            }
        });
        modAltDlg.setVisible(true);
    }

    public boolean displayApplication(ModelAlternative modelAlt) {
        logTrace("displayApplication(" + modelAlt + ")");

        // display only if no model alternative
        if (modelAlt == null) {
            return displayApplication();
        }

        // load the alternative first, as loading hides the workspace of another one
        try {
            loadModelAlt(modelAlt);
        } catch (Exception e) {
            logError(e.getMessage());
            hecError(e.getMessage());
            return false;
        }
        return displayApplication();
    }

    // interface methods

    // - synchronized
    // - returns array of model alternatives which exist in the project
    public List<ModelAlternative> getModelAlternatives(Condition cond) {
        logTrace("getModelAlternatives(" + cond + ")");

        return s_getModelAlternatives(this, cond);
    }

    /**
     * The static synchronized wrappers lock on the class, so the list queries of every plugin
     * instance run one at a time; each of them may reload the TordaDex workspace, which is shared
     * state.
     */
    private synchronized static List<ModelAlternative> s_getModelAlternatives(
            PluginBase plugin, Condition cond) {
        return plugin.p_getModelAlternatives(cond);
    }

    // - enumerate the model alternatives which exist in the project
    private List<ModelAlternative> p_getModelAlternatives(Condition cond) {
        List<ModelAlternative> modAltList = new ArrayList<ModelAlternative>();

        // Any failure yields an empty list rather than a partial one, after the error is logged
        // and reported.
        try {
            // A null project directory means no project is open, and the result is an empty list.
            Path projDir = ProjUtils.getProjDir(null);
            if (projDir == null) {
                return new ArrayList<ModelAlternative>();
            }
            for (File entry : projDir.toFile().listFiles()) {
                // get the alternative manifest
                if (!entry.isDirectory()) {
                    continue;
                }
                Path manFile = Paths.get(entry.toString(), "Manifest.xml");
                if (!manFile.toFile().exists()) {
                    continue;
                }
                Manifest maltMan = new Manifest();
                maltMan.readDocument(manFile);

                // create the alternative from the manifest information
                ModelAlternative modAlt = new ModelAlternative();
                modAlt.setName(maltMan.name());
                modAlt.setDescription(maltMan.description());
                modAlt.setProgram(getName());
                // The filename is the alternative's absolute directory.
                modAlt.setFilename(entry.getAbsolutePath());

                // add the alternative to the list
                modAltList.add(modAlt);
            }
        } catch (Exception e) {
            String msg = "Cannot get the model alternatives: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return new ArrayList<ModelAlternative>();
        }
        return modAltList;
    }

    // - copies the model alternative files and its manifest into the project directory
    private void importModelAlt(ModelAltDlg maltDlg) throws Exception {

        Manifest maltMan = new Manifest();
        List<Path> fileList = new ArrayList<Path>();

        // name, description
        maltMan.setName(maltDlg.getName());
        maltMan.setDescription(maltDlg.getDescription());

        // model file
        File modelFile = maltDlg.getModelFile();
        maltMan.setModelFile(modelFile.getName());
        fileList.add(modelFile.toPath());

        // SCT files
        List<File> sctFileList = maltDlg.getSctFileList();
        for (File sctFile : sctFileList) {
            maltMan.addSctFile(sctFile.getName());
            fileList.add(sctFile.toPath());
        }

        // DMI, time step
        maltMan.setInputDmi(maltDlg.getInputDmi());
        maltMan.setOutputDmi(maltDlg.getOutputDmi());
        maltMan.setTimestep(maltDlg.getTimestep());

        // plot pages, charts, output canvases, scripts
        maltMan.setPlotPageList(maltDlg.getPlotPageList());
        maltMan.setChartList(maltDlg.getChartList());
        maltMan.setOutputCanvasList(maltDlg.getOutputCanvasList());
        maltMan.setScriptList(maltDlg.getScriptList());

        // determine the destination directory
        Path destDir = null;
        Path projDir = null;
        try {
            projDir = ProjUtils.getProjDir(null);
            // The alternative is stored under a project subdirectory named after the manifest
            // name, which is also the name getModelAltDir later joins to find it.
            destDir = Paths.get(projDir.toString(), maltMan.name());
        } catch (Exception e) {
            throw new Exception("Cannot determine the destination directory: " + e.getMessage());
        }

        // copy files into the destination directory
        try {
            // The model file and SCT files are copied flat into destDir, so the manifest records
            // only their file names and loading resolves them against that directory.
            Utils.copyFiles(fileList, destDir, true);
        } catch (Exception e) {
            throw new Exception("Error copying the files: " + e.getMessage());
        }

        // save alternative manifest into destination directory
        try {
            // The manifest is written last, after the copy; p_getModelAlternatives ignores a
            // directory until its Manifest.xml exists.
            Path manFile = Paths.get(destDir.toString(), "Manifest.xml");
            maltMan.writeDocument(manFile);
        } catch (Exception e) {
            throw new Exception("Error writing the manifest: " + e.getMessage());
        }
    }

    // load manifest
    private void loadModelAlt(ModelAlternative modAlt) throws Exception {
        Path maltDir = null;
        Manifest maltMan = null;

        // determine the alternative directory
        try {
            maltDir = getModelAltDir(modAlt);

            // read the alternative manifest
            Path manFile = Paths.get(maltDir.toString(), "Manifest.xml");
            maltMan = new Manifest();
            maltMan.readDocument(manFile);
        } catch (Exception e) {
            throw new Exception("Cannot load the model alternative: Error reading the manifest: "
                    + e.getMessage());
        }

        // load the alternative manifest info
        loadModelAlt(maltDir, maltMan);
    }

    // load model alternative
    // - return if this model alternative identified by maltDir is already loaded
    //   as a workspace
    // - no need to re-load
    private void loadModelAlt(Path maltDir, Manifest maltMan) throws Exception {
        // return if same model alt already loaded
        if (curModAltDir != null && Files.isSameFile(maltDir, curModAltDir)) {
            return;
        }

        try {
            // close the current workspace
            closeModelAlt();

            // load the model file
            try {
                rwInterface.loadModelFile(Paths.get(maltDir.toString(), maltMan.modelFile()));
            } catch (Exception e) {
                throw new Exception("Error loading the model file: " + e.getMessage());
            }

            // cache the current model alternative
            curModAltDir = maltDir;
            curModAltMan = maltMan;

            // save the dmi args used to invoke the input and output dmi
            config.inputDMI = curModAltMan.inputDmi();
            config.outputDMI = curModAltMan.outputDmi();
            config.timestep = curModAltMan.timestep();
        } catch (Exception e) {
            throw new Exception("Cannot load the model alternative: " + e.getMessage());
        }
    }

    // close current workspace
    protected void closeModelAlt() throws Exception {
        // close the current workspace
        try {
            rwInterface.clearWorkspace();
            rwInterface.hideWorkspace();
            rwInterface.clearOutputDevices();
        } catch (Exception e) {
            throw new Exception("Cannot close the model alternative: " + e.getMessage());
        }

        // invalidate the current model alternative info
        curModAltDir = null;
        curModAltMan = null;
        modAltComputed = false;
        modelAltExposed = false;

        // invalidate the dmi information
        config.inputDMI = null;
        config.outputDMI = null;
        config.timestep = null;
    }

    // get the model alternative directory
    // - if the run dir is preferred and known, use run dir + alt name, else
    //   use project dir + alt name
    private Path getModelAltDir(ModelAlternative modAlt) {
        Path maltDir = null;

        // When the run directory is preferred and known, the alternative is taken from <run
        // dir>/tordadex/<alt name>, otherwise from <project dir>/<alt name>.
        try {
            Path runDir = null;	// last run dir
            if (preferModelAltRunDir()) {
                runDir = getModelAltRunDir(modAlt);
            }
            if (runDir != null) {
                // alternative in run dir
                maltDir = Paths.get(runDir.toString(), modAlt.getName());
            } else {
                // alternative in project dir
                Path projDir = ProjUtils.getProjDir(null);
                maltDir = Paths.get(projDir.toString(), modAlt.getName());
            }
        } catch (Exception e) {
            String msg = "Cannot determine the model alternative directory: " + e.getMessage();
            logError(msg);
            hecError(msg);
            // A null return makes the caller's Paths.get fail, which loadModelAlt reports as an
            // error reading the manifest.
            return null;
        }
        return maltDir;
    }

    // return true if model alternative run dir should be preferred
    protected abstract boolean preferModelAltRunDir();

    // determine the model alternative run dir
    private Path getModelAltRunDir(ModelAlternative modAlt) {
        Path runDir = null;

        ComputeOptions compOpt = modAlt.getComputeOptions();
        if (compOpt != null) {
            try {
                // getDirectory() adds the "tordadex" subdirectory; any failure leaves runDir null
                // so the project directory is used.
                runDir = Paths.get(compOpt.getRunDirectory(), getDirectory());
            } catch (Exception e) {
                // leave runDir null
            }
        }
        return runDir;
    }

    // interface methods

    // - synchronized
    // - returns array of graphic elements for the specified model alternative
    public List<GraphicElement> getGraphicElements(ModelAlternative modAlt) {
        logTrace("getGraphicElements(" + modAlt + ")");

        return s_getGraphicElements(this, modAlt);
    }

    private synchronized static List<GraphicElement> s_getGraphicElements(
            PluginBase plugin, ModelAlternative modelAlt) {
        return plugin.p_getGraphicElements(modelAlt);
    }

    // - returns array of graphic elements for the specified model alternative
    private List<GraphicElement> p_getGraphicElements(ModelAlternative modAlt) {
        GraphicElementList graphElemList = new GraphicElementList();

        // get simulation objects for the specified model alternative
        try {
            loadModelAlt(modAlt);

            // get tordadex model projection
            try {
                String projectionWKT = rwInterface.getProjectionWKT();
                // The coordinate system is kept for later use and must be set before graphic
                // elements are built from the simulation objects.
                coordRefSys = CRS.getDefault().parseWkt(projectionWKT);
            } catch (Exception e) {
                throw new Exception("Error getting the projection WKT: " + e.getMessage());
            }

            // get attribute info from tordadex
            try {
                List<SimObj> objList = rwInterface.getSimObj();
                graphElemList.updateFromGet(getName(), iconDir, coordRefSys, modAlt, objList);
            } catch (Exception e) {
                throw new Exception("Error getting the simulation objects: " + e.getMessage());
            }
        } catch (Exception e) {
            String msg = "Cannot get the graphics elements: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return new ArrayList<GraphicElement>();
        }

        // add output actions for the graphic element
        for (GraphicElement graphElem : graphElemList.list()) {
            String name = graphElem.getName();

            // fixup the graphic element
            fixupGraphElem(graphElem, modAlt);

            // plot dialog
            String cmd = openPlotRpt + ":" + name;
            String label = "Plot Dialog";
            OutputElement outElem = newOutputElement(label, getName(), cmd);
            graphElem.addOutputAction(outElem);

            // plot device
            try {
                List<OutputDevice> deviceList =
                        rwInterface.getOutputDevices(graphElem.getName());
                for (OutputDevice device : deviceList) {
                    cmd = genOutDevRpt + ":" + device.name;
                    label = "PLOT " + device.name;
                    outElem = newOutputElement(label, getName(), cmd);
                    graphElem.addOutputAction(outElem);
                }
            } catch (Exception e) {
                String msg = "Cannot get output devices for " + graphElem.getName() +
                        ": " + e.getMessage();
                logError(msg);
                hecError(msg);
                // A failure for any one element discards the whole list.
                return new ArrayList<GraphicElement>();
            }
        }
        return graphElemList.list();
    }

    protected abstract void fixupGraphElem(GraphicElement graphElem, ModelAlternative modAlt);

    // - displays simulation object dialog for specified Body
    public boolean displayEditor(GraphicElement graphElem) {
        logTrace("displayEditor(" + graphElem + ")");

        try {
            rwInterface.displayEditor(graphElem.getName());
            modelAltExposed = true;
        } catch (Exception e) {
            String msg = "Cannot display the editor for " + graphElem.getName() + ": " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }
        return true;
    }

    // interface methods

    // - synchronized
    // - returns array of edit actions for the specified model alternative
    public List<EditAction> getEditActions(ModelAlternative modAlt) {
        logTrace("getEditActions(" + modAlt + ")");

        return s_getEditActions(this, modAlt);
    }

    private synchronized static List<EditAction> s_getEditActions(
            PluginBase plugin, ModelAlternative modelAlt) {
        return plugin.p_getEditActions(modelAlt);
    }

    private List<EditAction> p_getEditActions(ModelAlternative modelAlt) {
        RplSets rplSets = null;

        try {
            loadModelAlt(modelAlt);

            // get RPL sets
            try {
                rplSets = rwInterface.getRplSets();
            } catch (Exception e) {
                throw new Exception("Error getting RPL sets: " + e.getMessage());
            }
        } catch (Exception e) {
            String msg = "Cannot get edit actions: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return new ArrayList<EditAction>();
        }

        List<EditAction> editActList = new ArrayList<EditAction>();

        // compute action
        String cmd = computeAct + ":notused";
        String label = "Compute";
        // The subclass may return null to leave out the compute action; "notused" only fills the
        // argument slot of the command.
        EditAction editAct = newComputeAction(label, getName(), cmd);
        if (editAct != null) {
            editActList.add(editAct);
        }

        // script actions
        for (String script : curModAltMan.scriptList()) {
            cmd = openScriptAct + ":" + script;
            label = "SCRIPT " + script;
            editAct = newEditAction(label, getName(), cmd);
            editAct.setNeedsModelAlt(true);
            editActList.add(editAct);
        }

        // rpl set actions
        if (rplSets.rbsSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.rbsSet));
        }
        if (rplSets.optSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.optSet));
        }
        for (String gfs : rplSets.gfsList) {
            editActList.add(openRplSetDlgAction(gfs));
        }
        for (String rbs : rplSets.rbsList) {
            editActList.add(openRplSetDlgAction(rbs));
        }
        for (String opt : rplSets.optList) {
            editActList.add(openRplSetDlgAction(opt));
        }
        if (rplSets.initSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.initSet));
        }
        if (rplSets.slotSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.slotSet));
        }
        if (rplSets.mrmSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.mrmSet));
        }
        if (rplSets.udamSet != null) {
            editActList.add(openRplSetDlgAction(rplSets.udamSet));
        }

        // sct actions
        for (String sctFile : curModAltMan.sctFileList()) {
            cmd = openSctAct + ":" + sctFile;
            label = "SCT " + Utils.removeFileSuffix(sctFile);
            editAct = newEditAction(label, getName(), cmd);
            editAct.setNeedsModelAlt(true);
            editActList.add(editAct);
        }

        return editActList;
    }

    private EditAction openRplSetDlgAction(String setName) {
        String cmd = openRplSetAct + ":" + setName;
        String label = setName;
        EditAction editAct = newEditAction(label, getName(), cmd);
        editAct.setNeedsModelAlt(true);
        return editAct;
    }

    protected abstract EditAction newEditAction(String label, String program, String cmd);

    protected abstract EditAction newComputeAction(String label, String program, String cmd);

    // - subclass gets the first chance to handle the edit action
    public void editAction(String editAct, ModelAlternative modAlt) {
        logTrace("editAction(" + editAct + ", " + modAlt + ")");

        try {
            // load the model alternative
            if (modAlt != null) {
                loadModelAlt(modAlt);
            }

            // The subclass sees the command first and after the alternative is loaded; returning
            // true skips the built-in prefixes.
            if (editAction(editAct)) {
                return;
            }

            // Commands have the form "<prefix>:<argument>", for example "openScriptAct:myScript";
            // an argument holding a colon is cut at the first one.
            String[] cmd = editAct.split(":");

            // An unknown prefix is ignored without a message.
            if (cmd[0].equals(computeAct)) {
                compute(modAlt);
            } else if (cmd[0].equals(openScriptAct)) {
                rwInterface.openScriptDashboard(cmd[1]);
                modelAltExposed = true;
            } else if (cmd[0].equals(openRplSetAct)) {
                rwInterface.openRplSetDlg(cmd[1]);
                modelAltExposed = true;
            } else if (cmd[0].equals(openSctAct)) {
                // SCT names in the manifest are bare file names, resolved against the loaded
                // alternative's directory.
                rwInterface.openSctFile(Paths.get(curModAltDir.toString(), cmd[1]));
                modelAltExposed = true;
            }
        } catch (Exception e) {
            String msg = "Cannot perform edit action " + editAct + ": " + e.getMessage();
            logError(msg);
            hecError(msg);
        }
    }

    // perform subclass specific edit action
    // - returns true if the action was handled
    protected abstract boolean editAction(String editAct);

    // interface methods

    // output action
    // - display actions - open sct file, output device

    // - synchronized
    // - returns array of output elements for the specified model alternative
    public List<OutputElement> getOutputReports(ModelAlternative modAlt) {
        logTrace("getOutputReports(" + modAlt + ")");

        return s_getOutputReports(this, modAlt);
    }

    private synchronized static List<OutputElement> s_getOutputReports(
            PluginBase plugin, ModelAlternative modAlt) {
        return plugin.p_getOutputReports(modAlt);
    }

    // get information about output elements
    // - returns array of output elements for the specified model alternative
    private List<OutputElement> p_getOutputReports(ModelAlternative modAlt) {
        // With a null alternative the last loaded one is used; if none was loaded curModAltMan is
        // null and the loops below throw.
        try {
            // model alternative may be null
            if (modAlt != null) {
                loadModelAlt(modAlt);
            }
        } catch (Exception e) {
            String msg = "Cannot get output reports: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return new ArrayList<OutputElement>();
        }

        List<OutputElement> outElemList = new ArrayList<OutputElement>();

        // diagnostic dialog
        String cmd = openDiagRpt + ":notused";
        String label = "Diagnostic Dialog";
        OutputElement outElem = newOutputElement(label, getName(), cmd);
        outElemList.add(outElem);

        // main plot dialog
        cmd = openPlotRpt + ":ModelAlt";
        label = "Plot Dialog";
        outElem = newOutputElement(label, getName(), cmd);
        outElemList.add(outElem);

        // plot devices
        List<String> plotList = curModAltMan.plotPageList();
        for (String plot : plotList) {
            cmd = genOutDevRpt + ":" + plot;
            label = "PLOT " + plot;
            outElem = newOutputElement(label, getName(), cmd);
            outElemList.add(outElem);
        }
        List<String> chartList = curModAltMan.chartList();
        for (String chart : chartList) {
            cmd = genOutDevRpt + ":" + chart;
            label = "CHART " + chart;
            outElem = newOutputElement(label, getName(), cmd);
            outElemList.add(outElem);
        }
        List<String> canvasList = curModAltMan.outputCanvasList();
        for (String canvas : canvasList) {
            cmd = genOutDevRpt + ":" + canvas;
            label = "OUTPUT CANVAS " + canvas;
            outElem = newOutputElement(label, getName(), cmd);
            outElemList.add(outElem);
        }

        // sct files
        for (String sctFile : curModAltMan.sctFileList()) {
            cmd = openSctAct + ":" + sctFile;
            label = "SCT " + Utils.removeFileSuffix(sctFile);
            outElem = newOutputElement(label, getName(), cmd);
            outElemList.add(outElem);
        }
        return outElemList;
    }

    protected abstract OutputElement newOutputElement(String label, String program, String cmd);

    // interface methods

    // - display output element for its model alternative
    public boolean displayOutput(OutputElement outElem, List<ModelAlternative> modAltList)
            throws OutputException {
        logTrace("displayOutput(" + outElem + ", List<ModelAlternative>)");

        String output = null;

        try {
            loadModelAlt(outElem.getModelAlternative());

            // The prefix picks the output; "output" names it for the error message and stays null
            // if loading fails first.
            String[] cmd = outElem.getCommand().split(":");
            if (cmd[0].equals(openSctAct)) {
                output = "SCT " + cmd[1];
                rwInterface.openSctFile(Paths.get(curModAltDir.toString(), cmd[1]));
            } else if (cmd[0].equals(openDiagRpt)) {
                output = "diagnostic window";
                rwInterface.openDiagDialog();
            } else if (cmd[0].equals(openPlotRpt)) {
                output = "plot " + cmd[1];
                rwInterface.openPlotDialog(cmd[1]);
            } else if (cmd[0].equals(genOutDevRpt)) {
                output = "output device " + cmd[1];
                rwInterface.generateOutputDevice(cmd[1]);
            }
            // Set for every command, even one with an unknown prefix.
            modelAltExposed = true;
        } catch (Exception e) {
            String msg = "Cannot open " + output + ": " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }
        return true;
    }

    // interface methods

    // - direction 0 is input, anything else is output
    // - returns array of data locations for the specified model alternative
    public List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction) {
        logTrace("getDataLocations(" + modAlt + ", " + direction + ")");

        DataLocListBase dataLocList = dataLocMap.newList();
        // Direction 0 picks the input DMI; any other value picks the output DMI.
        boolean inputLoc = direction == 0;
        String dmiName = null;

        try {
            loadModelAlt(modAlt);

            // get DMI data locations
            dmiName = inputLoc ? config.inputDMI : config.outputDMI;
            List<RwInterface.DataLocation> locList = rwInterface.getDataLocations(dmiName);

            // update the data location map with the data locations
            dataLocList.updateFromGet(modAlt, locList);
        } catch (Exception e) {
            String msg = "Cannot get data locations from DMI " + dmiName + ": " +
                    e.getMessage();
            logError(msg);
            hecError(msg);
            return new ArrayList<DataLocation>();
        }
        return dataLocList.list();
    }

    // interface methods

    // - sets/saves the data locations linked to a model alternative
    public boolean setDataLocations(ModelAlternative modAlt, List<DataLocation> dataLocList)
            throws ModelLinkingException {
        logTrace("setDataLocations(" + modAlt + ", ...)");

        // Links are always stored in the "ForecastRun" list regardless of the alternative;
        // configInputDmi reads the same list.
        DataLocListBase locList = dataLocMap.getList(curForecast);
        try {
            // update location data from modAlt
            locList.updateFromSet(modAlt, dataLocList);

			// change DataLocations.xml file
            Path locFile = ProjUtils.getProjFile(null, "DataLocations.xml");
            // The map is written to the project's DataLocations.xml, the file openProject loads.
            dataLocMap.save(modAlt, locFile);
        } catch (Exception e) {
            String msg = "Cannot set data locations: " + e.getMessage();
            logError(msg);
            hecError(msg);
            throw new ModelLinkingException(msg);
        }
        return true;
    }

    // interface methods

    // - returns false if the model alternative was computed and not exposed since
    protected boolean needToCompute() {
        // Skips the compute only when the last compute finished uncanceled and nothing has exposed
        // the TordaDex workspace since; showing the workspace, an editor, a script, an RPL set,
        // an SCT file or an output device sets modelAltExposed, so any of these forces a
        // recompute.
        if (modAltComputed && !modelAltExposed) {
            return false;
        }
        return true;
    }

    // - computes specified model alternative
    protected boolean compute(ModelAlternative modelAlt) {
        // The flags are reset first so a failure or early return leaves the alternative marked as
        // not computed, and only what exposes it from now on counts.
        modAltComputed = false;
        computeCanceled = false;
        modelAltExposed = false;

        try {
            loadModelAlt(modelAlt);

            // configure for compute
            setRunParam(modelAlt.getComputeOptions());

            // invoke input dmi
            if (!Utils.isEmpty(config.inputDMI)) {
                configInputDmi(modelAlt.getComputeOptions());
                rwInterface.invokeDmi(config.inputDMI);
            }

            // compute
            try {
                rwInterface.compute();
            } catch (Exception e) {
            	if (_computeListeners != null) {
            		for (ComputeProgressListener computeListener : _computeListeners) {
            			computeListener.addErrorMessage(e.getMessage());
            		}
            	}
                // Listeners get the raw error here; the rethrow reaches the outer handler, which
                // logs it and returns false.
                throw e;	// rethrow so logged and reported
            }

            // invoke output dmi
            if (!computeCanceled && !Utils.isEmpty(config.outputDMI)) {
                configOutputDmi(modelAlt.getComputeOptions());
                rwInterface.invokeDmi(config.outputDMI);
            }
        } catch (Exception e) {
            String msg = "Compute failed: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }

        // A canceled compute is never recorded as computed, so the next needToCompute() returns
        // true and the run is repeated.
        modAltComputed = !computeCanceled;
        return modAltComputed;
    }

    // cancel compute
    protected boolean cancelCompute() {
        try {
            rwInterface.cancelCompute();
        } catch (Exception e) {
            String msg = "Cancel compute failed: " + e.getMessage();
            logError(msg);
            hecError(msg);
            return false;
        }

        computeCanceled = true;
        return true;
    }

    // set run parameters
    private void setRunParam(ComputeOptions compOpt) throws Exception {
        try {
            // The TordaDex run spans the compute window's start and end at the time step from the
            // manifest.
            RunTimeWindow window = compOpt.getRunTimeWindow();
            String startDt = formatDateTime(window.getStartTime());
            String endDt = formatDateTime(window.getEndTime());
            rwInterface.setRunParam(startDt, endDt, config.timestep);
        } catch (Exception e) {
            throw new Exception("Error setting the run parameters: " + e.getMessage());
        }
    }

    // configure input dmi
    private void configInputDmi(ComputeOptions compOpt) throws Exception {
        try {
            DataLocListBase dataLocList = dataLocMap.getList(curForecast);

            // get all linked-to paths
            Map<String, Pair<String, Integer>> dssPathMap =
                    dataLocList.getLinkedToDssPathMap();

            // adjust the data input paths
            Map<String, String> pathMap = new HashMap<String, String>();
            String dssFile = compOpt.getDssFilename();
            String dssFPart = compOpt.getFpart();
            // Each linked DSS path is rewritten by the subclass using the compute F part and the
            // stored index, then keyed by the same name for the DMI.
            for (Map.Entry<String, Pair<String, Integer>> entry : dssPathMap.entrySet()) {
                DSSPathname dssPath = new DSSPathname(entry.getValue().first);
                int prevIdx = entry.getValue().second;
                adjustInputDssPath(dssPath, dssFPart, prevIdx);
                pathMap.put(entry.getKey(), dssPath.toString());
            }

            // configure the DMI
            rwInterface.configInputDmi(config.inputDMI, dssFile, pathMap);
        } catch (Exception e) {
            throw new Exception("Error configuring the input DMI: " + e.getMessage());
        }
    }

    // - subclasses adjust the input DSS path using the compute F part
    protected abstract void adjustInputDssPath(
            DSSPathname dssPath, String dssFPart, int prevIdx) throws Exception;

    // configure output dmi
    private void configOutputDmi(ComputeOptions compOpt) throws Exception {
        try {
            String dssFile = compOpt.getDssFilename();
            String fPart = compOpt.getFpart();
            rwInterface.configOutputDmi(config.outputDMI, dssFile, fPart);
        } catch (Exception e) {
            throw new Exception("Error configuring output DMI: " + e.getMessage());
        }
    }

    // format date time for RW
    private static String DateTimeFormat = "%02d-%02d-%d %02d:%02d";
    private String formatDateTime(HecTime dt) {
        return String.format(DateTimeFormat,
                dt.month(), dt.day(), dt.year(), dt.hour(), dt.minute());
    }

    protected void logInfo(String msg) {
        org.tordadex.hec.genutils.Log.info(msg);
    }

    protected void logError(String msg) {
        org.tordadex.hec.genutils.Log.error(msg);
    }

    private StringBuilder msgBuilder;

    private void logTrace(String msg) {
        logTrace("PluginBase", msg);
    }

    protected void logTrace(String className, String msg) {
        // Cleared before each use since the builder is shared.
        msgBuilder.setLength(0);
        msgBuilder.append(className).append(".").append(msg);
        org.tordadex.hec.genutils.Log.trace(msgBuilder.toString());
    }

    protected void sysInfo(String msg) {
        msgBuilder.setLength(0);
        msgBuilder.append(sysMsgPfx).append(msg).append("\n");
        System.out.print(msgBuilder.toString());
    }

    // HEC messages - no-op by default
    protected void hecInfo(String msg) {
    }

    protected void hecWarning(String msg) {
    }

    protected void hecError(String msg) {
    }
}
