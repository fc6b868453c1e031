// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the map's coordinate reference system.
package hec.map.crs;

public class CoordinateReferenceSystem {
	private final String name;
	private final String wkt;

	CoordinateReferenceSystem(String name, String wkt) {
		this.name = name;
		this.wkt = wkt;
	}

	public String getName() {
		return name;
	}

	public String toWkt() {
		return wkt;
	}
}
