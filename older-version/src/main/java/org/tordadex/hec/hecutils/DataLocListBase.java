package org.tordadex.hec.hecutils;

import hec2.model.DataLocation;
import hec2.model.DataLocationType;
import hec2.plugin.model.ModelAlternative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.tordadex.hec.genutils.Pair;
import org.tordadex.hec.genutils.RwInterface;
import org.tordadex.hec.genutils.Utils;

/**
 * Holds the DSS data locations for one forecast run; subclasses define how the list is written to
 * and read from XML.
 */
public abstract class DataLocListBase {

   private List<DataLocation> dataLocList = new ArrayList<DataLocation>();


   // ---- Accessors

   public List<DataLocation> list() {
      // Returns the live list, not a copy, so callers' changes affect this object.
      return dataLocList;
   }


   // ---- Load and Save

   public abstract void saveImpl(
     Element parentElem,
     List<DataLocation> dataLocList
   );

   public void save(Element parentElem) {
      saveImpl(parentElem, dataLocList);
   }

   public abstract void loadImpl(
     Element parentElem,
     List<DataLocation> dataLocList,
     ModelAlternative modelAlt
   );

   /**
    * Requires a ForecastAlternative child element; its Name and Program fields become the model
    * alternative attached to each loaded location.
    */
   public void load(Element parentElem) throws Exception {
      Element altElem = Utils.childElement(parentElem, "ForecastAlternative");

      ModelAlternative modelAlt = new ModelAlternative();
      modelAlt.setName(altElem.getAttributeValue("Name"));
      modelAlt.setProgram(altElem.getAttributeValue("Program"));

      dataLocList.clear();
      loadImpl(parentElem, dataLocList, modelAlt);
   }


   // ---- CWMS DSS

   // Rebuild the list from the locations reported by TordaDex
   public void updateFromGet(
     ModelAlternative modelAlt,
     List<RwInterface.DataLocation> locList)
   throws Exception {
      // Locations found by take are reused and removed from a copy of the old list, so previously
      // set fields such as links survive and a failed update leaves the old list whole; anything
      // TordaDex no longer reports is dropped when the list is replaced.
      List<DataLocation> newLocList = new ArrayList<DataLocation>();
      List<DataLocation> oldLocList = new ArrayList<DataLocation>(dataLocList);

      for (RwInterface.DataLocation loc : locList) {
         DataLocation dataLoc = take(oldLocList, loc.name, loc.parameter);

         if (dataLoc == null) {
            dataLoc = new DataLocation();
            dataLoc.setName(loc.name);
            dataLoc.setParameter(loc.parameter);
         }

         dataLoc.setDssPath(loc.dssPath);

         // Only "series" is accepted; any other type aborts the update and leaves the previous
         // list in place.
         if (loc.type.equals("series")) {
            dataLoc.setType(DataLocationType.TIME_SERIES);
         }
         else {
            throw new Exception("Unexpected data location type: " + loc.type);
         }

         dataLoc.setModelAlternative(modelAlt);
         newLocList.add(dataLoc);
      }

      dataLocList = newLocList;
   }

   // Replace the list with the given cavi locations
   public void updateFromSet(
     ModelAlternative modelAlt,
     List<DataLocation> caviLocList) {
      List<DataLocation> newLocList = new ArrayList<DataLocation>();

      for (DataLocation caviLoc : caviLocList) {
         caviLoc.setModelAlternative(modelAlt);
         newLocList.add(caviLoc);
      }

      dataLocList = newLocList;
   }

   // Map "name.parameter" to the linked-to DSS path and previous model index
   public Map<String, Pair<String, Integer>> getLinkedToDssPathMap() {
      Map<String, Pair<String, Integer>> pathMap = new HashMap<String, Pair<String, Integer>>();

      // A location is included only if it has a link and the linked location's DSS path is
      // non-empty; a later duplicate key overwrites an earlier one.
      for (int i = 0; i < dataLocList.size(); i++) {
         DataLocation dataLoc = dataLocList.get(i);
         DataLocation linkedToLoc = dataLoc.getLinkedToLocation();

         if (linkedToLoc != null) {
            String dssPath = linkedToLoc.getDssPath();
            Integer prevIdx = dataLoc.getPrevModelIndex();

            if (!Utils.isEmpty(dssPath)) {
               pathMap.put(
                 dataLoc.getName() + "." + dataLoc.getParameter(),
                 Pair.of(dssPath, prevIdx)
               );
            }
         }
      }

      return pathMap;
   }

   // Remove and return the matching location, or null if none
   private DataLocation take(List<DataLocation> fromList, String name, String parameter) {
      DataLocation dataLoc = null;

      int size = fromList.size();
      // Stops at the first match, so only one entry is removed when duplicates exist; removing
      // inside the loop is safe because the loop ends right away.
      for (int i = 0; dataLoc == null && i < size; i++) {
         DataLocation loc = fromList.get(i);

         if (loc.getName().equals(name) &&
             loc.getParameter().equals(parameter)) {

            dataLoc = loc;
            fromList.remove(i);
         }
      }

      return dataLoc;
   }
}
