/*
 * Implements a HEC-WAT displayable plugin on top of PluginBase. main builds a Config (version 1.2,
 * a log file name and default input and output DMI names) and constructs the plugin. The
 * constructor hands that Config to PluginBase and installs an RwWatDataLocMap for saving and
 * loading data locations. Most WAT callbacks write a trace line and then delegate to the
 * PluginBase version, while the PluginBase hooks here supply WAT-specific objects or fixed
 * answers. adjustInputDssPath rewrites a linked DSS path's F part by combining the compute
 * options' F part with the last section of the path's own F part.
 */
package org.tordadex.hec.watplugin;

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
import hec2.wat.model.OutputElementImpl;
import hec2.wat.plugin.DisplayableWatPlugin;
import hec2.wat.plugin.WatPluginManager;
import hec2.wat.ui.EditActionImpl;

import java.util.ArrayList;
import java.util.List;

import org.tordadex.hec.genutils.Config;
import org.tordadex.hec.genutils.PluginException;
import org.tordadex.hec.pluginbase.PluginBase;

public class RwWatPlugin extends PluginBase implements DisplayableWatPlugin
   {

   
   private static final long serialVersionUID = -1230914200719931159L;


//--------------------------------------------------------------------
// Construction
//--------------------------------------------------------------------

   private static Config config()
      {
      // These settings are fixed for this plugin, but only main uses them; other callers of the
      // public constructor supply their own Config.
      Config cfg = new Config() ;
      cfg.majorVersion      = 1 ;
      cfg.minorVersion      = 2 ;
      cfg.logFile           = "RwWatPlugin.log" ;
      cfg.dfltInputDMI      = "HecWatInput" ;
      cfg.dfltOutputDMI     = "HecWatOutput" ;
      return cfg ;
      }

   
   public static void main(String []args) throws PluginException {
     // The new instance is not kept, so any effect of running main comes from the constructor
     // chain.
     new RwWatPlugin(RwWatPlugin.config()) ;
   }
      
   
   public RwWatPlugin(Config cfg) throws PluginException {
     super(cfg) ;
     // The map supplies saveImpl and loadImpl, which pass the DataLocation lists and XML elements
     // to DataLocationUtilities.
     setDataLocationMap(new RwWatDataLocMap()) ;
   }


      
//--------------------------------------------------------------------
// WatPlugin implementation
//--------------------------------------------------------------------

   @Override
   public boolean canImport() {
      logTrace("canImport()") ;
      return super.canImport() ;
   }
   
   
   @Override
   public void importData() {
      logTrace("importData()") ;
      super.importData() ;
   }
   
   
   @Override
   public boolean displayApplication(ModelAlternative modAlt) {
      logTrace("displayApplication(" + modAlt + ")") ;
      return super.displayApplication(modAlt) ;
   }

   
   @Override
   public List<ModelAlternative> getModelAlternatives(Condition cond) {
      logTrace("getModelAlternatives(" + cond + ")") ;
      return(super.getModelAlternatives(cond)) ;
   }
   

   /**
    * This only logs; unlike the neighbouring callbacks, it does not delegate to PluginBase.
    */
   public void editAlternative(ModelAlternative modAlt) {
      logTrace("editAlternative(" + modAlt + ")") ;
   }


   @Override
   public List<GraphicElement> getGraphicElements(ModelAlternative modAlt) {
      logTrace("getGraphicElements(" + modAlt + ")") ;
      return super.getGraphicElements(modAlt) ;
   }


   @Override
   public boolean displayEditor(GraphicElement graphElem) {
      logTrace("displayEditor(" + graphElem + ")") ;
      return super.displayEditor(graphElem) ;
   }


   public List<EditAction> getGlobalEditActions()
      {
      logTrace("getGlobalEditActions()") ; 
      // Each call returns a fresh empty list, so the plugin offers no global edit actions and
      // callers may modify the result.
      return new ArrayList<EditAction>() ;
      }
   

   @Override
   public List<EditAction> getEditActions(ModelAlternative modAlt) {
      logTrace("getEditActions(" + modAlt + ")") ;
      return super.getEditActions(modAlt) ;
   }


   @Override
   public void editAction(String editAct, ModelAlternative modAlt) {
      logTrace("editAction(" + editAct + ", " + modAlt + ")") ;
      super.editAction(editAct, modAlt) ;
   }


   @Override
   public List<OutputElement> getOutputReports(ModelAlternative modAlt) {
      logTrace("getOutputReports(" + modAlt + ")") ;
      return super.getOutputReports(modAlt) ;
   }
   
   
   @SuppressWarnings("deprecation")
   @Override
   public boolean displayOutput(OutputElement outElem,
                                List<ModelAlternative> modelAlts) throws OutputException {
      // Only the output element is traced; the model alternative list is shown as "...".
      logTrace("displayOutput(" + outElem + ", ...)") ;
      return super.displayOutput(outElem, modelAlts) ;
   }


   @Override
   public List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction) {
      logTrace("getDataLocations(" + modAlt + ", " + direction + ")") ;
      return super.getDataLocations(modAlt, direction) ;
   }


   @Override
   public boolean setDataLocations(ModelAlternative modAlt,
                                   List<DataLocation> dataLocList) throws ModelLinkingException {
      logTrace("setDataLocations(" + modAlt + ", ...)") ;
      return super.setDataLocations(modAlt, dataLocList) ;
   }
   
   
   public boolean needToCompute(ModelAlternative modAlt,
                                HecTime lastCompTime) {
      logTrace("needToCompute(" + modAlt + ", " + lastCompTime + ")") ;
      // Both arguments are ignored except in the trace; the answer comes from the inherited
      // no-argument needToCompute.
      return super.needToCompute() ;
   }
   
   
   @Override
   public boolean compute(ModelAlternative modAlt) {
      logTrace("compute(" + modAlt + ")") ;
      return super.compute(modAlt) ;
   }
   
   
   @Override
   public boolean cancelCompute() {
      logTrace("cancelCompute()") ;
      return super.cancelCompute() ;
   }


