// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a plug-in whose junctions and reaches HEC-RTS places on its streams.
package hec2.rts.plugin.reachJunctionMapper;

import hec2.map.graphicElements.JunctionElement;
import hec2.map.graphicElements.ReachElement;
import hec2.plugin.model.ModelAlternative;

import java.util.Map;

public interface GraphicElementMappingPlugin {
	public Map<String, Junction2StreamInfo> getJunctionLocationMappings(ModelAlternative modAlt);
	public void setJunctionLocationMapping(ModelAlternative modAlt, JunctionElement juncElem,
	                                       Junction2StreamInfo info);
	public Map<String, Reach2StreamInfo> getReachToStreamMappings(ModelAlternative modAlt);
	public void setReachToStreamMapping(ModelAlternative modAlt, ReachElement reachElem,
	                                    Reach2StreamInfo info);
	public void saveReachMappings();
}
