package org.tordadex.hec.pluginbase;

import com.rma.client.Browser;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.watershed.model.Condition;

import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.lang.OutputException;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.plugin.RtsPlugin;
import hec2.rts.plugin.RtsPluginManager;
import hec2.rts.plugin.action.ComputeModelAction;
import hec2.rts.plugin.action.EditActionImpl;
import hec2.rts.plugin.action.OutputElementImpl;
import hec2.rts.plugin.reachJunctionMapper.JunctionLocationEditor;
import hec2.rts.plugin.reachJunctionMapper.ReachToStreamEditor;
import hec2.rts.ui.RtsTabType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.tordadex.hec.genutils.Config;
import org.tordadex.hec.genutils.Manifest;
import org.tordadex.hec.genutils.PluginException;
import org.tordadex.hec.genutils.Utils;
import org.tordadex.hec.hecutils.ProjUtils;

/**
 * Base class for the CAVI RTS plugin.
 */
public abstract class CaviRtsPluginBase extends PluginBase implements RtsPlugin
{
	private static final long serialVersionUID = -4379003955890054447L;
	
	// Static private strings for Junction and Reach mapping names
	private static final String junctionMapperAct = "junctionMapperAct";
	private static final String reachMapperAct = "reachMapperAct";	

    /**
     * Constructor.
     */

	public CaviRtsPluginBase (Config cfg)
		throws PluginException
	{
	    super (cfg) ;
	}

	/**
	 * Indicates whether plugin wants to display an Import menu item in the Watershed browser
	 * menu.
	 * 
	 * @return <code>boolean</code> Import menu item descision.
	 */
	
	public boolean canImport ()
	{
	    logTrace ("canImport()") ;
		return super.canImport () ;
	}

	/**
	 * This function is called when the Import menu item is selected (in the Watershed browser).
	 * This gives the plugin a chance to interact with HEC-RTS. Of particular interest is the
	 * setDataLocations method and the ability to show dialogs.
	 */
	
    public void importData ()
    {
        logTrace ("importData()") ;
        super.importData () ;
    }
    
    /**
     * Displays the application for the model, if HEC-RTS requests it.
     * 
     * @param modAlt ModelAlternative to display.
     * 
     * @return <code>boolean</code> Display descision.
     */

    public boolean displayApplication (ModelAlternative modAlt)
    {
        logTrace ("displayApplication(" + modAlt + ")") ;
        return super.displayApplication (modAlt) ;
    }
    
    /**
     * HEC-RTS calls this to obtain a list of ModelAlternative instances for the plugin.
     * 
     * @param cond <code>Condition</code> calling the function
     * 
     * @return The ModelAlternatives the plugin wants HEC-RTS to display.
     */

    public List<ModelAlternative> getModelAlternatives (Condition cond)
    {
        logTrace ("getModelAlternatives(" + cond + ")") ;
        return super.getModelAlternatives (cond) ;
    }
    
    /**
     * Allow plugin the oportunity to edit ModeAlternatives (Probably not applicable)
     * 
     * @param modAlt The ModeAlternative to edit.
     * 
     */
    
    public void editAlternative(ModelAlternative modAlt)
    {
        logTrace ("editAlternative(" + modAlt + ")") ;
    }

    /**
	 * Called when a Forecast is being closed; gives plugin a chance to clean up and `lets
	 * go'.
	 *
	 * @param foreFolder Name of forecast being closed.
	 *
	 * @return <code>boolean</code> Does plugin allow closing of forecast.
	 */

	public boolean closeForecast (String foreFolder)
	{
	    logTrace ("closeForecast(" + foreFolder + ")") ;
        try
        {
            closeModelAlt () ;
            return true ;

        }
        catch (Exception e)
        {
            String msg = "Cannot close the forecast: " + e.getMessage () ;
            logError (msg) ;
            hecError (msg) ;
            return false ;
		}
	}

	/**
	 * Copies the files listed in the model alternative's manifest between the project
	 * directory and the model alternative's run directory. When copying to the forecast,
	 * the manifest file is copied too and the model alternative is then loaded from the
	 * destination directory.
	 *
	 * @param modAlt  Model alt whose files are copied.
	 * @param destDirectory Destination directory given by HEC-RTS.
	 * @param toForecast Indicates whether the files are copied to the forecast.
	 *
	 * @return <code>boolean</code> Value indicating success.
	 */

