// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the watershed condition the host asks alternatives for.
package hec.watershed.model;

public class Condition {
}
