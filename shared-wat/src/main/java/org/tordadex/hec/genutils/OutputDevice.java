/*
 * Describes one output device found in a model by its type, a type string and its name; allTypes
 * holds every concrete type except ANY.
 */
package org.tordadex.hec.genutils;

public class OutputDevice {
	
	public enum Type { PLOTPAGE, CHART, OUTCANVAS, ANY };

	public static final OutputDevice.Type[] allTypes = { OutputDevice.Type.PLOTPAGE,
														 OutputDevice.Type.CHART,
														 OutputDevice.Type.OUTCANVAS };

	
	public OutputDevice.Type type;
	public String typeStr;
	public String name;
}
