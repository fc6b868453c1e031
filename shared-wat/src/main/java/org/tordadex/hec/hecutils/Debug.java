/*
 * Writes diagnostic dumps of model alternatives, data locations, compute options, run time windows
 * and graphic elements to Log. The output is nested through Log indentation. Each method pushes
 * and pops its indents in pairs, so the indent level is the same afterwards, and nested calls such
 * as printDataLoc to printModelAlt to printComputeOptions to printRunTimeWindow indent one level
 * deeper at each step. The shared terse flag decides which secondary fields appear.
 */
package org.tordadex.hec.hecutils;

import hec.model.RunTimeWindow;

import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.model.DssDataLocation;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;

import java.util.List;

import org.tordadex.hec.genutils.Log;

public class Debug {
	/**
	 * Public and static, so this one setting governs every print method; while true, fields such
	 * as description, program, simulation name and run directory, and the run time window, are
	 * skipped.
	 */
	public static boolean terse = true;
	
	public static void printModelAlt(List<ModelAlternative> modelAltList) {
		for (ModelAlternative modelAlt : modelAltList) {
			printModelAlt(modelAlt);
		}
	}
	
	public static void printModelAlt(ModelAlternative modelAlt) {
		// The " >> " prefix marks the start of each entry and is popped right after the name, so
		// the remaining fields sit under a plain four-space indent.
		Log.pushIndent(" >> ");
		Log.info("Name: " + modelAlt.getName());
		Log.popIndent();
		Log.pushIndent("    ");
		if (!terse) {
			Log.info("Description: " + modelAlt.getDescription());
			Log.info("Program: " + modelAlt.getProgram());
		}
		Log.info("File Name: " + modelAlt.getFilename());
		if (!terse) {
			Log.info("Simulation Name: " + modelAlt.getSimulationName());
		}
		// Guarded because printComputeOptions dereferences its argument without a check.
		if (modelAlt.getComputeOptions() == null) {
			Log.info("Compute Options: null");
		} else {
			Log.info("Compute Options:");
			printComputeOptions(modelAlt.getComputeOptions());
		}
		Log.popIndent();
	}
	
	public static void printDataLoc(List<DataLocation> dataLocList) {
		for (DataLocation dataLoc : dataLocList) {
			printDataLoc(dataLoc);
		}
	}
	
	public static void printDataLoc(DataLocation dataLoc) {
		Log.pushIndent(" >> ");
		Log.info("Name: " + dataLoc.getName());
		Log.popIndent();
		Log.pushIndent("    ");
		Log.info("Parameter: " + dataLoc.getParameter());
		// Only the DssDataLocation subtype exposes a DSS file, so that extra block is printed one
		// indent level deeper and only for that subtype.
		if (dataLoc instanceof DssDataLocation) {
			DssDataLocation dssLoc = (DssDataLocation) dataLoc;
			Log.pushIndent("    ");
			Log.info("DSS Data Location");
			Log.info("DSS File: " + dssLoc.get_dssFile());
			Log.popIndent();
		}
		Log.info("DSS Path: " + dataLoc.getDssPath());
		if (!terse) {
			// The model alternative is printed only in verbose mode, as a nested entry with its
			// own marker.
			if (dataLoc.getModelAlternative() == null) {
				Log.info("Model Alternative: null");
			} else {
				Log.info("Model Alternative:");
				printModelAlt(dataLoc.getModelAlternative());
			}
		}
		// The linked-to location is printed by a recursive call, so each link in a chain adds
		// another nested entry with its own " >> " marker.
		if (dataLoc.getLinkedToLocation() == null) {
			Log.info("Linked To Location: null");
		} else {
			Log.info("Linked To Location:");
			printDataLoc(dataLoc.getLinkedToLocation());
		}
		if (!terse) {
			Log.info("Model To Link To: " + dataLoc.getModelToLinkTo());
			Log.info("Alternative Name: " + dataLoc.getAlternativeName());
			Log.info("Previous Model Index: " + dataLoc.getPrevModelIndex());
			Log.info("Description: " + dataLoc.getDescription());
			Log.info("Data Type: " + dataLoc.getType());
		}
		Log.popIndent();
	}
	
	public static void printComputeOptions(ComputeOptions options) {
		Log.pushIndent("    ");
		Log.info("DSS File: " + options.getDssFilename());
		Log.info("F Part: " + options.getFpart());
		if (!terse) {
			Log.info("Simulation Name: " + options.getSimulationName());
			Log.info("Run Directory: " + options.getRunDirectory());
			// printRunTimeWindow calls toString on the start and end times directly, so only the
			// window itself is checked for null here.
			if (options.getRunTimeWindow() == null) {
				Log.info("Run Time Window: null");
			} else {
				Log.info("Run Time Window:");
				printRunTimeWindow(options.getRunTimeWindow());
			}
			Log.info("Force Compute: " + options.shouldForceCompute());
		}
		Log.popIndent();
	}
	
	public static void printRunTimeWindow(RunTimeWindow window) {
		Log.pushIndent("    ");
		Log.info("Start Time: " + window.getStartTime().toString());
		Log.info("End Time: " + window.getEndTime().toString());
		Log.popIndent();
	}
	
	public static void printGraphicElem(List<GraphicElement> graphElemList) {
		for (GraphicElement graphElem : graphElemList) {
			printGraphicElem(graphElem);
		}
	}
	
	public static void printGraphicElem(GraphicElement graphElem) {
		Log.pushIndent(" >> ");
		Log.info("Type: " + graphElem.getElementType());
		Log.info("Name: " + graphElem.getName());
		Log.popIndent();
	}
}
