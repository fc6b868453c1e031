// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the tabs of the HEC-RTS window.
package hec2.rts.ui;

public enum RtsTabType {
	WATERSHED, MODELING
}
