// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the host's main window.
package com.rma.client;

import java.awt.Frame;

public class Browser {
	/** No host window exists here, so dialogs opened on it have no owner. */
	public static Frame getBrowserFrame() {
		return null;
	}
}