//--------------------------------------------------------------------
// DisplayableWatPlugin impl
//--------------------------------------------------------------------
         
   public void addMap(String map) {
      // Map add and remove requests are only logged; no map state is kept.
      logTrace("addMap(" + map + ")") ;
   }


   public void removeMap(String map) {
      logTrace("removeMap(" + map + ")") ;
   }


//--------------------------------------------------------------------
// PluginBase overrides
//--------------------------------------------------------------------
         

   @Override
   protected void registerWithPluginMgr() {
      logTrace("registerWithPluginMgr()") ;
      // Registers this instance with the WAT plugin manager after writing the trace line.
      WatPluginManager.register(this) ;
   }

   
   @Override
   protected boolean preferModelAltRunDir() {
      // This always returns false for this PluginBase query.
      return false ;
   }
   
              
   /**
    * The override is empty, so graphic elements are passed back untouched.
    */
   @Override
   protected void fixupGraphElem(GraphicElement graphElem, ModelAlternative modAlt) {
   }

   
   @Override
   protected EditAction newEditAction(String label, String progName, String cmd) {
      // Edit actions and output elements are built as WAT's EditActionImpl and OutputElementImpl
      // from the same label, program name and command triple.
      return new EditActionImpl(label, progName, cmd) ;
   }


   @Override
   protected EditAction newComputeAction(String label, String progName, String cmd) {
      return null ;
   }

   
   @Override
   protected boolean editAction(String editAct) {
      // String-keyed edit actions are not handled here; false is returned for every command.
      return false ;
   }
   
   
   @Override
   protected OutputElement newOutputElement(String label, String progName, String cmd) {
      return new OutputElementImpl(label, progName, cmd);
   }


   /**
    * Only the F part of dssPath is replaced. An F part without the expected colons makes the
    * method throw before the F part changes, although for non-FRM computes the collection sequence
    * has already been cleared by then.
    */
   @Override
   protected void adjustInputDssPath(ComputeOptions compOpt, DSSPathname dssPath, int prevModelIdx)
      throws Exception {
      boolean isFRM = false ;
      // Only WAT's own ComputeOptions can report an FRM compute; any other ComputeOptions type is
      // handled as non-FRM.
      if (compOpt instanceof hec2.wat.model.ComputeOptions) {
         hec2.wat.model.ComputeOptions watCompOpt = (hec2.wat.model.ComputeOptions) compOpt ;
         isFRM = watCompOpt.isFrmCompute() ;
         }
      
      // FRM computes keep the path's collection sequence; all others have it cleared.
      if (!isFRM) dssPath.setCollectionSequence(null) ;
      
      String pathFPart = dssPath.fPart() ;
      String optFPart = compOpt.getFpart() ;
      String newFPart = null ;
      
      if (!isFRM) {
         // String.split drops trailing empty strings, so an F part such as A:B: yields two
         // sections and is rejected, as is A:B:C:D with four.
         String[] pathSplit = pathFPart.split(":") ;
         String[] optSplit = optFPart.split(":") ;
         String msgFormat = "The %s F part \"%s\" does not contain three colon delimited sections" ;
         
         if (pathSplit.length != 3) {
            throw new Exception(String.format(msgFormat, "linked DSS path", pathFPart)) ;
            }
         
         if (optSplit.length != 3) {
            throw new Exception(String.format(msgFormat, "compute", optFPart)) ;
            }
         
         // This keeps the first two sections of the compute F part and the third section of the
         // linked path: compute X:Y:Z with path A:B:C gives X:Y:C.
         newFPart = String.format("%s:%s:%s", optSplit[0], optSplit[1], pathSplit[2]) ;
         }
      
      else {
         // FRM F parts may have any number of colons; only the last colon in each string is used.
         int pathIdx = pathFPart.lastIndexOf(":") ;
         int optIdx = optFPart.lastIndexOf(":") ;
         String msgFormat = "The %s F part \"%s\" does not containa colon delimiter" ;
         
         if (pathIdx == -1) {
            throw new Exception(String.format(msgFormat, "linked DSS path", pathFPart)) ;
            }
         
         if (optIdx == -1) {
            throw new Exception(String.format(msgFormat, "compute", optFPart)) ;
            }
         
         String newFPart1 = optFPart.substring(0, optIdx) ;
         String newFPart2 = pathFPart.substring(pathIdx, pathFPart.length()) ;
         // Everything before the compute F part's last colon is joined with the path's tail, colon
         // included: compute R1:S2 with path A:B:C gives R1 plus :C, that is R1:C.
         newFPart = newFPart1 + newFPart2 ;
         }
         
      dssPath.setFPart(newFPart) ;
      }


//--------------------------------------------------------------------
// Misc
//--------------------------------------------------------------------

   private void logTrace(String msg)
      {
      // Tags every trace message from this class with the class name through the inherited
      // two-argument logTrace.
      logTrace("RwWatPlugin", msg) ;
      }  

   
   }
