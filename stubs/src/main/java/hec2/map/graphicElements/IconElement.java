// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a map element drawn as an icon at a point.
package hec2.map.graphicElements;

import hec.map.WorldPt;

import hec2.map.GraphicElement;

public class IconElement extends GraphicElement {
	private WorldPt point;
	private String iconName;

	public WorldPt getPoint() { return point; }
	public void setPoint(WorldPt point) { this.point = point; }
	public String getIconName() { return iconName; }
	public void setIconName(String iconName) { this.iconName = iconName; }
}
