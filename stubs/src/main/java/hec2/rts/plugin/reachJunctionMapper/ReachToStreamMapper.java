// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// places a plug-in's reaches on the host's streams.
package hec2.rts.plugin.reachJunctionMapper;

import hec2.map.graphicElements.ReachElement;
import hec2.plugin.model.ModelAlternative;

import org.jdom.Element;

public class ReachToStreamMapper extends ElementMapper<Reach2StreamInfo> {
	static final String KIND = "ReachToStream";

	public ReachToStreamMapper(String program) {
		super(KIND, program);
	}

	public void setReachToStreamMapping(ModelAlternative modAlt, ReachElement reachElem,
	                                    Reach2StreamInfo info) {
		getMapping(modAlt).put(reachElem.getName(), info);
	}

	/** Puts the reach where its mapping says, if it has one. */
	public void fixReachLocation(ReachElement reachElem, ModelAlternative modAlt) {
		Reach2StreamInfo info = getMapping(modAlt).get(reachElem.getName());
		if (info != null)
			reachElem.setStreamInfo(info);
	}

	@Override
	void write(Element elem, Reach2StreamInfo info) {
		elem.setAttribute("stream", info.streamName);
		elem.setAttribute("upStation", Double.toString(info.upStation));
		elem.setAttribute("downStation", Double.toString(info.downStation));
	}

	@Override
	Reach2StreamInfo read(Element elem) {
		return new Reach2StreamInfo(elem.getAttributeValue("stream"),
		                            Double.parseDouble(elem.getAttributeValue("upStation")),
		                            Double.parseDouble(elem.getAttributeValue("downStation")));
	}
}
