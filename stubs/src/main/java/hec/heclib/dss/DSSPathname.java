// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a DSS record path "/A/B/C/D/E/F/".
package hec.heclib.dss;

public class DSSPathname {
	private final String[] parts;

	public DSSPathname(String path) {
		if (path == null || !path.startsWith("/") || !path.endsWith("/"))
			throw new IllegalArgumentException("Not a DSS path: " + path);
		parts = path.substring(1).split("/", -1);
		if (parts.length != 7)
			throw new IllegalArgumentException("A DSS path has six parts: " + path);
	}

	public String fPart() {
		return parts[5];
	}

	public void setFPart(String fPart) {
		parts[5] = fPart;
	}

	/** The collection sequence is the F part's leading "C:nnnnnn|"; null takes it away. */
	public void setCollectionSequence(String sequence) {
		String fPart = parts[5].replaceFirst("^C:\\d{6}\\|", "");
		parts[5] = (sequence == null) ? fPart : "C:" + sequence + "|" + fPart;
	}

	@Override
	public String toString() {
		return "/" + String.join("/", java.util.Arrays.copyOf(parts, 6)) + "/";
	}
}
