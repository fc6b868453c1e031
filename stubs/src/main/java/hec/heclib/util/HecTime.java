// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a date and time.
package hec.heclib.util;

import java.time.LocalDateTime;

public class HecTime {
	private final LocalDateTime time;

	/** Takes an ISO date and time, such as 2020-07-03T06:00. */
	public HecTime(String isoDateTime) {
		time = LocalDateTime.parse(isoDateTime);
	}

	public int year()   { return time.getYear(); }
	public int month()  { return time.getMonthValue(); }
	public int day()    { return time.getDayOfMonth(); }
	public int hour()   { return time.getHour(); }
	public int minute() { return time.getMinute(); }

	@Override
	public String toString() {
		return time.toString();
	}
}
