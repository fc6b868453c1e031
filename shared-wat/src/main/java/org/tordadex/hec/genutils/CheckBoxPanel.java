/*
 * Shows a single vertical column of check boxes built from a list or an array of names, and
 * reports the texts of the ticked ones. Setting new names first removes every old box, so no tick
 * carries over from an earlier set. The array form converts to a list and calls the list form,
 * keeping null as null.
 */
package org.tordadex.hec.genutils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

// one column of check boxes, one for each name given.

public class CheckBoxPanel extends JPanel {

	private static final long serialVersionUID = -6059325420569416171L;

	public CheckBoxPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void clearCheckBoxes() {
		removeAll();
		revalidate();
		repaint();
	}

	// a null list means no check boxes
	public void setCheckBoxes(List<String> names) {
		// The old boxes go first, and revalidate after the adds makes the layout pick up the new
		// ones. Repeated names give repeated boxes.
		clearCheckBoxes();
		if ( names != null )
			for ( String name : names )
				add(new JCheckBox(name));
		revalidate();
	}

	public void setCheckBoxes(String[] names) {
		setCheckBoxes(names == null ? null : Arrays.asList(names));
	}

	/**
	 * Texts come back in component order, which is the order the names were given; an empty list
	 * means nothing is ticked.
	 */
	public List<String> getCheckedBoxes() {
		List<String> checked = new ArrayList<String>();
		for ( Component comp : getComponents() )
			if ( comp instanceof JCheckBox && ((JCheckBox)comp).isSelected() )
				checked.add(((JCheckBox)comp).getText());
		return checked;
	}
}