	public boolean copyModelFiles (ModelAlternative modAlt, String destDirectory, boolean toForecast)
	{
	    logTrace ("copyModelFiles(" + modAlt + ", " + destDirectory + ", " + toForecast + ")") ;
        try
        {
            // Source and destination swap on toForecast: project to run directory when true, run
            // directory back to project when false, each under a folder named after the model
            // alternative.
            Path projDir = ProjUtils.getProjDir (null) ;
            Path runDir = getModelAltRunDir (modAlt) ;

            Path srcDir, destDir ;

            if (toForecast)
            {
                srcDir = Paths.get (projDir.toString (), modAlt.getName ()) ;
                destDir = Paths.get (runDir.toString (), modAlt.getName ()) ;
            }
            else
            {
                srcDir = Paths.get (runDir.toString (), modAlt.getName ()) ;
                destDir = Paths.get (projDir.toString (), modAlt.getName ()) ;
            }

            Manifest manifest = new Manifest () ;
            List<Path> fileList = new ArrayList<> () ;

            // The manifest is always read from the source side, so the copy back from the forecast
            // depends on a Manifest.xml being present in the run directory.
            Path manFile = Paths.get (srcDir.toString (), "Manifest.xml") ;
            try
            {
                manifest.readDocument (manFile) ;
            }
            catch (Exception e)
            {
                // Inner failures are rethrown with a stage prefix so the outer handler's message
                // names the step that failed, for example "Cannot copy the model files: Error
                // reading the manifest: ...".
                throw new Exception ("Error reading the manifest: " + e.getMessage ()) ;
            }

            //
            // If copying to the forecast includes the manifest file.
            //

            if (toForecast)
            {
                // The manifest itself is copied only toward the forecast, so loadModelAlt can
                // later find it in destDir; copying back leaves the project's manifest as it was.
                fileList.add (manFile) ;
            }

            for (String file : manifest.fileList ())
            {
                // Manifest entries are resolved against srcDir, so they are expected to be
                // relative names; an empty manifest copies nothing, or only the manifest file when
                // going to the forecast.
                fileList.add (Paths.get (srcDir.toString (), file)) ;
            }

            //
            // Copy the files.
            //

            try
            {
                // toForecast is passed through so the copy routine can treat the two directions
                // differently; its meaning is defined by Utils.copyFiles.
                Utils.copyFiles (fileList, destDir, toForecast) ;
            }
            catch (Exception e)
            {
                throw new Exception ("Error copying the files: " + e.getMessage ()) ;
            }

            if (toForecast)
            {
                try
                {
                    // Loading happens only after every file has been copied, because it reads from
                    // destDir.
                    loadModelAlt (destDir, manifest) ;
                    return true ;
                }
                catch (Exception e)
                {
                    // The load error is reported here and again by the outer handler after the
                    // rethrow, so it appears twice, once with and once without the "Cannot copy"
                    // prefix.
                    logError (e.getMessage ()) ;
                    hecError (e.getMessage ()) ;
                    throw e ;
                }
            }

            else
                return true ;

        }
        catch (Exception e)
        {
            String msg = "Cannot copy the model files: " + e.getMessage () ;
            logError (msg) ;
            hecError (msg) ;
            return false ;
        }
	}
	
	/**
	 * Gets a List GraphicElement objects for the input ModelAlternative.
	 * 
	 * @param modAlt <code>ModelAlternative</code> to get objects for.
	 * 
	 * @return Collection of GraphicElement objects for input ModelAlternative.
	 */

	public List<GraphicElement> getGraphicElements (ModelAlternative modAlt)
	{
	    logTrace ("getGraphicElements(" + modAlt + ")") ;
		return super.getGraphicElements (modAlt) ;
	}

	/**
	 * This returns a bool indicating if the plugin wants to display this object in a tree,
	 * like the watershed browser tree, etc.
	 *
	 * @param graphElem The GraphicElement to edit.
	 *  
	 */
    
    public boolean displayEditor(GraphicElement graphElem)
    {
        logTrace ("displayEditor(" + graphElem + ")") ;
        return super.displayEditor (graphElem) ;
    }
    
    /**
     * This returns a list of callbacks that will show up in menu items in the Watershed
     * Browser (Map menu).
	 * 
	 * @return <code>List</code> of EditAction objects.
     */

