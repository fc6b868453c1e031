// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here: a short example
// that plays the host. It loads a plug-in the way the host does, by calling its class's static
// main, takes the plug-in that registered itself, opens a project folder with it, and then calls
// the plug-in for each command typed, one a line (names with spaces are quoted).
//   usage: HostExample <plug-in class> <project folder>
package example;

import com.rma.model.ComputeProgressListener;
import com.rma.model.Project;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec.watershed.model.Condition;

import hec2.map.GraphicElement;
import hec2.map.graphicElements.IconElement;
import hec2.map.graphicElements.JunctionElement;
import hec2.map.graphicElements.ReachElement;
import hec2.map.graphicElements.ReservoirElement;
import hec2.model.DataLocation;
import hec2.plugin.ComputablePlugin;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import hec2.rts.plugin.RtsPlugin;
import hec2.rts.plugin.RtsPluginManager;
import hec2.rts.plugin.reachJunctionMapper.GraphicElementMappingPlugin;
import hec2.rts.plugin.reachJunctionMapper.Junction2StreamInfo;
import hec2.rts.plugin.reachJunctionMapper.Reach2StreamInfo;
import hec2.rts.ui.RtsTabType;
import hec2.wat.plugin.WatPluginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostExample {
	private static final String USAGE = String.join("\n",
		"commands: import | alts | show [alt] | elements <alt> | editor <alt> <element>",
		"  actions <alt> | act <alt> <command> | reports <alt> | output <alt> <command>",
		"  locations <alt> in|out | link <alt> <name> <parameter> <dssPath> [prevIdx]",
		"  compute <alt> <start> <end> <dssFile> <fPart> [<runDir>] [frm] | cancel",
		"  RTS and CAVI: global <tab> | forecast <alt> <runDir> | back <alt> <runDir> | closeforecast",
		"  mapjunction [<alt> <junction> <stream> <station>] | mapreach [<alt> <reach> <stream> <up> <down>]",
		"  mappings <alt> | savereaches",
		"  quit");

	private final ComputablePlugin plugin;
	private final Map<String, ModelAlternative> alts = new HashMap<String, ModelAlternative>();
	private List<DataLocation> lastInput = null;
	private String lastRunDir = "";
	private Thread computeThread = null;

	private HostExample(ComputablePlugin plugin) {
		this.plugin = plugin;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: HostExample <plug-in class> <project folder>");
			System.exit(2);
		}
		// The host calls the plug-in class's main, and the plug-in registers itself.
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object)new String[0]);
		List<? extends ComputablePlugin> registered = WatPluginManager.getPlugins().isEmpty()
		  ? RtsPluginManager.getPlugins() : WatPluginManager.getPlugins();
		if (registered.isEmpty()) {
			System.err.println(args[0] + " registered no plug-in");
			System.exit(1);
		}
		HostExample host = new HostExample(registered.get(registered.size() - 1));

		File folder = new File(args[1]).getAbsoluteFile();
		folder.mkdirs();
		Project project = new Project(folder.getName(), folder.getPath());
		Project.setCurrentProject(project);
		System.out.println("openProject: " + host.plugin.openProject(project));
		System.out.println(host.plugin.getName() + " " + host.plugin.getVersion());
		host.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	private void run(BufferedReader in) throws Exception {
		String line;
		System.out.println(USAGE);
		System.out.print("host> ");
		System.out.flush();
		while ((line = in.readLine()) != null) {
			List<String> words = split(line);
			if (!words.isEmpty()) {
				if (words.get(0).equals("quit"))
					break;
				try {
					if (!command(words.get(0), words.subList(1, words.size())))
						System.out.println(USAGE);
				}
				catch (RuntimeException ex) {
					System.out.println("error: " + ex);
				}
			}
			System.out.print("host> ");
			System.out.flush();
		}
		if (computeThread != null)
			computeThread.join();
		System.out.println("close: " + plugin.close(true));
		System.exit(0);
	}

	/** Runs one command; false for a wrong command or a missing argument. */
	private boolean command(String cmd, List<String> args) throws Exception {
		int n = args.size();
		switch (cmd) {
		case "import":
			plugin.importData();
			System.out.println("import dialog open; the import happens when it closes with OK");
			return true;
		case "alts":
			for (ModelAlternative alt : plugin.getModelAlternatives(new Condition()))
				System.out.println(alt.getName() + " - " + alt.getDescription());
			return true;
		case "show":
			print(n == 0 ? plugin.displayApplication() : plugin.displayApplication(alt(args.get(0))));
			return true;
		case "elements":
			if (n != 1) return false;
			for (GraphicElement elem : plugin.getGraphicElements(alt(args.get(0))))
				printElement(elem);
			return true;
		case "editor":
			if (n != 2) return false;
			for (GraphicElement elem : plugin.getGraphicElements(alt(args.get(0))))
				if (elem.getName().equals(args.get(1))) {
					print(plugin.displayEditor(elem));
					return true;
				}
			System.out.println("no element " + args.get(1));
			return true;
		case "actions":
			if (n != 1) return false;
			print(plugin.getEditActions(alt(args.get(0))));
			return true;
		case "act":
			if (n != 2) return false;
			plugin.editAction(args.get(1), alt(args.get(0)));
			return true;
		case "reports":
			if (n != 1) return false;
			print(plugin.getOutputReports(alt(args.get(0))));
			return true;
		case "output":
			if (n != 2) return false;
			for (OutputElement out : plugin.getOutputReports(alt(args.get(0))))
				if (out.getCommand().equals(args.get(1))) {
					out.setModelAlternative(alt(args.get(0)));
					print(plugin.displayOutput(out, Arrays.asList(alt(args.get(0)))));
					return true;
				}
			System.out.println("no report " + args.get(1));
			return true;
		case "locations":
			if (n != 2 || !args.get(1).matches("in|out")) return false;
			List<DataLocation> locs = plugin.getDataLocations(alt(args.get(0)), args.get(1).equals("in") ? 0 : 1);
			if (args.get(1).equals("in"))
				lastInput = locs;
			for (DataLocation loc : locs)
				System.out.println(loc + " " + loc.getDssPath() + (loc.getLinkedToLocation() == null ? ""
				  : " -> " + loc.getLinkedToLocation().getDssPath() + " (previous model " + loc.getPrevModelIndex() + ")"));
			return true;
		case "link":
			if (n != 4 && n != 5) return false;
			return link(alt(args.get(0)), args.get(1), args.get(2), args.get(3), n == 5 ? Integer.parseInt(args.get(4)) : 0);
		case "compute":
			if (n < 5 || n > 7) return false;
			compute(args);
			return true;
		case "cancel":
			print(plugin.cancelCompute());
			return true;
		default:
			if (plugin instanceof RtsPlugin)
				return rtsCommand((RtsPlugin)plugin, cmd, args);
			return false;
		}
	}

	private boolean rtsCommand(RtsPlugin rts, String cmd, List<String> args) {
		GraphicElementMappingPlugin mapping = (GraphicElementMappingPlugin)rts;
		int n = args.size();
		switch (cmd) {
		case "global":
			if (n != 1) return false;
			print(rts.getGlobalEditActions(RtsTabType.valueOf(args.get(0).toUpperCase())));
			return true;
		case "forecast": case "back":
			if (n != 2) return false;
			ModelAlternative alt = alt(args.get(0));
			ComputeOptions opts = new ComputeOptions();
			opts.setRunDirectory(lastRunDir = args.get(1));
			alt.setComputeOptions(opts);
			print(rts.copyModelFiles(alt, args.get(1), cmd.equals("forecast")));
			return true;
		case "closeforecast":
			print(rts.closeForecast(lastRunDir));
			return true;
		case "mapjunction": case "mapreach":
			if (n == 0) {
				// the global mapper actions, as the host's map menu performs them
				for (EditAction act : rts.getGlobalEditActions(RtsTabType.WATERSHED))
					if (act.getLabel().startsWith(cmd.equals("mapjunction") ? "Junction" : "Reach"))
						rts.editAction(act.getCommand(), null);
				return true;
			}
			if (cmd.equals("mapjunction") && n == 4) {
				JunctionElement junction = new JunctionElement();
				junction.setName(args.get(1));
				mapping.setJunctionLocationMapping(alt(args.get(0)), junction,
				  new Junction2StreamInfo(args.get(2), Double.parseDouble(args.get(3))));
				return true;
			}
			if (cmd.equals("mapreach") && n == 5) {
				ReachElement reach = new ReachElement();
				reach.setName(args.get(1));
				mapping.setReachToStreamMapping(alt(args.get(0)), reach, new Reach2StreamInfo(args.get(2),
				  Double.parseDouble(args.get(3)), Double.parseDouble(args.get(4))));
				return true;
			}
			return false;
		case "mappings":
			if (n != 1) return false;
			System.out.println("junctions: " + mapping.getJunctionLocationMappings(alt(args.get(0))));
			System.out.println("reaches: " + mapping.getReachToStreamMappings(alt(args.get(0))));
			return true;
		case "savereaches":
			mapping.saveReachMappings();
			return true;
		default:
			return false;
		}
	}

	/** The host's model alternative of that name, kept with the compute options given to it. */
	private ModelAlternative alt(String name) {
		if (!alts.containsKey(name))
			for (ModelAlternative alt : plugin.getModelAlternatives(new Condition()))
				if (alt.getName().equals(name))
					alts.put(name, alt);
		if (!alts.containsKey(name)) {
			ModelAlternative alt = new ModelAlternative();
			alt.setName(name);
			alt.setProgram(plugin.getName());
			return alt;
		}
		return alts.get(name);
	}

	/** Sets the last input list, with that location linked to a location with that DSS path. */
	private boolean link(ModelAlternative alt, String name, String parameter, String dssPath, int prevIdx)
	  throws Exception {
		if (lastInput == null)
			lastInput = plugin.getDataLocations(alt, 0);
		for (DataLocation loc : lastInput)
			if (loc.getName().equals(name) && loc.getParameter().equals(parameter)) {
				DataLocation linkedTo = new DataLocation();
				linkedTo.setName(name);
				linkedTo.setParameter(parameter);
				linkedTo.setDssPath(dssPath);
				loc.setLinkedToLocation(linkedTo);
				loc.setPrevModelIndex(prevIdx);
				print(plugin.setDataLocations(alt, new ArrayList<DataLocation>(lastInput)));
				return true;
			}
		System.out.println("no input location " + name + "." + parameter);
		return true;
	}

	private void compute(List<String> args) {
		final ModelAlternative alt = alt(args.get(0));
		boolean frm = args.get(args.size() - 1).equals("frm");
		ComputeOptions opts = frm ? new hec2.wat.model.ComputeOptions() : new ComputeOptions();
		if (frm)
			((hec2.wat.model.ComputeOptions)opts).setFrmCompute(true);
		opts.setRunTimeWindow(new RunTimeWindow(new HecTime(args.get(1)), new HecTime(args.get(2))));
		opts.setDssFilename(args.get(3));
		opts.setFpart(args.get(4));
		if (args.size() > (frm ? 6 : 5))
			opts.setRunDirectory(args.get(5));
		alt.setComputeOptions(opts);
		System.out.println("needToCompute: " + plugin.needToCompute(alt, null));
		if (computeThread == null)
			plugin.addComputeProgressListener(new ComputeProgressListener() {
				public void addMessage(String msg)        { System.out.println("compute: " + msg); }
				public void addWarningMessage(String msg) { System.out.println("compute warning: " + msg); }
				public void addErrorMessage(String msg)   { System.out.println("compute error: " + msg); }
				public void setModelPosition(int pct)     { System.out.println("compute: " + pct + "%"); }
			});
		computeThread = new Thread(() -> System.out.println("compute: " + plugin.compute(alt)), "host compute");
		computeThread.start();
	}

	private static void printElement(GraphicElement elem) {
		String where = "";
		if (elem instanceof ReservoirElement)
			where = ((ReservoirElement)elem).getReferencePt() + " icon " + ((ReservoirElement)elem).getMapIconPath();
		else if (elem instanceof IconElement)
			where = ((IconElement)elem).getPoint() + " icon " + ((IconElement)elem).getIconName();
		System.out.println(elem.getElementType() + " " + elem.getName() + " " + where);
		for (OutputElement out : elem.getOutputActions())
			System.out.println("    " + out);
	}

	private static void print(Object result) {
		if (result instanceof List)
			for (Object item : (List<?>)result)
				System.out.println(item);
		else
			System.out.println(result);
	}

	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = WORD.matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		return words;
	}
}
