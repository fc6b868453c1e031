package org.tordadex.hec.genutils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// the "General" tab of ModelAltDlg: the model alternative's name, description, model file, DMIs
// and timestep.  it fires "IS_OK" (true when a name and an existing model file are given) and
// "MODEL" (old and new model file path) whenever the model file changes, by the Browse button or
// by typing a path and pressing Enter.

public class GeneralPanel extends JPanel {

	private static final long serialVersionUID = -3350372640839201726L;

	private JTextField nameField        = new JTextField(30);
	private JTextField descriptionField = new JTextField(30);
	private JTextField modelField       = new JTextField(30);
	private JTextField inputDmiField    = new JTextField(30);
	private JTextField outputDmiField   = new JTextField(30);
	private JTextField timestepField    = new JTextField(30);
	private String modelPath = "";
	private boolean isOk = false;

	public GeneralPanel() {

		setLayout(new GridBagLayout());

		JButton browseBtn = new JButton("Browse...");
		browseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select the TordaDex model file");
				if ( chooser.showOpenDialog(GeneralPanel.this) == JFileChooser.APPROVE_OPTION ) {
					modelField.setText(chooser.getSelectedFile().getPath());
					// Browse goes through the same path as pressing Enter, so both fire "MODEL" in
					// the same way.
					setModelPath(modelField.getText());
				}
			}
		});
		// This fires only on Enter. Typing alone does not change modelPath, so getModelFile
		// returns the last committed path.
		modelField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setModelPath(modelField.getText());
			}
		});
		// The name is checked again on every edit. The model file is checked only when its path is
		// committed.
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent ev)  { updateOk(); }
			public void removeUpdate(DocumentEvent ev)  { updateOk(); }
			public void changedUpdate(DocumentEvent ev) { updateOk(); }
		});

		addRow(0, "Name:", nameField, "name", null);
		addRow(1, "Description:", descriptionField, "description", null);
		addRow(2, "Model file:", modelField, "modelFile", browseBtn);
		addRow(3, "Input DMI:", inputDmiField, "inputDmi", null);
		addRow(4, "Output DMI:", outputDmiField, "outputDmi", null);
		addRow(5, "Timestep:", timestepField, "timestep", null);

		// the last row takes the spare height, so the fields stay at the top
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 6;
		gbc.weighty = 1.0;
		add(new JLabel(), gbc);
	}

	// one labelled field, with an optional button after it
	private void addRow(int row, String label, JTextField field, String fieldName, JButton button) {

		field.setName(fieldName);

		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object serves the whole row. Insets, gridy and anchor carry over to the
		// field and the button.
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel(label), gbc);

		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(field, gbc);

		if ( button != null ) {
			gbc.gridx = 2;
			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			add(button, gbc);
		}
	}

	// a new model path fires "MODEL", then the OK state is checked again
	private void setModelPath(String path) {
		String oldPath = modelPath;
		// The path is trimmed, so " a.dat" and "a.dat" count as the same path, and a repeat Enter
		// fires no "MODEL".
		modelPath = path.trim();
		if ( ! modelPath.equals(oldPath) )
			firePropertyChange("MODEL", oldPath, modelPath);
		updateOk();
	}

	private void updateOk() {
		// Whether the file exists is read at each call. A file deleted later is noticed only at
		// the next name edit or path commit.
		boolean ok = ! nameField.getText().trim().isEmpty()
		          && ! modelPath.isEmpty() && new File(modelPath).isFile();
		boolean wasOk = isOk;
		isOk = ok;
		// The boolean form fires only when the value changes. isOk starts false, so listeners hear
		// nothing until it first turns true.
		firePropertyChange("IS_OK", wasOk, ok);
	}

	// the model alternative's name, not the component's
	@Override
	public String getName()         { return nameField.getText().trim();    }
	public String getDescription()  { return descriptionField.getText();    }
	/**
	 * An empty path gives File(""), never null.
	 */
	public File getModelFile()      { return new File(modelPath);           }

	public void setInputDmi(String inputDmi)   { inputDmiField.setText(inputDmi);   }
	public String getInputDmi()                { return inputDmiField.getText();    }
	public void setOutputDmi(String outputDmi) { outputDmiField.setText(outputDmi); }
	public String getOutputDmi()               { return outputDmiField.getText();   }
	public void setTimestep(String timestep)   { timestepField.setText(timestep);   }
	public String getTimestep()                { return timestepField.getText();    }
}
