/*
 * Implements the WAT plugin on top of PluginBase. Most interface methods write a trace line and
 * then hand the call to the superclass unchanged. The constructor wires in a DataLocationMap of
 * DataLocationList, so per-run data locations are created reflectively. The protected hooks pick
 * the hec2 WAT implementations for edit actions and output elements, and adjustInputDssPath
 * rewrites DSS F parts for linked inputs.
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
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.OutputElementImpl;
import hec2.wat.plugin.DisplayableWatPlugin;
import hec2.wat.plugin.WatPluginManager;
import hec2.wat.ui.EditActionImpl;

import java.util.ArrayList;
import java.util.List;

import org.tordadex.hec.genutils.Config;
import org.tordadex.hec.genutils.PluginException;
import org.tordadex.hec.hecutils.DataLocationMap;
import org.tordadex.hec.pluginbase.PluginBase;

public class RwWatPlugin extends PluginBase implements DisplayableWatPlugin {

   private static final long serialVersionUID = -1230914200719931159L;


   /**
    * Builds the fixed settings passed to PluginBase: version 1.0, the plugin's log file name, and
    * the default input and output DMI names.
    */
   private static Config config() {
      Config cfg = new Config();

      // ---- Version
      cfg.majorVersion = 1;
      cfg.minorVersion = 0;

      // ---- Unique
      cfg.logFile = "RwWatPlugin.log";
      cfg.dfltInputDMI = "HecWatInput";
      cfg.dfltOutputDMI = "HecWatOutput";

      return cfg;
   }

   /**
    * Constructing the plugin runs the superclass setup with config(); the instance itself is not
    * kept.
    */
   public static void main(String[] args) throws PluginException {
      // Just for testing
      new RwWatPlugin(config());
   }


   public RwWatPlugin(Config cfg) throws PluginException {
      super(cfg);

      // Any exception here, including NoSuchMethodException from DataLocationMap, is swallowed,
      // and then setDataLocationMap is never called.
      try {
         // TODO: Move this into super class
         DataLocationList dataLocList = new DataLocationList();
         // getClass is used because its static type, Class<? extends DataLocationList>, matches
         // the constructor parameter of DataLocationMap.
         Class<? extends DataLocationList> cls = dataLocList.getClass();
         DataLocationMap<DataLocationList> dataLocMap = new DataLocationMap<DataLocationList>(cls);
         setDataLocationMap(dataLocMap);
      }
      catch (Exception ex) { }
   }


   @Override
   public boolean canImport() {
      logTrace("canImport()");
      return super.canImport();
   }

   @Override
   public void importData() {
      logTrace("importData()");
      super.importData();
   }

   @Override
   public boolean displayApplication(ModelAlternative modAlt) {
      logTrace("displayApplication(" + modAlt + ")");
      return super.displayApplication(modAlt);
   }

   @Override
   public List<ModelAlternative> getModelAlternatives(Condition cond) {
      logTrace("getModelAlternatives(" + cond + ")");
      return super.getModelAlternatives(cond);
   }

   /**
    * Only logs; nothing is passed to the superclass.
    */
   public void editAlternative(ModelAlternative modAlt) {
      logTrace("editAlternative(" + modAlt + ")");
   }

   @Override
   public List<GraphicElement> getGraphicElements(ModelAlternative modAlt) {
      logTrace("getGraphicElements(" + modAlt + ")");
      return super.getGraphicElements(modAlt);
   }

   @Override
   public boolean displayEditor(GraphicElement graphElem) {
      logTrace("displayEditor(" + graphElem + ")");
      return super.displayEditor(graphElem);
   }

   public List<EditAction> getGlobalEditActions() {
      logTrace("getGlobalEditActions()");
      // A new empty list is returned on each call.
      return new ArrayList<EditAction>();
   }

   @Override
   public List<EditAction> getEditActions(ModelAlternative modAlt) {
      logTrace("getEditActions(" + modAlt + ")");
      return super.getEditActions(modAlt);
   }

   @Override
   public void editAction(String editAct, ModelAlternative modAlt) {
      logTrace("editAction(" + editAct + ", " + modAlt + ")");
      super.editAction(editAct, modAlt);
   }

   @Override
   public List<OutputElement> getOutputReports(ModelAlternative modAlt) {
      logTrace("getOutputReports(" + modAlt + ")");
      return super.getOutputReports(modAlt);
   }

   @Override
   public boolean displayOutput(OutputElement outElem, List<ModelAlternative> modAltList)
   throws OutputException {
      logTrace("displayOutput(" + outElem + ", ...)");
      return super.displayOutput(outElem, modAltList);
   }


   // Data locations
   @Override
   public List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction) {
      logTrace("getDataLocations(" + modAlt + ", " + direction + ")");
      return super.getDataLocations(modAlt, direction);
   }

   @Override
   public boolean setDataLocations(ModelAlternative modAlt, List<DataLocation> dataLocList)
   throws ModelLinkingException {
      logTrace("setDataLocations(" + modAlt + ", ...)");
      return super.setDataLocations(modAlt, dataLocList);
   }

   public boolean needToCompute(ModelAlternative modAlt, HecTime lastCompTime) {
      logTrace("needToCompute(" + modAlt + ", " + lastCompTime + ")");
      // Both arguments are only logged; the result comes from the superclass's no-argument
      // needToCompute.
      return super.needToCompute();
   }

   @Override
   public boolean compute(ModelAlternative modAlt) {
      logTrace("compute(" + modAlt + ")");
      return super.compute(modAlt);
   }

   @Override
   public boolean cancelCompute() {
      logTrace("cancelCompute()");
      return super.cancelCompute();
   }

   /**
    * Only logs, like removeMap below.
    */
   public void addMap(String map) {
      logTrace("addMap(" + map + ")");
   }

   public void removeMap(String map) {
      logTrace("removeMap(" + map + ")");
   }


   // SelfContainedPlugin

   @Override
   public void registerWithPluginMgr() {
      logTrace("registerWithPluginMgr()");
      // Registers this instance with the static WatPluginManager.
      WatPluginManager.register(this);
   }


   @Override
   protected boolean preferModelAltRunDir() {
      return false;
   }

   @Override
   protected void fixupGraphElem(GraphicElement graphElem, ModelAlternative modAlt) {
      // Nothing
   }

   @Override
   protected EditAction newEditAction(String label, String progName, String cmd) {
      // Label, program name and command go unchanged to the WAT EditActionImpl.
      return new EditActionImpl(label, progName, cmd);
   }

   @Override
   protected EditAction newComputeAction(String label, String progName, String cmd) {
      // No compute action is created; callers receive null.
      return null;
   }

   @Override
   protected boolean editAction(String editAct) {
      return false;
   }

   @Override
   protected OutputElement newOutputElement(String label, String progName, String cmd) {
      // Label, program name and command go unchanged to the WAT OutputElementImpl.
      return new OutputElementImpl(label, progName, cmd);
   }


   @Override
   protected void adjustInputDssPath(DSSPathname dssPath, String dssFPart, int prevModelIdx)
     throws Exception {
      // Only works with DSS paths whose "F" part has three colon-delimited
      // sections; otherwise an exception is thrown.

      // ... Clear the collection sequence
      dssPath.setCollectionSequence(null);

      // ---- Split both F parts into colon-delimited sections
      String pathFPart = dssPath.fPart();
      // String.split drops trailing empty sections, so "A:B:" yields two and is rejected, while
      // "A::C" yields three with an empty middle and passes.
      String[] pathSplit = pathFPart.split(":");
      String[] partSplit = dssFPart.split(":");

      String msgFormat = "The %s F part \"%s\" does not contain three colon delimited sections";
      if (pathSplit.length != 3) {
         throw new Exception(String.format(msgFormat, "linked DSS path", pathFPart));
      }

      if (partSplit.length != 3) {
         throw new Exception(String.format(msgFormat, "compute", dssFPart));
      }

      // ---- Update the path
      String newFPart = String.format("%s:%s:%s", partSplit[0], partSplit[1], pathSplit[2]);
      // The first two sections come from the compute F part and the last from the linked path:
      // linked "A:B:C" with compute "X:Y:Z" becomes "X:Y:C". The collection sequence was already
      // cleared above, so the path is changed even when a check throws.
      dssPath.setFPart(newFPart);
   }


   // ---- Other

   private void logTrace(String msg) {
      // Passes "RwWatPlugin" as the tag to PluginBase's two-argument logTrace.
      logTrace("RwWatPlugin", msg);
   }
}
