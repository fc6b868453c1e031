// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the failure to link a model's data locations.
package hec2.plugin.lang;

public class ModelLinkingException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelLinkingException(String msg) {
		super(msg);
	}
}
