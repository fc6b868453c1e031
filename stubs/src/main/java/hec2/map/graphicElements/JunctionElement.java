// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a junction on the host's map, placed on a stream by the junction mapper.
package hec2.map.graphicElements;

import hec2.map.GraphicElement;
import hec2.rts.plugin.reachJunctionMapper.Junction2StreamInfo;

public class JunctionElement extends GraphicElement {
	private Junction2StreamInfo streamInfo;

	public Junction2StreamInfo getStreamInfo() { return streamInfo; }
	public void setStreamInfo(Junction2StreamInfo streamInfo) { this.streamInfo = streamInfo; }
}
