package org.tordadex.hec.hecutils;

import hec2.plugin.model.ModelAlternative;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.tordadex.hec.genutils.Utils;

public abstract class DataLocMapBase {
	private Map<String, DataLocationList> dataLocMap = new HashMap<String, DataLocationList>();
	
	public DataLocationList newList() {
		return new DataLocationList();
	}
	
	public DataLocationList getList(String forecastRun) {
		// Creates and stores an empty list on first request, so callers can fill it in place; any
		// key, including null, gets its own entry.
		if (!dataLocMap.containsKey(forecastRun)) {
			dataLocMap.put(forecastRun, newList());
		}
		
		return dataLocMap.get(forecastRun);
	}
	
	public abstract void saveImpl(Element runElem, DataLocationList dataLocList);
	public abstract void loadImpl(Element runElem, DataLocationList dataLocList, ModelAlternative modelAlt);
	
	public void save(ModelAlternative modAlt, Path dataLocFile) throws Exception {
		try {
			// Create the document
			Document doc = Utils.createDocument("InputDataLocations");
			
			// Get the document element
			Element docElem = doc.getRootElement();
			
			// For each forecast run/data location list
			for (Map.Entry<String, DataLocationList> entry : dataLocMap.entrySet()) {
				// Create a forecast run element
				Element runElem = Utils.appendElement(docElem, "ForecastRun");
				// Every run is written with the same alternative, modAlt, regardless of which run
				// it belongs to.
				runElem.setAttribute("Name", entry.getKey());
				
				// Create a forecast alternative element
				Element altElem = Utils.appendElement(runElem, "ForecastAlternative");
				altElem.setAttribute("Name", modAlt.getName());
				altElem.setAttribute("Program", modAlt.getProgram());

				// Save the data locations
				saveImpl(runElem, entry.getValue());
			}
			
			// Write the input data locations file
			Utils.writeDocument(doc, dataLocFile);
		} catch (Exception e) {
			// Only the message is carried over; the original exception and its stack trace are
			// dropped.
			throw new Exception("Error saving data locations: " + e.getMessage());
		}
	}
	
	public void load(Path dataLocFile) throws Exception {
		// The map is cleared before the existence check, so loading a missing file leaves no stale
		// runs behind.
		dataLocMap.clear();
		
		// If the data locations file doesn't exist
		if (!dataLocFile.toFile().exists()) {
			// Leave dataLocMap empty and return
			return;
		}

		try {
			// Read the file
			Document doc = Utils.readDocument(dataLocFile);
			
			// Get the document element
			Element docElem = doc.getRootElement();
			
			// For each child element (forecast run), update the data location map
			List<Element> runElemList = new ArrayList<Element>();
			// The children list is copied with a cast so each entry is handled as an Element; a
			// non-element child would fail the cast.
			for (Object obj : docElem.getChildren()) {
				runElemList.add((Element)obj);
			}
			for (Element runElem : runElemList) {
				// Create a new data location list
				DataLocationList dataLocList = newList();
				
				// Get the ForecastAlternative element
				Element altElem = Utils.childElement(runElem, "ForecastAlternative");
				
				// Create a model alternative from the XML
				ModelAlternative modAlt = new ModelAlternative();
				// A missing attribute gives a null name or program, which is passed on to loadImpl
				// unchanged.
				modAlt.setName(altElem.getAttributeValue("Name"));
				modAlt.setProgram(altElem.getAttributeValue("Program"));
				
				// Load the data location list
				loadImpl(runElem, dataLocList, modAlt);
				
				// Add the data location list to the map
				dataLocMap.put(runElem.getAttributeValue("Name"), dataLocList);
			}
		} catch (Exception e) {
			// Like save, this keeps only the message of the underlying failure.
			throw new Exception("Error loading data locations: " + e.getMessage());
		}
	}
}