    public List<EditAction> getGlobalEditActions (RtsTabType tabType)
    {	
    	logTrace ("getGlobalEditActions(" + tabType + ")") ;
    
    	List<EditAction> editActList = new ArrayList<> () ;

    	// Mapper menu items are offered only on the watershed tab; every other tab gets an empty
    	// list, never null.
    	if (tabType == RtsTabType.WATERSHED)
    	{
    		EditAction editAct = newEditAction ("Junction Location Mapper", getName (), junctionMapperAct) ;
    		// The mappers work across the whole watershed, so the actions are marked as not
    		// needing a selected model alternative.
    		editAct.setNeedsModelAlt (false) ;
    		editActList.add (editAct) ;
    		
    		editAct = newEditAction ("Reach to Stream Mapper", getName (), reachMapperAct) ;
    		editAct.setNeedsModelAlt (false) ;
    		editActList.add (editAct) ;
    	}
    	
    	return editActList ;
		
    }

	/**
	 * This makes a list of edit actions for a particular modelAlt. These will
	 * correspond to edit model menu options.
	 * 
	 * @param modAlt <code>ModeAlternative</code> to get actions for.
	 * 
	 * @return <code>List</code> of EditActions.
	 * 
	 * @see hec2.plugin.action.EditAction
	 */

	public List<EditAction> getEditActions (ModelAlternative modAlt)
	{
	    logTrace ("getEditActions(" + modAlt + ")") ;
		return super.getEditActions (modAlt) ;
	}

	/**
	 * Executes the input edit action.
	 * 
	 * @param editAct The name of the edit action.
	 * @param modAlt The ModelAlternative the edit action is for.
	 * 
	 */
	
	public void editAction (String editAct, ModelAlternative modAlt)
	{
	    logTrace ("editAction(" + editAct + ", " + modAlt + ")") ;
		super.editAction (editAct, modAlt) ;
	}

	/**
	 * List of reports for plugin and model alternative.
	 * 
	 * @param modAlt ModelAlternative to get reports for.
	 * 
	 * @return <code>List</code> of OutputElement objects.
	 * 
	 * @see hec2.plugin.action.OutputElement
	 */

	public List<OutputElement> getOutputReports (ModelAlternative modAlt)
	{
	    logTrace ("getOutputReports(" + modAlt + ")") ;
		return super.getOutputReports (modAlt) ;
	}

	/**
	 * Displays report for one (or more) model alternatives.
	 * 
	 * @param outElem The OutputElement to run.
	 * @param modAltList The ModelAlternatives to display.
	 * 
	 * @return <code>boolean</code> Value indicating success.
	 * 
	 * @throws OutputException Exception when report cannot be generated.  
	 */

	public boolean displayOutput (OutputElement outElem, List<ModelAlternative> modAltList)
		throws OutputException
	{
	    logTrace ("displayOutput(" + outElem + ", ...)") ;
		return super.displayOutput (outElem, modAltList) ;
	}

	/**
	 * Returns DataLocation objects for an input ModelAlternative.	
	 * 
	 * @param modAlt The ModelAlternative to get DataLocations for. 
	 * @param direction Flag indicating input or output DataLocations.
	 * 
	 * @return <code>List</code> of DataLocation objects for the input ModelAlternative.
	 */

	public List<DataLocation> getDataLocations (ModelAlternative modAlt, int direction)
	{
	    logTrace ("getDataLocations(" + modAlt  + ", " + direction + ")") ;
		return super.getDataLocations (modAlt, direction) ;
	}
	
	/**
	 * Sets DataLocation objects for an input ModelAlternative.
	 *
	 * @param modAlt ModelAlternative to set DataLocations for.
	 * @param dataLocList New DataLocation objects for ModelAlternative.
	 * 
	 * @return <code>boolean</code> Indicates success.
	 * 
	 * @throws ModelLinkingException Exception if locations cannot be set for some reason.
	 */

	public boolean setDataLocations (ModelAlternative modAlt, List<DataLocation> dataLocList)
		throws ModelLinkingException
	{
	    logTrace ("setDataLocations(" + modAlt + ", ...)") ;
		return super.setDataLocations (modAlt, dataLocList) ;
	}

	/**
	 * Determines whether computation must be done.
	 *
	 * @param modAlt Model Alternative to check.
	 * @param lastCompTime Last computation time.
	 *
	 * @return <code>boolean</code> Flag indicating whether computation need be done.
	 */

	public boolean needToCompute (ModelAlternative modAlt, HecTime lastCompTime)
	{
	    logTrace ("needToCompute(" + modAlt + ", " + lastCompTime + ")") ;
		// The model alternative and last compute time are only logged; the decision comes from the
		// no-argument base method.
		return super.needToCompute () ;
	}

	/**
	 * Runs the computation for a model alternative.
	 *
	 * @param modAlt The ModelAlternative to compute.
	 * 
	 * @return <code>boolean</code> value indicating success.
	 */
	
