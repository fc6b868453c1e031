// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the reach to stream mapper's dialog.
package hec2.rts.plugin.reachJunctionMapper;

import java.awt.Frame;

public class ReachToStreamEditor extends MappingEditor {
	private static final long serialVersionUID = 1L;

	public ReachToStreamEditor(Frame owner, boolean modal, String program) {
		super(owner, modal, "Reach to Stream Mapper", ReachToStreamMapper.KIND, program);
	}
}
