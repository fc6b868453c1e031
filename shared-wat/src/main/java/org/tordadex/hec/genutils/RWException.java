/*
 * A checked exception carrying only a message; its constructor is package-private, so only code in
 * this package can create it.
 */
package org.tordadex.hec.genutils;

public class RWException extends Exception {

	private static final long serialVersionUID = -8619578251272163852L;

	RWException(String msg) {
		super(msg);
	}
}
