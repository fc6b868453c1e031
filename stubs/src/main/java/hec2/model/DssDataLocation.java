// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a location whose data lives in a DSS file.
package hec2.model;

public class DssDataLocation extends DataLocation {
	private final String dssFile;

	public DssDataLocation(String dssFile) {
		this.dssFile = dssFile;
	}

	public String get_dssFile() {
		return dssFile;
	}
}