	public boolean compute (ModelAlternative modAlt)
	{
	    logTrace ("compute(" + modAlt + ")") ;
		return super.compute (modAlt) ;
	}
	
	/**
	 * Allows plugin to implement a model cancellation.
	 * 
	 * @return <code>boolean</code> value indicating success.
	 */

	public boolean cancelCompute ()
	{
	    logTrace ("cancelCompute()") ;
		return super.cancelCompute () ;
	}

    // No description available from the RTS documentation.
    // Probably should just do nothing here.

	public void addMap (String map)
	{
        logTrace ("addMap(" + map + ")") ;
	}

    // No description available from the RTS documentation.
    // Probably should just do nothing here.

	public void removeMap (String map)
	{
        logTrace ("removeMap(" + map + ")") ;
	}

	/**
	 * Registeration function.
	 */

	protected void registerWithPluginMgr ()
	{
	    logTrace ("registerWithPluginMgr()") ;
		RtsPluginManager.register (this) ;
	}
	
	/**
	 * Indicates that the model alternative run directory is preferred.
	 * 
	 * @return Always true.
	 */

	protected boolean preferModelAltRunDir ()
	{
	    // Returning true tells the base class to use the model alternative run directory, the same
	    // directory that copyModelFiles copies to and from.
	    return true ;
	}

	/**
	 * Creates a new EditAction object.
	 * 
	 * @param label Label of action.
	 * @param progName Name of the plugin.
	 * @param cmd Command of action.
	 *  
	 * @return New EditAction object.
	 */

	protected EditAction newEditAction (String label, String progName, String cmd)
	{
	    return new EditActionImpl (label, progName, cmd) ;
	}

	/**
	 * Creates a new ComputeAction object.
	 * 
	 * @param label Label of action.
	 * @param progName Name of the plugin.
	 * @param cmd Command of action.
	 *  
	 * @return New ComputeAction object.
	 */

	protected EditAction newComputeAction (String label, String progName, String cmd)
	{
	    return new ComputeModelAction (label, progName, cmd) ;
	}

	/**
	 * Performs the action described in the input String.
	 * 
	 * @param editAct String describing the action.
	 * 
	 * @return <code>boolean</code> Indication of success.
	 */
    
	protected boolean editAction (String editAct)
	{
		// Action names are matched against the command strings given in getGlobalEditActions, so
		// those constants must stay in step. An unknown name returns false, and a null name would
		// throw.
		if (editAct.equals (junctionMapperAct))
		{
			// The editors are opened non-modal and keyed by getName(), so they share mappings with
			// the plugin's mappers while the browser stays usable.
			JunctionLocationEditor editor = new JunctionLocationEditor (Browser.getBrowserFrame (), false, getName ()) ;
			editor.setVisible (true) ;
			return true ;
		}

		else if (editAct.equals (reachMapperAct))
		{
			ReachToStreamEditor editor = new ReachToStreamEditor (Browser.getBrowserFrame (), false, getName ()) ;
			editor.setVisible (true) ;
			return true ;
		}

	    return false ;
	}

	/**
	 * Creates a new OutputElement object.
	 * 
	 * @param label Label of action.
	 * @param progName Name of the plugin.
	 * @param cmd Command of action.
	 *  
	 * @return New OutputElement object.
	 */

	protected OutputElement newOutputElement (String label, String progName, String cmd)
	{
	    return new OutputElementImpl (label, progName, cmd) ;
	}

	/**
	 * Adjusts the input-Dss PathName: its F part becomes the first prevModelIdx * 2
	 * characters of the compute options' F part, or all of it when prevModelIdx is 0.
	 */

	protected void adjustInputDssPath (ComputeOptions compOpt, DSSPathname dssPath, int prevModelIdx)
        throws Exception
    {           
        String optFPart = compOpt.getFpart () ;
        // Each earlier model takes two characters of the F part. For example, with F part "A1B2C3"
        // and prevModelIdx 2, len is 4 and the new F part is "A1B2". An index of 0 keeps the whole
        // string, and a len longer than the F part throws StringIndexOutOfBoundsException.
        int len = prevModelIdx * 2 ;
        String newFPart = (len == 0) 
                          ? optFPart 
                          : optFPart.substring (0, len) ;

        dssPath.setFPart (newFPart);
    }

	/**
	 * Displays a log trace message for this plugin.
	 */

	private void logTrace (String msg)
	{
		logTrace ("CaviRtsPluginBase", msg) ;
	}
}
