// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the kind of data a location holds.
package hec2.model;

public enum DataLocationType {
	TIME_SERIES
}
