// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a reservoir on the host's map.
package hec2.map.graphicElements;

import hec.map.WorldPt;

import hec2.map.GraphicElement;

public class ReservoirElement extends GraphicElement {
	private WorldPt referencePt;
	private String mapIconPath;

	public WorldPt getReferencePt() { return referencePt; }
	public void setReferencePt(WorldPt referencePt) { this.referencePt = referencePt; }
	public String getMapIconPath() { return mapIconPath; }
	public void setMapIconPath(String mapIconPath) { this.mapIconPath = mapIconPath; }
}
