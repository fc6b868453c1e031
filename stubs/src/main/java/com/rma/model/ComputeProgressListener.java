// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what the host's compute window listens with.
package com.rma.model;

public interface ComputeProgressListener {
	public void addMessage(String msg);
	public void addWarningMessage(String msg);
	public void addErrorMessage(String msg);
	public void setModelPosition(int pct);
}
