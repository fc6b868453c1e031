package org.tordadex.hec.genutils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

// the following panels and dialogs are used
// - this class: a tabbed dialog used to define a new TordaDex model alternative
// - GeneralPanel: panel for the General tab of ModelAltDlg
// - FilePanel: used for selecting the SCT files for the model
// - CheckBoxPanel: panel used for the Plot Page, Chart, Canvas, and Script tabs which contains
//				 a column of check boxes.

public class ModelAltDlg extends javax.swing.JDialog {

	private static final long serialVersionUID = 7216748489794708339L;

	private JButton okBtn;
	private boolean okClicked = false;
	private RwInterface rwInterface = null;

	private GeneralPanel  genPanel    = null;
	private FilePanel     sctPanel    = null;
	private CheckBoxPanel plotPanel   = null;
	private CheckBoxPanel chartPanel  = null;
	private CheckBoxPanel canvasPanel = null;
	private CheckBoxPanel scriptPanel = null;
	private JTabbedPane tabbedPane;
	
	// define the "General" tab.  when the model file selection changes, then the model changed
	// handler is called so that it can load the model, then update the check box tabs.
	private void addGenTab()  {

		genPanel = new GeneralPanel();

		genPanel.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent ev) {

				String propertyName = ev.getPropertyName();

				if ( propertyName.equals("IS_OK") ) {
					boolean enabled = Boolean.parseBoolean(ev.getNewValue().toString());
					okBtn.setEnabled(enabled);
				}
				else if ( propertyName.equals("MODEL") ) {
					// toString() on the old value throws if the panel sends a null old value for
					// the first model selection.
					modelChangedHandler(ev.getOldValue().toString(), ev.getNewValue().toString());
				}
			}
		});
		tabbedPane.add("General", genPanel);
	}
	
	// define the "SCTs" tab.  used to select multiple sct files
	private void addSctTab() {
		
		String[] suffixes = {"sct", "sct.gz"};
		sctPanel = new FilePanel();
		sctPanel.setFileType("TordaDex SCT Files", "SCT", suffixes);
		tabbedPane.add("SCTs", sctPanel);
	}
	
	// define the panels that appear in the "Plot Pages", "Charts", "Output Canvases" and "Scripts" tabs
	private void addCheckBoxTabs() {
		
		plotPanel = new CheckBoxPanel();
		plotPanel.setEnabled(false);
		tabbedPane.add("Plot Pages", plotPanel);
		
		chartPanel = new CheckBoxPanel();
		chartPanel.setEnabled(false);
		tabbedPane.add("Charts", chartPanel);
		
		canvasPanel = new CheckBoxPanel();
		canvasPanel.setEnabled(false);
		tabbedPane.add("Output Canvases", canvasPanel);
		
		scriptPanel = new CheckBoxPanel();
		scriptPanel.setEnabled(false);
		tabbedPane.add("Scripts", scriptPanel);
	}
	
	// clear the panels of any existing contents
	private void clearCheckBoxTabs() {
		plotPanel.clearCheckBoxes();
		chartPanel.clearCheckBoxes();
		canvasPanel.clearCheckBoxes();
		scriptPanel.clearCheckBoxes();
	}

	// ModelAltDlg constructor.  the parameter is an object used to access TordaDex.
	public ModelAltDlg(RwInterface rwInterface) {


		// the icon is loaded from the classpath; a missing resource gives a null URL.
		setIconImage(Toolkit.getDefaultToolkit().getImage(ModelAltDlg.class.getResource("/Images/rwLogo16_Blue.png")));

		this.rwInterface = rwInterface;

		// use the system look and feel for the dialog GUI
		try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
		catch (Exception e) { /* do nothing */ }

		setTitle("Import TordaDex Model Alternative");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel statusLayout = new JPanel();
		statusLayout.setBorder(new EmptyBorder(2, 2, 2, 2));
		getContentPane().add(statusLayout, BorderLayout.SOUTH);
		GridBagLayout gbl_statusLayout = new GridBagLayout();
		gbl_statusLayout.columnWidths = new int[]{460, 47, 65, 0};
		gbl_statusLayout.rowHeights = new int[]{23, 0};
		gbl_statusLayout.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_statusLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		statusLayout.setLayout(gbl_statusLayout);

		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				okClicked = false;
				dispose();
			}
		});

		okBtn = new JButton("OK");
		// OK stays disabled until the General panel reports a valid state through IS_OK.
		okBtn.setEnabled(false);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				okClicked = true;
				dispose();
			}
		});

		GridBagConstraints gbc_okBtn = new GridBagConstraints();
		gbc_okBtn.anchor = GridBagConstraints.NORTHWEST;
		gbc_okBtn.insets = new Insets(0, 0, 0, 5);
		gbc_okBtn.gridx = 1;
		gbc_okBtn.gridy = 0;
		statusLayout.add(okBtn, gbc_okBtn);
		okBtn.setAlignmentX(Component.RIGHT_ALIGNMENT);

		GridBagConstraints gbc_cancelBtn = new GridBagConstraints();
		gbc_cancelBtn.anchor = GridBagConstraints.NORTHWEST;
		gbc_cancelBtn.gridx = 2;
		gbc_cancelBtn.gridy = 0;
		statusLayout.add(cancelBtn, gbc_cancelBtn);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		// add the various panels
		addGenTab();
		addSctTab();
		addCheckBoxTabs();

		setMinimumSize(new Dimension(600, 400));
		setLocationRelativeTo(null);
	}

	// populate the check box tabs with labels for each output device defined in the model
	private void modelChangedHandler(String oldFile, String modelFile) {

		// clear the check boxes
		clearCheckBoxTabs();

		// clear the workspace
		Path modelPath = null;
		// output devices are cleared before the workspace; on failure the check box tabs stay
		// empty and the model is not loaded.
		try {
			rwInterface.clearOutputDevices();
			rwInterface.clearWorkspace();
			
		} catch (Exception e) {
			showErrorDialog("Error clearing the TordaDex workspace: " + e.getMessage());
			return;
		}

		// load the model file
		String entities = null;
		List<OutputDevice> plotPageList = null, chartList = null, canvasList = null;
		List<String> scriptList = null;
		try {
			modelPath = Paths.get(modelFile);
			rwInterface.loadModelFile(modelPath);
		} catch (Exception e) {
			showErrorDialog("Error loading the TordaDex model file: " + e.getMessage());
			return;
		}
		
		// query the model for output devices
		try {
			
			entities = "plot pages";
			plotPageList = rwInterface.getOutputDevices(OutputDevice.Type.PLOTPAGE);
			
			entities = "charts";
			chartList = rwInterface.getOutputDevices(OutputDevice.Type.CHART);
			
			entities = "output canvases";
			canvasList = rwInterface.getOutputDevices(OutputDevice.Type.OUTCANVAS);
			
			entities = "scripts";
			scriptList = rwInterface.getScripts();
			
		} catch (Exception e) {
			showErrorDialog("Error getting the " + entities + ": " + e.getMessage());
		}

		// populate the output device check boxes; lists not retrieved above stay null
		List<String> nameList = new ArrayList<String>();
		if ( plotPageList != null )
			for ( OutputDevice plotPage : plotPageList )
				nameList.add(plotPage.name);
		plotPanel.setCheckBoxes(nameList);
		
		nameList = new ArrayList<String>();
		if ( chartList != null )
			for ( OutputDevice chart : chartList )
				nameList.add(chart.name);
		chartPanel.setCheckBoxes(nameList);
		
		nameList = new ArrayList<String>();
		if ( canvasList != null )
			for ( OutputDevice canvas : canvasList )
				nameList.add(canvas.name);
		canvasPanel.setCheckBoxes(nameList);
		
		// scriptList is passed as is, so CheckBoxPanel receives null when the script query fails
		// or never runs.
		scriptPanel.setCheckBoxes(scriptList);
	}

	// "get" methods are used for extracting the current selections from the dialog
	
	// get the state of the OK button
	public boolean getOkClicked() {
		return okClicked;
	}
	
	// clear the OK button
	public void clearOkClicked() {
		okClicked = false;
	}

	// get the current Model Alt Name
	@Override
	public String getName()         { return genPanel.getName();        }

	// get the current Description
	public String getDescription()  { return genPanel.getDescription(); }
	
	// get the current Model File
	public File getModelFile()      { return genPanel.getModelFile();   }

	public void setInputDmi(String inputDmi)   { genPanel.setInputDmi(inputDmi);   }
	public String getInputDmi()                { return genPanel.getInputDmi();    }
	public void setOutputDmi(String outputDmi) { genPanel.setOutputDmi(outputDmi); }
	public String getOutputDmi()               { return genPanel.getOutputDmi();   }
	public void setTimestep(String timestep)   { genPanel.setTimestep(timestep);   }
	public String getTimestep()                { return genPanel.getTimestep();    }

	// get the selected SCT files
	public List<File> getSctFileList() {
		return sctPanel.getFileList();
	}
	
	// get the selected output devices
	public List<String> getPlotPageList()    { return plotPanel.getCheckedBoxes();  }
	public List<String> getChartList()       { return chartPanel.getCheckedBoxes(); }
	public List<String> getOutputCanvasList(){ return canvasPanel.getCheckedBoxes();}
	
	// set and get the scripts
	public void setScriptList(String[] scriptList) {
		scriptPanel.setCheckBoxes(scriptList);
	}
	public List<String> getScriptList() { return scriptPanel.getCheckedBoxes(); }

	// show an error dialog to the user.  the parameter is the message to show.
	private void showErrorDialog(String msg) {
		try {
			JOptionPane.showMessageDialog(this, msg, "Import Model Alternative Error", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) { }		
	}
}
