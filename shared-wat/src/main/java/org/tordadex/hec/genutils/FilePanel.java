/*
 * Keeps a user-built list of files. Add opens a multi-select chooser filtered by the suffixes
 * given to setFileType, and Remove deletes the selected entries. Only existing regular files with
 * a matching suffix that are not yet listed are added, so the model holds no duplicates.
 * getFileList returns the files in the order they were added.
 */
package org.tordadex.hec.genutils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

// a list of files: Add picks files whose names end in one of the given suffixes, Remove drops the
// selected ones.

public class FilePanel extends JPanel {

	private static final long serialVersionUID = 5837010766327541172L;

	private DefaultListModel<File> fileModel = new DefaultListModel<File>();
	private JList<File> fileList = new JList<File>(fileModel);
	private String description = "Files";
	private String typeName = "";
	/**
	 * Empty until setFileType is called. Until then hasSuffix is false for every file, so Add
	 * lists nothing.
	 */
	private String[] suffixes = {};

	public FilePanel() {

		setLayout(new BorderLayout(4, 4));
		fileList.setName("fileList");
		add(new JScrollPane(fileList), BorderLayout.CENTER);

		JButton addBtn = new JButton("Add...");
		addBtn.setName("add");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addFiles();
			}
		});

		JButton removeBtn = new JButton("Remove");
		removeBtn.setName("remove");
		removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// removeElement drops the first equal entry; because the model has no duplicates,
				// each selected file goes exactly once.
				for ( File file : fileList.getSelectedValuesList() )
					fileModel.removeElement(file);
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(addBtn);
		buttons.add(removeBtn);
		add(buttons, BorderLayout.SOUTH);
	}

	// the description and name shown in the file chooser, and the suffixes (without the leading
	// period) a file name must end in
	public void setFileType(String description, String name, String[] suffixes) {
		this.description = description;
		this.typeName = name;
		this.suffixes = suffixes;
	}

	/**
	 * Only the end of the name is compared, case-sensitively, with a period and the suffix. For
	 * example, b.sct.gz matches the suffix gz but not sct.
	 */
	private boolean hasSuffix(File file) {
		for ( String suffix : suffixes )
			if ( file.getName().endsWith("." + suffix) )
				return true;
		return false;
	}

	private void addFiles() {

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Add " + typeName + " files");
		chooser.setMultiSelectionEnabled(true);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				// Directories pass the filter so the user can browse into folders. They are never
				// added, since addFiles requires isFile.
				return file.isDirectory() || hasSuffix(file);
			}
			public String getDescription() {
				// For example, description "SCT files" with suffixes {"sct", "gz"} shows "SCT
				// files (*.sct, *.gz)".
				return description + " (*." + String.join(", *.", suffixes) + ")";
			}
		});
		if ( chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION )
			return;

		// Each chosen file is checked again here, so only a regular file with a listed suffix that
		// is not already in the model gets in.
		for ( File file : chooser.getSelectedFiles() )
			if ( file.isFile() && hasSuffix(file) && ! fileModel.contains(file) )
				fileModel.addElement(file);
	}

	public List<File> getFileList() {
		// Collections.list copies the elements into a new ArrayList, so later changes to the panel
		// do not show in the returned list.
		return Collections.list(fileModel.elements());
	}
}
