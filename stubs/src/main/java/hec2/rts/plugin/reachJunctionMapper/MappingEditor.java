// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the dialog both mapping editors share: it lists a program's current mappings.
package hec2.rts.plugin.reachJunctionMapper;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MappingEditor extends JDialog {
	private static final long serialVersionUID = 1L;

	MappingEditor(Frame owner, boolean modal, String title, String kind, String program) {
		super(owner, title + " - " + program, modal);
		ElementMapper<?> mapper = ElementMapper.find(kind, program);
		JTextArea text = new JTextArea(mapper == null ? "" : mapper.describe(), 12, 48);
		text.setName("mappings");
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}
}
