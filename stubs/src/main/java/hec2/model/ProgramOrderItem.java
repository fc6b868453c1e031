// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a program's place in the host's run order.
package hec2.model;

public class ProgramOrderItem {
	private final String name;
	private final String description;
	private final boolean computable;
	private final int order;
	private final String directory;
	private final String icon;

	public ProgramOrderItem(String name, String description, boolean computable, int order,
	                        String directory, String icon) {
		this.name = name;
		this.description = description;
		this.computable = computable;
		this.order = order;
		this.directory = directory;
		this.icon = icon;
	}
}
