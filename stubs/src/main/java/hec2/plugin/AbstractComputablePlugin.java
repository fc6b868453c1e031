// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the base class of a plug-in that the host computes. It keeps the plug-in's name and run order,
// shows host messages on standard output, and holds the host's compute progress listeners.
package hec2.plugin;

import com.rma.message.Message;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Project;

import hec.watershed.model.Condition;

import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.model.ProgramOrderItem;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.lang.OutputException;
import hec2.plugin.model.ModelAlternative;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComputablePlugin {
	/** Null until the host adds a listener. */
	protected List<ComputeProgressListener> _computeListeners = null;
	private String name;
	private ProgramOrderItem programOrderItem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProgramOrderItem(ProgramOrderItem programOrderItem) {
		this.programOrderItem = programOrderItem;
	}

	/** The host's message window: here, standard output. */
	public void addMessage(Message msg) {
		System.out.println("[" + colorName(msg.getColor()) + "] " + msg.getText());
	}

	private static String colorName(java.awt.Color c) {
		return c == null ? "none" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/** The host's compute window listens to the compute through this. */
	public void addComputeProgressListener(ComputeProgressListener listener) {
		if (_computeListeners == null)
			_computeListeners = new ArrayList<ComputeProgressListener>();
		_computeListeners.add(listener);
	}

	public abstract String getDirectory();
	public abstract String getVersion();
	public abstract String getLogfile();
	public abstract boolean createProject(Project proj);
	public abstract boolean openProject(Project proj);
	public abstract boolean saveProject();
	public abstract String getProjectName();
	public abstract boolean close(boolean appExiting);
	public abstract boolean displayApplication();
	protected abstract boolean canImport();
	protected abstract void importData();
	protected abstract boolean displayApplication(ModelAlternative modAlt);
	protected abstract List<ModelAlternative> getModelAlternatives(Condition cond);
	protected abstract List<GraphicElement> getGraphicElements(ModelAlternative modAlt);
	protected abstract boolean displayEditor(GraphicElement graphElem);
	protected abstract List<EditAction> getEditActions(ModelAlternative modAlt);
	protected abstract void editAction(String editAct, ModelAlternative modAlt);
	protected abstract List<OutputElement> getOutputReports(ModelAlternative modAlt);
	protected abstract boolean displayOutput(OutputElement outElem, List<ModelAlternative> modAltList)
	  throws OutputException;
	protected abstract List<DataLocation> getDataLocations(ModelAlternative modAlt, int direction);
	protected abstract boolean setDataLocations(ModelAlternative modAlt, List<DataLocation> dataLocList)
	  throws ModelLinkingException;
	protected abstract boolean needToCompute();
	protected abstract boolean compute(ModelAlternative modAlt);
	protected abstract boolean cancelCompute();
}
