package org.tordadex.hec.genutils;

/**
 * A checked exception, so callers must catch or declare it.
 */
public class JException extends Exception {

	private static final long serialVersionUID = -2861403327196618530L;

	public JException(String msg) {
		super(msg);
	}

	/**
	 * keeps the original exception as the cause.
	 */
	public JException(Exception e) {
		super(e);
	}
}
