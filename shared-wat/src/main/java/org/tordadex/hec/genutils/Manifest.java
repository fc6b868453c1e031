/*
 * Holds the settings of one model alternative: name, description, model file, SCT files, input and
 * output DMI, timestep, and lists of plot pages, charts, output canvases and scripts.
 * writeDocument turns these fields into a "modelAlternative" XML document through Utils, and
 * readDocument fills them back from such a document. Every list starts empty, so the add methods
 * and readDocument can append to it straight away. readDocument adds to whatever the lists already
 * hold, so reading into a new instance gives a clean copy. fileList collects the model file and
 * the SCT files into one list.
 */
package org.tordadex.hec.genutils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

// this class encapsulates a TordaDex model alternative.  the class can write the manifest
// as an XML file and read the manifest from an XML file.  each member variable has corresponding
// set() (or add()) and accessor functions.
public class Manifest {

	/**
	 * Scalar fields stay null until they are set or read, while each list is created empty so that
	 * appending never meets a null list.
	 */
	public Manifest() {

		sctFileList = new ArrayList<String>();
		plotList    = new ArrayList<String>();
		chartList   = new ArrayList<String>();
		canvasList  = new ArrayList<String>();
		scriptList  = new ArrayList<String>();
	}

	// MEMBER VARIABLES /////////////////////////////////////////////////////////

	private String name                 = null;
	private String description          = null;
	private String modelFile            = null;
	/**
	 * There is no setter for this list, so it is always the list created in the constructor.
	 */
	private List<String> sctFileList    = null;
	private String inputDmi             = null;
	private String outputDmi            = null;
	/**
	 * Optional: writeDocument leaves out the timestep element while this is null.
	 */
	private String timestep             = null;
	private List<String> plotList       = null;
	private List<String> chartList      = null;
	private List<String> canvasList     = null;
	private List<String> scriptList     = null;

	// GETTER-SETTERS ///////////////////////////////////////////////////////////

	public void setName(String name) {
		this.name = name;
	}
	public String name() {
		return this.name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String description() {
		return this.description;
	}

	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}
	public String modelFile() {
		return this.modelFile;
	}

	public void addSctFile(String sctFile) {
		sctFileList.add(sctFile);
	}
	public List<String> sctFileList() {
		return sctFileList;
	}

	public void setInputDmi(String inputDmi) {
		this.inputDmi = inputDmi;
	}
	public String inputDmi() {
		return this.inputDmi;
	}

	public void setOutputDmi(String outputDmi) {
		this.outputDmi = outputDmi;
	}
	public String outputDmi() {
		return this.outputDmi;
	}

	public void setTimestep(String timestep) {
		this.timestep = timestep;
	}
	public String timestep() {
		return this.timestep;
	}

	public void addPlotPage(String plot) {
		plotList.add(plot);
	}
	/**
	 * Stores the given list itself rather than a copy, so later addPlotPage calls and readDocument
	 * append to the caller's list; the other list setters below behave the same way.
	 */
	public void setPlotPageList(List<String> plotList) {
		this.plotList = plotList;
	}
	public List<String> plotPageList() {
		return plotList;
	}

	public void addChart(String chart) {
		chartList.add(chart);
	}
	public void setChartList(List<String> chartList) {
		this.chartList = chartList;
	}
	public List<String> chartList() {
		return chartList;
	}

	public void addOutputCanvas(String canvas) {
		canvasList.add(canvas);
	}
	public void setOutputCanvasList(List<String> canvasList) {
		this.canvasList = canvasList;
	}
	public List<String> outputCanvasList() {
		return canvasList;
	}

	public void addScript(String script) {
		scriptList.add(script);
	}
	public void setScriptList(List<String> scriptList) {
		this.scriptList = scriptList;
	}
	public List<String> scriptList() {
		return scriptList;
	}

	public List<String> fileList() {

		// The 8 is only an initial capacity and the list grows past it. The model file comes
		// first, then the SCT files in the order they were added. For example, model "a" with SCTs
		// "b" and "c" gives [a, b, c]; a null modelFile still takes the first slot as null.
		List<String> fileList = new ArrayList<String>(8);

		// add the model file, then the SCT files
		fileList.add(modelFile);
		for ( String sctFile : sctFileList )
			fileList.add(sctFile);
		
		return fileList;
	}
	
