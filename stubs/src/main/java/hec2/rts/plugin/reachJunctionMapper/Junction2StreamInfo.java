// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// where a junction sits on a stream.
package hec2.rts.plugin.reachJunctionMapper;

public class Junction2StreamInfo {
	public final String streamName;
	public final double station;

	public Junction2StreamInfo(String streamName, double station) {
		this.streamName = streamName;
		this.station = station;
	}

	@Override
	public String toString() {
		return streamName + " at " + station;
	}
}
