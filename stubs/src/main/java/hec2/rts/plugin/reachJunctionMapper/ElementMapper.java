// Stand-in for the HEC hosts (HEC-WAT, CAVI, HEC-RTS), which do not run here:
// what the junction and reach mappers share: the mappings of the current project, per model
// alternative and element name, kept per program so the editors see the plug-in's mappings,
// saved in the project's folder and read back when that project is current again.
package hec2.rts.plugin.reachJunctionMapper;

import com.rma.model.Project;

import hec2.plugin.model.ModelAlternative;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

abstract class ElementMapper<I> {
	private static final Map<String, ElementMapper<?>> mappers = new HashMap<String, ElementMapper<?>>();
	private final String fileName;
	private String projectDir = null;
	private final Map<String, Map<String, I>> mappings = new TreeMap<String, Map<String, I>>();

	ElementMapper(String kind, String program) {
		fileName = kind + "_" + program + ".xml";
		mappers.put(fileName, this);
	}

	static ElementMapper<?> find(String kind, String program) {
		return mappers.get(kind + "_" + program + ".xml");
	}

	abstract void write(Element elem, I info);

	abstract I read(Element elem);

	public Map<String, I> getMapping(ModelAlternative modAlt) {
		followProject();
		Map<String, I> altMap = mappings.get(modAlt.getName());
		if (altMap == null) {
			altMap = new TreeMap<String, I>();
			mappings.put(modAlt.getName(), altMap);
		}
		return altMap;
	}

	/** Writes the current project's mappings into its folder. */
	public void save() {
		followProject();
		if (projectDir == null)
			return;
		Element root = new Element("mappings");
		for (Map.Entry<String, Map<String, I>> alt : mappings.entrySet()) {
			Element altElem = new Element("alternative").setAttribute("name", alt.getKey());
			for (Map.Entry<String, I> entry : alt.getValue().entrySet()) {
				Element elem = new Element("element").setAttribute("name", entry.getKey());
				write(elem, entry.getValue());
				altElem.addContent(elem);
			}
			root.addContent(altElem);
		}
		try (FileWriter out = new FileWriter(new File(projectDir, fileName))) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		}
		catch (IOException ex) {
			throw new IllegalStateException("Cannot save " + fileName + ": " + ex.getMessage(), ex);
		}
	}

	/** Lines naming each mapping, for the editors. */
	String describe() {
		followProject();
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Map<String, I>> alt : mappings.entrySet())
			for (Map.Entry<String, I> entry : alt.getValue().entrySet())
				text.append(alt.getKey()).append(": ").append(entry.getKey())
				  .append(" -> ").append(entry.getValue()).append('\n');
		return text.toString();
	}

	/** When another project is current, its saved mappings replace the ones held. */
	private void followProject() {
		Project proj = Project.getCurrentProject();
		String dir = (proj == null) ? null : proj.getProjectDirectory();
		if (Objects.equals(dir, projectDir))
			return;
		mappings.clear();
		projectDir = dir;
		File file = (dir == null) ? null : new File(dir, fileName);
		if (file == null || !file.exists())
			return;
		try {
			Element root = new SAXBuilder().build(file).getRootElement();
			for (Object altObj : root.getChildren("alternative")) {
				Element altElem = (Element)altObj;
				Map<String, I> altMap = new TreeMap<String, I>();
				for (Object obj : altElem.getChildren("element"))
					altMap.put(((Element)obj).getAttributeValue("name"), read((Element)obj));
				mappings.put(altElem.getAttributeValue("name"), altMap);
			}
		}
		catch (JDOMException | IOException ex) {
			throw new IllegalStateException("Cannot read " + file + ": " + ex.getMessage(), ex);
		}
	}
}
