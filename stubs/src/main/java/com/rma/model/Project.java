// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// the host's open project, a name and a folder.
package com.rma.model;

public class Project {
	private static Project currentProject = null;
	private final String name;
	private final String projectDirectory;

	public Project(String name, String projectDirectory) {
		this.name = name;
		this.projectDirectory = projectDirectory;
	}

	public static Project getCurrentProject() {
		return currentProject;
	}

	/** The host makes a project current when it opens it. */
	public static void setCurrentProject(Project project) {
		currentProject = project;
	}

	public String getName() {
		return name;
	}

	public String getProjectDirectory() {
		return projectDirectory;
	}

	@Override
	public String toString() {
		return name;
	}
}
