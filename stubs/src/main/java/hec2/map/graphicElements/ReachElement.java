// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a reach on the host's map, placed on a stream by the reach mapper.
package hec2.map.graphicElements;

import hec2.map.GraphicElement;
import hec2.rts.plugin.reachJunctionMapper.Reach2StreamInfo;

public class ReachElement extends GraphicElement {
	private Reach2StreamInfo streamInfo;

	public Reach2StreamInfo getStreamInfo() { return streamInfo; }
	public void setStreamInfo(Reach2StreamInfo streamInfo) { this.streamInfo = streamInfo; }
}
