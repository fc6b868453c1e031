// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the stretch of a stream a reach covers.
package hec2.rts.plugin.reachJunctionMapper;

public class Reach2StreamInfo {
	public final String streamName;
	public final double upStation;
	public final double downStation;

	public Reach2StreamInfo(String streamName, double upStation, double downStation) {
		this.streamName = streamName;
		this.upStation = upStation;
		this.downStation = downStation;
	}

	@Override
	public String toString() {
		return streamName + " from " + upStation + " to " + downStation;
	}
}
