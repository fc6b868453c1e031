// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// an object drawn on the host's map, with the output actions offered on it.
package hec2.map;

import hec.map.crs.CoordinateReferenceSystem;

import hec2.plugin.action.OutputElement;
import hec2.plugin.model.ModelAlternative;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphicElement {
	private String name;
	private String description;
	private ModelAlternative modelAlternative;
	private String programName;
	private String iconFilename;
	private CoordinateReferenceSystem coordinateReferenceSystem;
	private final List<OutputElement> outputActions = new ArrayList<OutputElement>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public ModelAlternative getModelAlternative() { return modelAlternative; }
	public void setModelAlternative(ModelAlternative modelAlternative) { this.modelAlternative = modelAlternative; }
	public String getProgramName() { return programName; }
	public void setProgramName(String programName) { this.programName = programName; }
	public String getIconFilename() { return iconFilename; }
	public void setIconFilename(String iconFilename) { this.iconFilename = iconFilename; }
	public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs) { coordinateReferenceSystem = crs; }
	public CoordinateReferenceSystem getCoordinateReferenceSystem() { return coordinateReferenceSystem; }

	public void addOutputAction(OutputElement outputAction) {
		outputActions.add(outputAction);
	}

	public List<OutputElement> getOutputActions() {
		return outputActions;
	}

	/** The kind of map element, such as "Reservoir". */
	public String getElementType() {
		return getClass().getSimpleName().replace("Element", "");
	}

	@Override
	public String toString() {
		return name;
	}
}
