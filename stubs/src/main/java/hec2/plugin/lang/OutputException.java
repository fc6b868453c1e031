// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the failure to show an output.
package hec2.plugin.lang;

public class OutputException extends Exception {
	private static final long serialVersionUID = 1L;

	public OutputException(String msg) {
		super(msg);
	}
}
