/*
 * Builds paths under a "tordadex" subfolder of a project's directory, and creates that folder
 * along with an "icons" child. getProjDir uses the current project when given null. It returns
 * null when the project has no directory. Both getProjFile and createProjDir resolve their paths
 * through it. Failures are rethrown with a message naming the step that failed.
 */
package org.tordadex.hec.hecutils;

import com.rma.model.Project;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.tordadex.hec.genutils.Utils;

public class ProjUtils {
	public static void createProjDir(Project proj, Path[] pathAry) throws Exception {
		Path projDir = null;
		try {
			// Get the project directory
			projDir = getProjDir(proj);
			
			// Create the project directory
			try {
				Utils.createDirectory(projDir, false);
			} catch (Exception e) {
				throw new Exception("Error creating the project directory " + projDir.toString() + ": " + e.getMessage()); 
			}
			
			// Create the icon directory
			Path iconDir = Paths.get(projDir.toString(), "icons");
			// The icon path is returned through the first slot of the caller's array, so pathAry
			// needs at least one element. The slot is set before the directory is created, so it
			// is filled even if creation then fails.
			pathAry[0] = iconDir;
			try {
				Utils.createDirectory(iconDir, false);
			} catch (Exception e) {
				throw new Exception("Error creating the icon directory " + iconDir.toString() + ": " + e.getMessage()); 
			}
		} catch (Exception e) {
			// Inner messages are wrapped again, for example "Cannot create the project directory:
			// Error creating the icon directory ...".
			throw new Exception("Cannot create the project directory: " + e.getMessage());
		}
	}
	
	public static Path getProjDir(Project proj) throws Exception {
		// Get the project directory
		Project myProj = proj != null ? proj : Project.getCurrentProject();
		// A project without a directory yields null rather than an exception.
		if (myProj.getProjectDirectory() == null)
			return null;
		
		Path projDir = null;
		try {
			// The TordaDex files live in a "tordadex" subfolder of the project directory.
			projDir = Paths.get(myProj.getProjectDirectory(), "tordadex");
		} catch (Exception e) {
			throw new Exception("Cannot determine the project directory: " + e.getMessage());
		}
		return projDir;
	}
	
	public static Path getProjFile(Project proj, String fileName) throws Exception {
		Path filePath = null;
		
		try {
			// Get the project directory
			Path projDir = getProjDir(proj);
			
			// Create the file path
			filePath = Paths.get(projDir.toString(), fileName);
		} catch (Exception e) {
			// Any failure is rethrown with the requested file name, for example "Cannot determine
			// the project file path for a.xml: ...".
			throw new Exception("Cannot determine the project file path for " + fileName + ": " + e.getMessage());
		}
		return filePath;
	}
}
