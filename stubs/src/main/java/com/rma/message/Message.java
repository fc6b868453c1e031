// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a message for the host's message window.
package com.rma.message;

import java.awt.Color;

public class Message {
	private final String text;
	private final Color color;

	public Message(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return color;
	}
}
