package org.tordadex.hec.hecutils;

import hec.map.WorldPt;
import hec.map.crs.CoordinateReferenceSystem;

import hec2.map.GraphicElement;
import hec2.map.graphicElements.IconElement;
import hec2.map.graphicElements.ReservoirElement;
import hec2.plugin.model.ModelAlternative;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.tordadex.hec.genutils.SimObj;

public class GraphicElementList {
	private List<GraphicElement> graphElemList = new ArrayList<GraphicElement>();
	
	public List<GraphicElement> list() {
		return graphElemList;
	}
	
	public void updateFromGet(String progName, Path iconDir, 
			CoordinateReferenceSystem coordRefSys, 
			ModelAlternative modAlt, List<SimObj> objList) throws Exception {
		// Create a new graphic element list
		graphElemList = new ArrayList<GraphicElement>();
		
		// For each simulation object
		for (SimObj obj : objList) {
			// Create a graphic element from the simulation object
			GraphicElement graphElem = null;
			// Looking up the icon throws if the file is missing, so one bad type aborts the whole
			// list and leaves it partly filled.
			String iconFile = null;
			// Get the icon file (fully qualified path)
			iconFile = getSimObjIconFile(iconDir, obj.type).toString();
			if (obj.isReservoirType()) {
				ReservoirElement resElem = new ReservoirElement();
				if (coordRefSys != null)
					resElem.setCoordinateReferenceSystem(coordRefSys);
				// Coordinates are passed as easting then northing.
				WorldPt pt = new WorldPt(obj.e, obj.n);
				resElem.setReferencePt(pt);
				resElem.setMapIconPath(iconFile);
				graphElem = resElem;
			} else {
				IconElement iconElem = new IconElement();
				if (coordRefSys != null)
					iconElem.setCoordinateReferenceSystem(coordRefSys);
				WorldPt pt = new WorldPt(obj.e, obj.n);
				iconElem.setPoint(pt);
				iconElem.setIconName(iconFile);
				graphElem = iconElem;
			}
			if (graphElem != null) {
				graphElem.setName(obj.name);
				graphElem.setDescription(obj.description);
				graphElem.setModelAlternative(modAlt);
				graphElem.setProgramName(progName);
				graphElem.setIconFilename(iconFile);
			}

			// Add the graphic element to the list
			if (graphElem != null)
				graphElemList.add(graphElem);
		}
	}
	
	/**
	 * The type is inserted before "Sm.png", e.g. type "reservoir" gives "reservoirSm.png".
	 */
	private String iconNameFmt = "%sSm.png";
	public Path getSimObjIconFile(Path iconDir, String type) throws Exception {
		Path iconFile = null;
		try {
			// Get the icon file name from the type
			String iconName = String.format(iconNameFmt, type);
			
			// Get the icon file - this is a fully qualified dir/file path
			iconFile = Paths.get(iconDir.toString(), iconName);
			if (!iconFile.toFile().exists())
				throw new Exception(iconFile.toFile() + " doesn't exist");
		} catch(Exception e) {
			// Both the missing-file case and any path error are reported with the type prepended.
			throw new Exception("Error getting the " + type + " icon: " + e.getMessage());
		}
		return iconFile;
	}
}
