// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the factory of coordinate reference systems.
package hec.map.crs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRS {
	private static final CRS defaultCrs = new CRS();
	private static final Pattern WKT = Pattern.compile("^\\s*(PROJCS|GEOGCS|GEOCCS|COMPD_CS)\\[\\s*\"([^\"]*)\"");

	public static CRS getDefault() {
		return defaultCrs;
	}

	/** Takes a projected, geographic, geocentric or compound system's WKT with balanced brackets. */
	public CoordinateReferenceSystem parseWkt(String wkt) throws IllegalArgumentException {
		Matcher m = WKT.matcher(wkt == null ? "" : wkt);
		if (!m.find())
			throw new IllegalArgumentException("Not a coordinate system WKT: " + wkt);
		int depth = 0;
		for (char c : wkt.toCharArray()) {
			if (c == '[') depth++;
			else if (c == ']' && --depth < 0) break;
		}
		if (depth != 0)
			throw new IllegalArgumentException("Unbalanced brackets in WKT: " + wkt);
		return new CoordinateReferenceSystem(m.group(2), wkt);
	}
}
