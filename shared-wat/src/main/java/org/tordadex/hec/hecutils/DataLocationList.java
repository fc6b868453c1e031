package org.tordadex.hec.hecutils;

import hec2.model.DataLocation;
import hec2.model.DataLocationType;
import hec2.plugin.model.ModelAlternative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tordadex.hec.genutils.Pair;
import org.tordadex.hec.genutils.RwInterface;
import org.tordadex.hec.genutils.Utils;

public class DataLocationList {
	private List<DataLocation> dataLocList = new ArrayList<DataLocation>();
	
	public List<DataLocation> list() {
		return dataLocList;
	}
	
	/**
	 * Rebuilds the list in the order of locList, reusing an existing location whose name and
	 * parameter match so its other settings survive; the old list is replaced only after every
	 * entry succeeds.
	 */
	public void updateFromGet(ModelAlternative modelAlt, List<RwInterface.DataLocation> locList) throws Exception {
		// Create a new data location list
		List<DataLocation> newLocList = new ArrayList<DataLocation>();
		// Matches are taken from a copy, so a failed update leaves the current list whole
		List<DataLocation> oldLocList = new ArrayList<DataLocation>(dataLocList);
		
		// For each RDB data location
		for (RwInterface.DataLocation loc : locList) {
			// Find the matching CAVI data location, if it exists
			hec2.model.DataLocation dataLoc = take(oldLocList, loc.name, loc.parameter);
			if (dataLoc == null) {
				dataLoc = new hec2.model.DataLocation();
				dataLoc.setName(loc.name);
				dataLoc.setParameter(loc.parameter);
			}
			
			// Update the CAVI data location with info from the RDB data location
			dataLoc.setDssPath(loc.dssPath);
			// Only "series" is accepted; any other type aborts the update and leaves the current
			// list untouched, though locations already taken may have been changed.
			if (loc.type.equals("series"))
				dataLoc.setType(DataLocationType.TIME_SERIES);
			else
				throw new Exception("Unexpected data location type: " + loc.type);
			dataLoc.setModelAlternative(modelAlt);

			// Add the data location to the new list
			newLocList.add(dataLoc);
		}
		
		// Data location list is entirely new
		dataLocList = newLocList;
	}
	
	/**
	 * The given locations themselves are stored, not copies, and each has its model alternative
	 * overwritten.
	 */
	public void updateFromSet(ModelAlternative modelAlt, List<hec2.model.DataLocation> caviLocList) {
		// Create a new data location list
		List<hec2.model.DataLocation> newLocList = new ArrayList<hec2.model.DataLocation>();
		
		// For each CAVI data location
		for (hec2.model.DataLocation caviLoc : caviLocList) {
			// Update the model alternative to match the given model alternative
			caviLoc.setModelAlternative(modelAlt);

			// Add the data location to the new list
			newLocList.add(caviLoc);
		}
		
		// Data location list is entirely new
		dataLocList = newLocList;
	}
	
	/**
	 * Keys are "name.parameter", e.g. "Dam.Flow"; a later location with the same key replaces an
	 * earlier one. Entries with no linked location or an empty linked DSS path are left out.
	 */
	public Map<String, Pair<String, Integer>> getLinkedToDssPathMap() {
		// Create a path map
		Map<String, Pair<String, Integer>> pathMap = new HashMap<String, Pair<String, Integer>>();
		for (int i = 0; i < dataLocList.size(); ++i) {
			DataLocation dataLoc = dataLocList.get(i);
			
			// Get the linked to location, if it exists
			DataLocation linkedToLoc = dataLoc.getLinkedToLocation();
			if (linkedToLoc != null) {
				// Get the DSS path
				String dssPath = linkedToLoc.getDssPath();
				
				// Get the previous model index
				Integer prevIdx = dataLoc.getPrevModelIndex();
				
				if (!Utils.isEmpty(dssPath)) {
					// Add the DSS path to the map
					pathMap.put(dataLoc.getName() + "." + dataLoc.getParameter(), Pair.of(dssPath, prevIdx));
				}
			}
		}
		
		return pathMap;
	}
	
	/**
	 * Removes the first match from the given list, so a second request for the same pair finds the
	 * next duplicate or none.
	 */
	private hec2.model.DataLocation take(List<DataLocation> fromList, String name, String parameter) {
		hec2.model.DataLocation dataLoc = null;
		int size = fromList.size();
		// The loop stops as soon as a match is found, so the removal does not disturb the indices
		// still to be read.
		for (int i = 0; dataLoc == null && i < size; ++i) {
			// Get the i-th data location
			DataLocation loc = fromList.get(i);
			
			// If it matches the given parameters
			if (loc.getName().equals(name) && loc.getParameter().equals(parameter)) {
				// Take the data location
				dataLoc = loc;
				fromList.remove(i);
			}
		}
		return dataLoc;
	}
}
