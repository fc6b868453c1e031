/*
 * Supplies the concrete list class for the plugin's DataLocationMap, reading and writing its data
 * locations under a run element through the hec2 DataLocationUtilities helpers.
 */
package org.tordadex.hec.watplugin;

import hec2.model.DataLocation;
import hec2.plugin.model.ModelAlternative;
import hec2.plugin.util.DataLocationUtilities;

import java.util.List;

import org.jdom.Element;
import org.tordadex.hec.hecutils.DataLocListBase;

public class DataLocationList extends DataLocListBase {

   @Override
   public void saveImpl(
     Element parentElem,
     List<DataLocation> dataLocList) {
      DataLocationUtilities.saveDataLocations(parentElem, dataLocList);
   }

   @Override
   public void loadImpl(
     Element parentElem,
     List<DataLocation> dataLocList,
     ModelAlternative modelAlt)
   {
      // modelAlt is the one DataLocListBase.load built from the ForecastAlternative element, and
      // the list arrives already cleared.
      DataLocationUtilities.loadDataLocations(parentElem, dataLocList, modelAlt);
   }
}
