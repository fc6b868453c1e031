/*
 * Implements the base data-location map's save and load hooks. Each hook takes the list inside the
 * DataLocationList and hands it to DataLocationUtilities with the given XML parent element, and
 * load also passes the model alternative.
 */
package org.tordadex.hec.rtsplugin;

import hec2.model.DataLocation;
import hec2.plugin.model.ModelAlternative;
import hec2.plugin.util.DataLocationUtilities;

import java.util.List;

import org.jdom.Element;
import org.tordadex.hec.hecutils.DataLocMapBase;
import org.tordadex.hec.hecutils.DataLocationList;

/**
 * TordaDex DataLocationMap implementation
 */
public class RwRtsDataLocMap extends DataLocMapBase {
    /**
     * Package-private, so only classes in this package, such as the plugin, can create the map.
     */
    RwRtsDataLocMap() {
    }
    
    @Override
	public void saveImpl(Element parentElem, DataLocationList dataLocList) {
		List<DataLocation> locList = dataLocList.list();
        DataLocationUtilities.saveDataLocations(parentElem, locList);
	}

	@Override
	public void loadImpl(Element parentElem, DataLocationList dataLocList, ModelAlternative modAlt) {
		List<DataLocation> locList = dataLocList.list();
        DataLocationUtilities.loadDataLocations(parentElem, locList, modAlt);
	}
}
