// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the junction location mapper's dialog.
package hec2.rts.plugin.reachJunctionMapper;

import java.awt.Frame;

public class JunctionLocationEditor extends MappingEditor {
	private static final long serialVersionUID = 1L;

	public JunctionLocationEditor(Frame owner, boolean modal, String program) {
		super(owner, modal, "Junction Location Mapper", JunctionLocationMapper.KIND, program);
	}
}