	// READ-WRITE FUNCTIONS /////////////////////////////////////////////////////
	
	public void writeDocument(Path docFile) throws Exception {
		
		// Any failure here, including one from Utils, is rethrown as a plain Exception that names
		// the file and repeats the message; the original exception is not attached as the cause.
		try {
		// create the document
		Document doc = Utils.createDocument("modelAlternative");
		Element elem = doc.getRootElement();

		// set the simple variables
		Utils.appendElement(elem, "name", name);
		Utils.appendElement(elem, "description", description);
		Utils.appendElement(elem, "modelFile", modelFile);
		
		// set the SCT file list
		if ( ! sctFileList.isEmpty() ) {
			Element listElem = Utils.appendElement(elem, "sctFileList");
			for ( String sctFile : sctFileList )
				Utils.appendElement(listElem, "sctFile", sctFile);
		}
		
		Utils.appendElement(elem, "inputDmi", inputDmi);
		Utils.appendElement(elem, "outputDmi", outputDmi);
		if ( timestep != null )
			Utils.appendElement(elem, "timestep", timestep);
		
		// set the element list
		if ( ! plotList.isEmpty() ) {
			Element listElem = Utils.appendElement(elem, "plotList");
			for ( String plot : plotList )
				Utils.appendElement(listElem, "plot", plot);
		}
		if ( ! chartList.isEmpty() ) {
			Element listElem = Utils.appendElement(elem, "chartList");
			for ( String chart : chartList )
				Utils.appendElement(listElem, "chart", chart);
		}
		if ( ! canvasList.isEmpty() ) {
			Element listElem = Utils.appendElement(elem, "canvasList");
			for ( String canvas : canvasList )
				Utils.appendElement(listElem, "canvas", canvas);
		}
		if ( ! scriptList.isEmpty() ) {
			Element listElem = Utils.appendElement(elem, "scriptList");
			for ( String script : scriptList )
				Utils.appendElement(listElem, "script", script);
		}

		Utils.writeDocument(doc, docFile);
	} catch (Exception e) {
		throw new Exception("Error writing manifest " + docFile.toString() + ": " + e.getMessage());
	}
		
	}

	/**
	 * Only a failure to read the file is wrapped with the file name; errors while walking the
	 * elements propagate unchanged.
	 */
	public void readDocument(Path docFile) throws Exception {

		// read the manifest file
		Document doc = null;
		try {
			doc = Utils.readDocument(docFile);
		} catch (Exception e) {
			throw new Exception("Error reading manifest " + docFile.toString() + ": " + e.getMessage());
		}

		// getChildren is iterated as plain Objects, so each child is cast to Element here once
		// before the loop below matches it by name.
		List<Element> elemList = new ArrayList<Element>();
		for ( Object obj : doc.getRootElement().getChildren() )
			elemList.add((Element)obj);

		for ( Element elem : elemList ) {

			String nodeName = elem.getName();
			String nodeText = elem.getText();

			// Element names with no match are ignored. If a name repeats, the last scalar value
			// wins and list items accumulate. Items inside a list element are read whatever their
			// own tag names are.
			if ( nodeName.equals("name") )
				name = nodeText;
			else if ( nodeName.equals("description") )
				description = nodeText;
			
			else if ( nodeName.equals("modelFile") )
				modelFile = nodeText; 

			else if ( nodeName.equals("sctFileList") )
				for ( Object obj : elem.getChildren() )
					sctFileList.add( ((Element)obj).getText() );

			else if ( nodeName.equals("inputDmi") )
				inputDmi = nodeText;
			else if ( nodeName.equals("outputDmi") )
				outputDmi = nodeText;
			else if ( nodeName.equals("timestep") )
				timestep = nodeText;

			else if ( nodeName.equals("plotList") )
				for ( Object obj : elem.getChildren() )
					plotList.add( ((Element)obj).getText() );
			else if ( nodeName.equals("chartList") )
				for ( Object obj : elem.getChildren() )
					chartList.add( ((Element)obj).getText() );
			else if ( nodeName.equals("canvasList") )
				for ( Object obj : elem.getChildren() )
					canvasList.add( ((Element)obj).getText() );
			else if ( nodeName.equals("scriptList") )
				for ( Object obj : elem.getChildren() )
					scriptList.add( ((Element)obj).getText() );
		}
	}
}
