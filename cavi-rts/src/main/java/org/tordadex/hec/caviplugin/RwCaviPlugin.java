package org.tordadex.hec.caviplugin;

import hec2.map.GraphicElement;
import hec2.map.graphicElements.JunctionElement;
import hec2.map.graphicElements.ReachElement;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.plugin.reachJunctionMapper.GraphicElementMappingPlugin;
import hec2.rts.plugin.reachJunctionMapper.Junction2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.JunctionLocationMapper;
import hec2.rts.plugin.reachJunctionMapper.Reach2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.ReachToStreamMapper;

import java.util.Map;

import org.tordadex.hec.genutils.Config;
import org.tordadex.hec.genutils.PluginException;
import org.tordadex.hec.pluginbase.CaviRtsPluginBase;

/**
 * Class created to act as both a JunctionLocationMapper and a
 * ReachToStreamMapper
 */
public class RwCaviPlugin extends CaviRtsPluginBase
                          implements GraphicElementMappingPlugin
{
	private static final long serialVersionUID = -205676427586965369L;
	
	private static RwCaviPlugin _plugin = null ;	// only instance there should be
	
	private JunctionLocationMapper junctionMapper ;	// Junction mapping
	private ReachToStreamMapper    reachMapper ;		// Reach mapping

	/** 
	 * Build and return Config info for this plugin. 
	 */

	private static Config config ()
	{
    	Config cfg = new Config () ;

    	cfg.majorVersion  = 2 ;
    	cfg.minorVersion  = 0 ;
    	cfg.logFile       = "RwCaviPlugin.log" ;
        cfg.dfltInputDMI  = "CWMSInput" ;
        cfg.dfltOutputDMI = "CWMSOutput" ;

    	return cfg ;
	}
	
	/**
	 * Gets (and creates if necessary) the only allowed instance of this class.
	 */

	public static RwCaviPlugin getInstance ()
		throws PluginException
	{
		if (_plugin == null)
		{
			// The check and assignment are not synchronized, so two threads calling this together
			// could each build an instance; the single instance holds only when calls come from
			// one thread.
			_plugin = new RwCaviPlugin (config ()) ;
		}
		return _plugin ;
	}
	
	/**
	 * Main function.
	 */

	public static void main (String[] args)
		throws PluginException
	{
		// Creating the instance runs the constructor, which sets up the data location map and both
		// mappers, so any PluginException from that setup surfaces here.
		getInstance () ;
	}

    /**
     * Constructor.
     */

	public RwCaviPlugin (Config cfg)
		throws PluginException
	{
	    super (cfg) ;

	    // The data location map is set before the mappers are built, so the save and load of
	    // locations are in place even if a mapper constructor throws.
	    setDataLocationMap (new RwCaviDataLocMap ()) ;

	    // Both mappers are keyed by getName(), which the editors in the base class also use, so
	    // the name must match for the editors and these mappers to see the same mappings.
	    junctionMapper = new JunctionLocationMapper (getName ()) ;	// Junction Mapper 
	    reachMapper    = new ReachToStreamMapper (getName ()) ;		// Reach Mapper
	}

	/**
	 * Returns a Map of Junction2StreamInfo objects for the input model alt.
	 */

	public Map<String, Junction2StreamInfo> getJunctionLocationMappings (ModelAlternative modAlt)
	{
        logTrace ("getJunctionLocationMappings(" + modAlt + ")") ;
        return junctionMapper.getMapping (modAlt) ;
	}

	/**
	 * Sets the mapping for the input junction in the watershed to the input stream info.
	 */

	public void setJunctionLocationMapping (
		ModelAlternative modAlt, 
		JunctionElement juncElem, 
		Junction2StreamInfo info)
	{
        logTrace ("setJunctionLocationMapping(" + modAlt + ", ...)") ;
		junctionMapper.setJunctionLocationMapping (modAlt, juncElem, info) ;
	}

	/**
	 * Returns a Map of Reach2StreamInfo objects for the input model alt.
	 */

	public Map<String, Reach2StreamInfo> getReachToStreamMappings (ModelAlternative modAlt)
	{
        logTrace ("getReachToStreamMappings(" + modAlt + ")") ;
		return reachMapper.getMapping (modAlt) ;
	}

	/**
	 * Sets the mapping for the input reach in the watershed to the input stream info.
	 */

	public void setReachToStreamMapping (ModelAlternative modAlt, ReachElement reachElem, 
			Reach2StreamInfo info)
	{
        logTrace ("setReachToStreamMapping(" + modAlt + ", ...)") ;
		reachMapper.setReachToStreamMapping (modAlt, reachElem, info) ;
	}

	/**
	 * Saves the reach mappings.
	 */

	public void saveReachMappings ()
	{
        logTrace ("saveReachMappings()") ;
		reachMapper.save () ;
	}

	/**
	 * Allows the junction mapper and reach mapper to fix up the input GraphicElement's
	 * location.
	 *
	 * @param graphElem The GraphicElement to process.
	 * @param modAlt The ModelAlternative for the object.
	 */
	
	protected void fixupGraphElem (GraphicElement graphElem, ModelAlternative modAlt)
	{
		// Only junction and reach elements are adjusted; any other GraphicElement passes through
		// unchanged.
		if (graphElem instanceof JunctionElement)
		{
			junctionMapper.fixJunctionLocation ((JunctionElement)graphElem, modAlt) ;
		}

		else if (graphElem instanceof ReachElement)
		{
			reachMapper.fixReachLocation ((ReachElement)graphElem, modAlt) ;
		}
	}

	/**
	 * Displays a log trace message for this plugin.
	 */

	private void logTrace (String msg)
	{
		logTrace ("RwCaviPlugin", msg) ;
	}
}
