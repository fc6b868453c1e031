// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// places a plug-in's junctions on the host's streams.
package hec2.rts.plugin.reachJunctionMapper;

import hec2.map.graphicElements.JunctionElement;
import hec2.plugin.model.ModelAlternative;

import org.jdom.Element;

public class JunctionLocationMapper extends ElementMapper<Junction2StreamInfo> {
	static final String KIND = "JunctionLocations";

	public JunctionLocationMapper(String program) {
		super(KIND, program);
	}

	public void setJunctionLocationMapping(ModelAlternative modAlt, JunctionElement juncElem,
	                                       Junction2StreamInfo info) {
		getMapping(modAlt).put(juncElem.getName(), info);
	}

	/** Puts the junction where its mapping says, if it has one. */
	public void fixJunctionLocation(JunctionElement juncElem, ModelAlternative modAlt) {
		Junction2StreamInfo info = getMapping(modAlt).get(juncElem.getName());
		if (info != null)
			juncElem.setStreamInfo(info);
	}

	@Override
	void write(Element elem, Junction2StreamInfo info) {
		elem.setAttribute("stream", info.streamName);
		elem.setAttribute("station", Double.toString(info.station));
	}

	@Override
	Junction2StreamInfo read(Element elem) {
		return new Junction2StreamInfo(elem.getAttributeValue("stream"),
		                               Double.parseDouble(elem.getAttributeValue("station")));
	}
}
