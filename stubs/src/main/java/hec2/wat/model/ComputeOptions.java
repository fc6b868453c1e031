// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// HEC-WAT's compute options, which say whether the run is an FRM compute.
package hec2.wat.model;

public class ComputeOptions extends hec2.plugin.model.ComputeOptions {
	private boolean frmCompute;

	public boolean isFrmCompute() { return frmCompute; }
	public void setFrmCompute(boolean frmCompute) { this.frmCompute = frmCompute; }
}
