/*
 * A checked exception that carries a message together with the exception that caused it.
 */
package org.tordadex.hec.genutils;

public class PluginException extends Exception {

	private static final long serialVersionUID = 409626007056090568L;

	public PluginException(String msg, Exception e) {
		super(msg, e);
	}
}
