package org.tordadex.hec.caviplugin;

import hec2.model.DataLocation;
import hec2.plugin.model.ModelAlternative;
import hec2.plugin.util.DataLocationUtilities;

import java.util.List;

import org.jdom.Element;
import org.tordadex.hec.hecutils.DataLocMapBase;
import org.tordadex.hec.hecutils.DataLocationList;

/**
 * Implementation of data location map for CAVI plugin
 */

public class RwCaviDataLocMap extends DataLocMapBase
{
    /**
     * Constructor.
     */

    RwCaviDataLocMap ()
    {}

    /**
     * Saves the settings for a model alternative.
     *
     * @param parentElem XML element to add settings to.
     * @param dataLocList List of data locations for alternative.
     */

    public void saveImpl (Element parentElem, DataLocationList dataLocList)
    {
        // The list is handed to the library as is, so whatever order it holds is the order the
        // locations are written out.
        List<DataLocation> locList = dataLocList.list ();
        DataLocationUtilities.saveDataLocations (parentElem, locList);
    }

    /**
     * Loads the settings for a model alternative.
     *
     * @param parentElem XML element holding data locations settings.
     * @param dataLocList Update with settings from parentElem.
     * @param modAlt Model alternative to load.
     */

    public void loadImpl (Element parentElem, DataLocationList dataLocList, ModelAlternative modAlt)
    {
        // Loading fills the list owned by dataLocList in place; nothing is returned, so callers
        // see the result only through that object.
        List<DataLocation> locList = dataLocList.list ();
        DataLocationUtilities.loadDataLocations (parentElem, locList, modAlt);
    }
}
