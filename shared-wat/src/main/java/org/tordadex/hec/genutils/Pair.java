/*
 * Keeps two values in final fields; of builds a pair with its types inferred from the arguments.
 */
package org.tordadex.hec.genutils;

/**
 * plain holder for two values.
 */
public class Pair<F, S> {

	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<F, S>(first, second);
	}
}
