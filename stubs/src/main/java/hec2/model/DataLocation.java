// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// a model's input or output slot, which the host links to another model's location.
package hec2.model;

import hec2.plugin.model.ModelAlternative;

public class DataLocation {
	private String name;
	private String parameter;
	private String dssPath;
	private DataLocationType type;
	private ModelAlternative modelAlternative;
	private DataLocation linkedToLocation;
	private int prevModelIndex;
	private String modelToLinkTo;
	private String alternativeName;
	private String description;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParameter() { return parameter; }
	public void setParameter(String parameter) { this.parameter = parameter; }
	public String getDssPath() { return dssPath; }
	public void setDssPath(String dssPath) { this.dssPath = dssPath; }
	public DataLocationType getType() { return type; }
	public void setType(DataLocationType type) { this.type = type; }
	public ModelAlternative getModelAlternative() { return modelAlternative; }
	public void setModelAlternative(ModelAlternative modelAlternative) { this.modelAlternative = modelAlternative; }
	public DataLocation getLinkedToLocation() { return linkedToLocation; }
	public void setLinkedToLocation(DataLocation linkedToLocation) { this.linkedToLocation = linkedToLocation; }
	/** Which earlier model in the host's run the link reaches back to. */
	public int getPrevModelIndex() { return prevModelIndex; }
	public void setPrevModelIndex(int prevModelIndex) { this.prevModelIndex = prevModelIndex; }
	public String getModelToLinkTo() { return modelToLinkTo; }
	public String getAlternativeName() { return alternativeName; }
	public String getDescription() { return description; }

	@Override
	public String toString() {
		return name + "." + parameter;
	}
}
