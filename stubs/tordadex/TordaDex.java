// Stand-in for the TordaDex reservoir-operations engine, which does not run here. The launcher
// tordadex.exe beside this file runs it with the JDK alone, as the plug-ins start the engine:
//   tordadex.exe --cwms --server <port> --diagfile <file> --status2stdout
// It serves one connection on 127.0.0.1:<port>, one XML document a line each way, and answers
// every request from the model it has loaded (the plain XML format of example/TordaBasin.xml).
// Every line it gets and sends goes to the diagnostics file; compute status also goes to
// standard output with --status2stdout. It ends on "exit" or when the connection closes.

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TordaDex {

	/** The object types the engine knows, as the plug-ins name them. */
	static final List<String> OBJECT_TYPES = Arrays.asList(
		"AggDistributionCanal", "AggDiversionSite", "AggReach", "Bifurcation", "Canal",
		"Confluence", "ControlPoint", "DataObj", "DiversionObject", "GroundWaterStorage",
		"InlinePower", "InlinePump", "LevelPowerReservoir", "PipeJunction", "Pipeline",
		"PumpedStorage", "Reach", "SlopePowerReservoir", "SnapShotObj", "StorageReservoir",
		"StreamGage", "Thermal", "WaterUser");
	static final List<String> DEVICE_TYPES = Arrays.asList("PLOTPAGE", "CHART", "OUTCANVAS");
	static final DateTimeFormatter RUN_DATE = DateTimeFormatter.ofPattern("MM-dd-u HH:mm");
	static final Pattern TIMESTEP = Pattern.compile("(\\d+)\\s+(MINUTE|HOUR|DAY)S?", Pattern.CASE_INSENSITIVE);
	static final int BLOCK_STEPS = 24;
	static final long BLOCK_PAUSE_MS = 25;

	/** A refused request: its message goes back in a nak. */
	static class Nak extends Exception {
		Nak(String msg) { super(msg); }
	}

	static class SimObj {
		String type, name, x, y, description;
	}

	static class Device {
		String id, type, name;
		List<String> objects = new ArrayList<>();
	}

	static class Location {
		String object, slot, dssPath, type;
	}

	/** A model read from its file. */
	static class Model {
		Document doc;
		String wkt;
		List<SimObj> objects = new ArrayList<>();
		List<Device> devices = new ArrayList<>();
		List<String> scripts = new ArrayList<>();
		Map<String, List<String>> rplSets = new LinkedHashMap<>();	// kind, set names
		Map<String, List<Location>> dmis = new LinkedHashMap<>();

		SimObj object(String name) {
			for (SimObj obj : objects)
				if (obj.name.equals(name)) return obj;
			return null;
		}

		Device device(String name) {
			for (Device dev : devices)
				if (dev.name.equals(name)) return dev;
			return null;
		}
	}

	/** One DMI's settings: the DSS file and, for input, the DSS path of each linked slot. */
	static class DmiConfig {
		String dssFile, fPart;
		Map<String, String> paths = new HashMap<>();
	}

	private final PrintWriter diag;
	private final boolean statusToStdout;
	private PrintWriter out;
	private File modelFile;
	private Model model;
	private LocalDateTime runStart, runEnd;
	private long stepAmount = 1;
	private ChronoUnit stepUnit = ChronoUnit.HOURS;
	private boolean haveRunParam = false;
	private final Map<String, DmiConfig> dmiConfigs = new HashMap<>();
	private boolean inputInvoked = false;
	private volatile Thread computeThread;
	private volatile boolean cancel;

	TordaDex(PrintWriter diag, boolean statusToStdout) {
		this.diag = diag;
		this.statusToStdout = statusToStdout;
	}

	public static void main(String[] args) throws Exception {
		int port = -1;
		String diagFile = null;
		boolean statusToStdout = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--server")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--diagfile")) diagFile = args[++i];
			else if (args[i].equals("--status2stdout")) statusToStdout = true;
		}
		if (port < 0 || diagFile == null) {
			System.err.println("usage: tordadex.exe --cwms --server <port> --diagfile <file> [--status2stdout]");
			System.exit(2);
		}
		try (PrintWriter diag = new PrintWriter(new FileWriter(diagFile, StandardCharsets.UTF_8), true);
		     ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			Socket socket = server.accept();
			server.close();
			new TordaDex(diag, statusToStdout).serve(socket);
		}
		System.exit(0);
	}

	void serve(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		String line;
		while ((line = in.readLine()) != null) {
			diag("<- " + line);
			String request = "?";
			try {
				Element req = parse(line).getDocumentElement();
				request = req.getTagName();
				if (request.equals("exit"))
					break;
				String reply = handle(request, req);
				if (reply != null)
					send(reply);
			}
			catch (Nak nak) {
				send("<nak><msg>" + esc(nak.getMessage()) + "</msg></nak>");
			}
			catch (Exception ex) {
				send("<nak><msg>" + esc(request + ": " + ex) + "</msg></nak>");
			}
		}
		cancel = true;
		socket.close();
	}

	synchronized void send(String line) {
		diag("-> " + line);
		out.println(line);
	}

	synchronized void diag(String line) {
		diag.println(line);
	}

	/** The reply to one request, or null when the request has none (yet). */
	String handle(String request, Element req) throws Exception {
		switch (request) {
		case "hello": case "showWorkspace": case "hideWorkspace": case "openDiagDialog":
			return ack(request);
		case "clearWorkspace":
			model = null;
			modelFile = null;
			haveRunParam = false;
			dmiConfigs.clear();
			inputInvoked = false;
			return ack(request);
		case "loadModelFile":
			return loadModelFile(new File(child(req, "modelFile")));
		case "getSimObjIconFiles":
			return writeIcons(new File(child(req, "iconDir")));
		case "cancelCompute":
			// During a compute the compute's own reply answers it.
			if (computeThread != null) {
				cancel = true;
				return null;
			}
			return ack(request);
		default:
			return query(request, req, model());
		}
	}

	/** The requests that need a loaded model. */
	String query(String request, Element req, Model m) throws Exception {
		switch (request) {
		case "saveModelFile":
			TransformerFactory.newInstance().newTransformer()
			  .transform(new DOMSource(m.doc), new StreamResult(modelFile));
			return ack(request);
		case "getProjectionWKT":
			return "<projectionWKT>" + esc(m.wkt) + "</projectionWKT>";
		case "getRplSets":
			return rplSets(m);
		case "getSimObj":
			return simObjects(m, Arrays.asList(child(req, "objTypes").split(",")));
		case "getOutputDevices":
			return outputDevices(m, Arrays.asList(req.getAttribute("types").split(",")));
		case "getScripts": {
			StringBuilder reply = new StringBuilder("<scripts>");
			for (String script : m.scripts)
				reply.append("<script name=\"").append(esc(script)).append("\"/>");
			return reply.append("</scripts>").toString();
		}
		case "getDataLocations":
			return dataLocations(dmi(m, child(req, "dmiName")));
		case "openRplSetDlg": {
			String set = child(req, "setName");
			for (List<String> sets : m.rplSets.values())
				if (sets.contains(set)) return ack(request);
			throw new Nak("No RPL set " + set);
		}
		case "displayEditor":
			return known(m.object(child(req, "elemName")) != null, request, "No object " + child(req, "elemName"));
		case "generateOutputDevice":
			return known(m.device(req.getAttribute("name")) != null, request, "No output device " + req.getAttribute("name"));
		case "openScriptDashboard":
			return known(m.scripts.contains(req.getAttribute("name")), request, "No script " + req.getAttribute("name"));
		case "openPlotDialog": {
			String name = child(req, "name");
			return known(name.equals("ModelAlt") || m.object(name) != null, request, "No object " + name);
		}
		case "openSctFile":
			return known(new File(child(req, "sctFile")).isFile(), request, "No SCT file " + child(req, "sctFile"));
		case "setRunParam":
			return setRunParam((Element)req.getElementsByTagName("runParam").item(0));
		case "configInputDmi": case "configOutputDmi":
			return configDmi(m, request, (Element)req.getElementsByTagName("dmiConfig").item(0));
		case "invokeDmi":
			return invokeDmi(m, child(req, "dmiName"));
		case "compute":
			return compute(m);
		default:
			throw new Nak("Unknown request " + request);
		}
	}

	Model model() throws Nak {
		if (model == null)
			throw new Nak("No model is loaded");
		return model;
	}

	static String ack(String request) {
		return "<ack request=\"" + request + "\"/>";
	}

	static String known(boolean known, String request, String why) throws Nak {
		if (!known)
			throw new Nak(why);
		return ack(request);
	}

	static List<Location> dmi(Model m, String name) throws Nak {
		List<Location> locs = m.dmis.get(name);
		if (locs == null)
			throw new Nak("The model has no DMI " + name);
		return locs;
	}

	String loadModelFile(File file) throws Nak {
		if (!file.isFile())
			throw new Nak("No model file " + file);
		try {
			model = readModel(parse(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			modelFile = file;
		}
		catch (Exception ex) {
			throw new Nak("Cannot read the model file " + file + ": " + ex.getMessage());
		}
		return ack("loadModelFile");
	}

	static Model readModel(Document doc) {
		Model m = new Model();
		m.doc = doc;
		Element root = doc.getDocumentElement();
		m.wkt = child(root, "projection");
		for (Element e : elements(root, "object")) {
			SimObj obj = new SimObj();
			obj.type = e.getAttribute("type");
			obj.name = e.getAttribute("name");
			obj.x = e.getAttribute("x");
			obj.y = e.getAttribute("y");
			obj.description = child(e, "description");
			m.objects.add(obj);
		}
		for (Element e : elements(root, "device")) {
			Device dev = new Device();
			dev.id = e.getAttribute("id");
			dev.type = e.getAttribute("type");
			dev.name = e.getAttribute("name");
			for (Element show : elements(e, "show"))
				dev.objects.add(show.getAttribute("object"));
			m.devices.add(dev);
		}
		for (Element e : elements(root, "script"))
			m.scripts.add(e.getAttribute("name"));
		for (Element e : elements(root, "rplSet"))
			m.rplSets.computeIfAbsent(e.getAttribute("kind"), k -> new ArrayList<>()).add(e.getAttribute("name"));
		for (Element e : elements(root, "dmi")) {
			List<Location> locs = new ArrayList<>();
			for (Element l : elements(e, "location")) {
				Location loc = new Location();
				loc.object = l.getAttribute("object");
				loc.slot = l.getAttribute("slot");
				loc.dssPath = l.getAttribute("dssPath");
				loc.type = l.getAttribute("type");
				locs.add(loc);
			}
			m.dmis.put(e.getAttribute("name"), locs);
		}
		return m;
	}

	String writeIcons(File iconDir) throws Nak {
		BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		try {
			iconDir.mkdirs();
			for (String type : OBJECT_TYPES)
				ImageIO.write(blank, "png", new File(iconDir, type + "Sm.png"));
		}
		catch (IOException ex) {
			throw new Nak("Cannot write the icons into " + iconDir + ": " + ex.getMessage());
		}
		return ack("getSimObjIconFiles");
	}

	static String rplSets(Model m) {
		StringBuilder reply = new StringBuilder("<rplSets>");
		for (Map.Entry<String, List<String>> kind : m.rplSets.entrySet()) {
			String tag = esc(kind.getKey());
			if (tag.endsWith("List")) {
				reply.append('<').append(tag).append('>');
				for (String set : kind.getValue())
					reply.append("<set>").append(esc(set)).append("</set>");
				reply.append("</").append(tag).append('>');
			}
			else
				reply.append('<').append(tag).append('>').append(esc(kind.getValue().get(0))).append("</").append(tag).append('>');
		}
		return reply.append("</rplSets>").toString();
	}

	static String simObjects(Model m, List<String> types) {
		StringBuilder reply = new StringBuilder("<simObjList>");
		for (SimObj obj : m.objects) {
			if (!types.contains(obj.type))
				continue;
			reply.append("<simObj type=\"").append(esc(obj.type)).append("\" name=\"").append(esc(obj.name))
			  .append("\" x=\"").append(esc(obj.x)).append("\" y=\"").append(esc(obj.y)).append("\">");
			if (obj.description != null)
				reply.append("<description>").append(esc(obj.description)).append("</description>");
			reply.append("</simObj>");
		}
		return reply.append("</simObjList>").toString();
	}

	/** The devices of the asked types, then each object with the ids of those devices showing it. */
	static String outputDevices(Model m, List<String> types) throws Nak {
		for (String type : types)
			if (!DEVICE_TYPES.contains(type))
				throw new Nak("Unknown output device type " + type);
		StringBuilder reply = new StringBuilder("<outputDevices>");
		Map<String, List<String>> objIds = new LinkedHashMap<>();
		for (Device dev : m.devices) {
			if (!types.contains(dev.type))
				continue;
			reply.append("<device id=\"").append(esc(dev.id)).append("\" type=\"").append(dev.type)
			  .append("\" name=\"").append(esc(dev.name)).append("\"/>");
			for (String obj : dev.objects)
				objIds.computeIfAbsent(obj, k -> new ArrayList<>()).add(dev.id);
		}
		for (Map.Entry<String, List<String>> obj : objIds.entrySet())
			reply.append("<object name=\"").append(esc(obj.getKey())).append("\" id=\"")
			  .append(esc(String.join(",", obj.getValue()))).append("\"/>");
		return reply.append("</outputDevices>").toString();
	}

	static String dataLocations(List<Location> locs) {
		StringBuilder reply = new StringBuilder("<dataLocations>");
		for (Location loc : locs)
			reply.append("<location object=\"").append(esc(loc.object)).append("\" slot=\"").append(esc(loc.slot))
			  .append("\" dssPath=\"").append(esc(loc.dssPath)).append("\" type=\"").append(esc(loc.type)).append("\"/>");
		return reply.append("</dataLocations>").toString();
	}

	String setRunParam(Element param) throws Nak {
		LocalDateTime start, end;
		try {
			start = LocalDateTime.parse(param.getAttribute("startDt"), RUN_DATE);
			end = LocalDateTime.parse(param.getAttribute("endDt"), RUN_DATE);
		}
		catch (Exception ex) {
			throw new Nak("Bad run date: " + ex.getMessage());
		}
		if (end.isBefore(start))
			throw new Nak("The run ends before it starts");
		if (param.hasAttribute("timestep")) {
			Matcher step = TIMESTEP.matcher(param.getAttribute("timestep").trim());
			if (!step.matches() || Long.parseLong(step.group(1)) == 0)
				throw new Nak("Bad timestep " + param.getAttribute("timestep"));
			stepAmount = Long.parseLong(step.group(1));
			stepUnit = ChronoUnit.valueOf(step.group(2).toUpperCase() + "S");
		}
		runStart = start;
		runEnd = end;
		haveRunParam = true;
		return ack("setRunParam");
	}

	String configDmi(Model m, String request, Element cfg) throws Nak {
		String name = cfg.getAttribute("dmiName");
		dmi(m, name);
		DmiConfig config = new DmiConfig();
		config.dssFile = child(cfg, "dssFile");
		config.fPart = child(cfg, "fPart");
		for (Element loc : elements(cfg, "location"))
			config.paths.put(loc.getAttribute("id"), loc.getAttribute("dssPath"));
		dmiConfigs.put(name, config);
		return ack(request);
	}

	/** Reads or writes each of the DMI's locations, one diagnostics line each. */
	String invokeDmi(Model m, String name) throws Nak {
		List<Location> locs = dmi(m, name);
		DmiConfig config = dmiConfigs.get(name);
		if (config == null)
			throw new Nak("The DMI " + name + " is not configured");
		boolean input = config.fPart == null;
		for (Location loc : locs) {
			String id = loc.object + "." + loc.slot;
			if (input) {
				String path = config.paths.getOrDefault(id, loc.dssPath);
				diag("invokeDmi " + name + ": " + id + " reads " + config.dssFile + " " + path);
			}
			else {
				String[] parts = loc.dssPath.split("/", -1);
				if (parts.length == 8)
					parts[6] = config.fPart;
				diag("invokeDmi " + name + ": " + id + " writes " + config.dssFile + " " + String.join("/", parts));
			}
		}
		if (input)
			inputInvoked = true;
		return ack("invokeDmi");
	}

	/** Starts the run; its status and then its one reply come from the compute thread. */
	String compute(Model m) throws Nak {
		if (!haveRunParam)
			throw new Nak("No run parameters are set");
		if (computeThread != null)
			throw new Nak("A compute is already running");
		final LocalDateTime start = runStart, end = runEnd;
		final long amount = stepAmount;
		final ChronoUnit unit = stepUnit;
		final boolean haveInput = inputInvoked;
		cancel = false;
		computeThread = new Thread(() -> run(start, end, amount, unit, haveInput), "compute");
		computeThread.start();
		return null;
	}

	void run(LocalDateTime start, LocalDateTime end, long amount, ChronoUnit unit, boolean haveInput) {
		long steps = unit.between(start, end) / amount + 1;
		status("<stateChanged>Running</stateChanged>");
		status("<diagMessage level=\"info\">Run from " + start + " to " + end + ", " + steps + " steps</diagMessage>");
		if (!haveInput)
			status("<diagMessage level=\"warning\">No input DMI was invoked; the slots keep their initial values</diagMessage>");
		long done = 0;
		LocalDateTime t = start;
		while (done < steps && !cancel) {
			done++;
			if (done % BLOCK_STEPS == 0 || done == steps) {
				status(String.format("<advanceBlock date=\"%s\" pctDone=\"%.1f\"/>", t, 100.0 * done / steps));
				pause();
			}
			t = t.plus(amount, unit);
		}
		String state = (done < steps) ? "canceled" : "finished";
		status("<stateChanged>" + (done < steps ? "Canceled" : "Finished") + "</stateChanged>");
		status("<diagMessage level=\"info\">Run " + state + " after " + done + " of " + steps + " steps</diagMessage>");
		computeThread = null;
		send("<computeDone status=\"" + state + "\" steps=\"" + done + "\"/>");
	}

	void status(String content) {
		if (statusToStdout)
			System.out.println("TordaDex status: " + content);
		send("<computeStatus>" + content + "</computeStatus>");
	}

	static void pause() {
		try {
			Thread.sleep(BLOCK_PAUSE_MS);
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- XML

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element)nodes.item(i));
		return list;
	}

	/** The text of the first element of that name below the parent, or null. */
	static String child(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		  .replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "");
	}
}
