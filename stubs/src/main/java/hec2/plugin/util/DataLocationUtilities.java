// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the host's helpers that keep data locations, with their links, in a project's XML.
package hec2.plugin.util;

import hec2.model.DataLocation;
import hec2.model.DataLocationType;
import hec2.plugin.model.ModelAlternative;

import java.util.List;

import org.jdom.Element;

public class DataLocationUtilities {
	private static final String LOCATION = "DataLocation";
	private static final String LINKED_TO = "LinkedTo";

	/** Writes each location, and the location it is linked to, under the element. */
	public static void saveDataLocations(Element parentElem, List<DataLocation> dataLocList) {
		for (DataLocation dataLoc : dataLocList)
			parentElem.addContent(toElement(LOCATION, dataLoc));
	}

	/** Reads the locations written under the element into the list, for the given alternative. */
	public static void loadDataLocations(Element parentElem, List<DataLocation> dataLocList,
	                                     ModelAlternative modAlt) {
		for (Object obj : parentElem.getChildren(LOCATION)) {
			DataLocation dataLoc = fromElement((Element)obj);
			dataLoc.setModelAlternative(modAlt);
			dataLocList.add(dataLoc);
		}
	}

	private static Element toElement(String elemName, DataLocation dataLoc) {
		Element elem = new Element(elemName);
		setAttribute(elem, "Name", dataLoc.getName());
		setAttribute(elem, "Parameter", dataLoc.getParameter());
		setAttribute(elem, "DssPath", dataLoc.getDssPath());
		if (dataLoc.getType() != null)
			elem.setAttribute("Type", dataLoc.getType().name());
		elem.setAttribute("PrevModelIndex", Integer.toString(dataLoc.getPrevModelIndex()));
		if (dataLoc.getLinkedToLocation() != null)
			elem.addContent(toElement(LINKED_TO, dataLoc.getLinkedToLocation()));
		return elem;
	}

	private static void setAttribute(Element elem, String name, String value) {
		if (value != null)
			elem.setAttribute(name, value);
	}

	private static DataLocation fromElement(Element elem) {
		DataLocation dataLoc = new DataLocation();
		dataLoc.setName(elem.getAttributeValue("Name"));
		dataLoc.setParameter(elem.getAttributeValue("Parameter"));
		dataLoc.setDssPath(elem.getAttributeValue("DssPath"));
		String type = elem.getAttributeValue("Type");
		if (type != null)
			dataLoc.setType(DataLocationType.valueOf(type));
		dataLoc.setPrevModelIndex(Integer.parseInt(elem.getAttributeValue("PrevModelIndex", "0")));
		Element linkedElem = elem.getChild(LINKED_TO);
		if (linkedElem != null)
			dataLoc.setLinkedToLocation(fromElement(linkedElem));
		return dataLoc;
	}
}
