/*
 * A real-time simulation plugin that keeps one shared instance, built on first request from a
 * fixed configuration, and answers the RTS reach and junction mapping calls. The constructor
 * registers this package's data-location map and creates a junction mapper and a reach mapper,
 * both given the plugin's name. Each mapping getter and setter logs a trace line and then
 * delegates to the matching mapper. fixupGraphElem sends a graphic element to whichever mapper
 * matches its type.
 */
package org.tordadex.hec.rtsplugin;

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
 * TordaDex Real-Time Simulation Plugin
 */
public class RwRtsPlugin extends CaviRtsPluginBase implements GraphicElementMappingPlugin {
	private static final long serialVersionUID = -205676427586965369L; 
	
	/**
	 * Null until getInstance first runs; after that, every getInstance call returns this same
	 * object.
	 */
	private static RwRtsPlugin _plugin = null;
	
	private JunctionLocationMapper junctionMapper;
	private ReachToStreamMapper reachMapper;
	
    /**
     * Builds the fixed settings for the shared instance: version 3.0, the log file name, and the
     * default input and output DMI names.
     */
    private static Config config() {
    	Config cfg = new Config();
    	cfg.majorVersion = 3;
    	cfg.minorVersion = 0; 
    	cfg.logFile = "TordaDexPlugin.log";
    	cfg.dfltInputDMI = "CWMSInput";
    	cfg.dfltOutputDMI = "CWMSOutput";
    	
    	return cfg;
    }

    public static RwRtsPlugin getInstance() throws PluginException {
        if( _plugin == null ) {
            _plugin = new RwRtsPlugin(config());
        }
        return(_plugin);
    }
    
    /**
     * Entry point whose only job is to create the shared instance, so running the class builds the
     * plugin with its fixed configuration.
     */
    public static void main(String[] args) throws PluginException {
        getInstance();
    }

    /**
     * Creates the plugin with the given configuration.
     * @param cfg
     */
    public RwRtsPlugin(Config cfg) throws PluginException {
    	super(cfg);
    	
    	setDataLocationMap(new RwRtsDataLocMap());
    	
    	// Both mappers take the plugin's name, which is read after super(cfg) has run.
    	junctionMapper = new JunctionLocationMapper(getName());
    	reachMapper = new ReachToStreamMapper(getName());
    }
	
    @Override
	public Map<String, Junction2StreamInfo> getJunctionLocationMappings(ModelAlternative modAlt) {
		logTrace("getJunctionLocationMappings(" + modAlt + ")");
		return junctionMapper.getMapping(modAlt);
	}

	@Override
	public void setJunctionLocationMapping(ModelAlternative modAlt, JunctionElement juncElem, Junction2StreamInfo info) {
		logTrace("setJunctionLocationMapping(" + modAlt + ", ...)");
		junctionMapper.setJunctionLocationMapping(modAlt, juncElem, info);
	}

	@Override
	public Map<String, Reach2StreamInfo> getReachToStreamMappings(ModelAlternative modAlt) {
		logTrace("getReachToStreamMappings(" + modAlt + ")");
		return reachMapper.getMapping(modAlt);
	}

	@Override
	public void setReachToStreamMapping(ModelAlternative modAlt, ReachElement reachElem, Reach2StreamInfo info) {
		logTrace("setReachToStreamMapping(" + modAlt + ", ...)");
		reachMapper.setReachToStreamMapping(modAlt, reachElem, info);
	}

	@Override
	public void saveReachMappings() {
		logTrace("saveReachMappings()");
		reachMapper.save();
	}
	
	/**
	 * Elements that are neither junctions nor reaches are left unchanged.
	 */
	@Override
	protected void fixupGraphElem(GraphicElement graphElem, ModelAlternative modAlt) {
		if (graphElem instanceof JunctionElement)
			junctionMapper.fixJunctionLocation((JunctionElement) graphElem, modAlt);
		else if (graphElem instanceof ReachElement)
			reachMapper.fixReachLocation((ReachElement) graphElem, modAlt);
	}

    /**
     * Tags every trace message with the class name before passing it to the base logger.
     */
    private void logTrace(String msg) {
    	logTrace("RwRtsPlugin", msg);
    }
}
