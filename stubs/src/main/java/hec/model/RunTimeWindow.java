// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a compute's time window.
package hec.model;

import hec.heclib.util.HecTime;

public class RunTimeWindow {
	private final HecTime startTime;
	private final HecTime endTime;

	public RunTimeWindow(HecTime startTime, HecTime endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public HecTime getStartTime() {
		return startTime;
	}

	public HecTime getEndTime() {
		return endTime;
	}
}
