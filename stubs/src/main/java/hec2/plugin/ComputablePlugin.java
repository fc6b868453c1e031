// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what the host calls on every computable plug-in it has loaded.
package hec2.plugin;

import com.rma.model.Project;

import hec.heclib.util.HecTime;
import hec.watershed.model.Condition;

import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.lang.OutputException;
import hec2.plugin.model.ModelAlternative;

import java.util.List;

public interface ComputablePlugin {
	public String getName();
	public String getVersion();
	public String getDirectory();
	public boolean openProject(Project proj);
	public boolean close(boolean appExiting);
	public boolean displayApplication();
	public boolean canImport();
	public void importData();
	public boolean displayApplication(ModelAlternative modAlt);
	public List<ModelAlternative> getModelAlternatives(Condition cond);
	public void editAlternative(ModelAlternative modAlt);
	public List<GraphicElement> getGraphicElements(ModelAlternative modAlt);
	public boolean displayEditor(GraphicElement graphElem);
	public List<EditAction> getEditActions(ModelAlternative modAlt);
	public void editAction(String editAct, ModelAlternative modAlt);
	public List<OutputElement> getOutputReports(ModelAlternative modAlt);
	public boolean displayOutput(OutputElement outElem, List<ModelAlternative> modAltList)
	  throws OutputException;
	public List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction);
	public boolean setDataLocations(ModelAlternative modAlt, List<DataLocation> dataLocList)
	  throws ModelLinkingException;
	public boolean needToCompute(ModelAlternative modAlt, HecTime lastCompTime);
	public boolean compute(ModelAlternative modAlt);
	public boolean cancelCompute();
	public void addMap(String map);
	public void removeMap(String map);
	public void addComputeProgressListener(com.rma.model.ComputeProgressListener listener);
}
