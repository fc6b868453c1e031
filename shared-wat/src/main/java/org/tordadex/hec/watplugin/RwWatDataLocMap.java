/*
 * Bridges the plugin base's data-location persistence to the HEC library: saveImpl and loadImpl
 * each take the DataLocation list from the given DataLocationList and pass it, with the parent XML
 * element, to DataLocationUtilities.
 */
package org.tordadex.hec.watplugin;

import hec2.model.DataLocation;
import hec2.plugin.model.ModelAlternative;
import hec2.plugin.util.DataLocationUtilities;

import java.util.List;

import org.jdom.Element;
import org.tordadex.hec.hecutils.DataLocMapBase;
import org.tordadex.hec.hecutils.DataLocationList;

public class RwWatDataLocMap extends DataLocMapBase 
   {


   RwWatDataLocMap() {
      }


   @Override
   public void saveImpl(Element parentElem, 
                        DataLocationList dataLocList)
      {
      List<DataLocation> locList = dataLocList.list() ;
      DataLocationUtilities.saveDataLocations(parentElem, locList) ;
      } 

      
   @Override
   public void loadImpl(Element parentElem, 
                        DataLocationList dataLocList,
                        ModelAlternative modAlt)
      {
      List<DataLocation> locList = dataLocList.list() ;
      // Unlike saving, loading also passes the model alternative along with the element and the
      // list.
      DataLocationUtilities.loadDataLocations(parentElem, locList, modAlt) ;
      }
  
   
}
