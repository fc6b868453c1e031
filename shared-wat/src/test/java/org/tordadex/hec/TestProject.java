package org.tordadex.hec;

import com.rma.model.Project;

import hec2.plugin.model.ModelAlternative;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.tordadex.hec.genutils.Manifest;
import org.tordadex.hec.genutils.Utils;

/**
 * A host project in a new temporary folder, made current as the host does, with model
 * alternatives made from the engine stand-in's example model as the import leaves them.
 */
public class TestProject {

	/**
	 * Paths.get rejects a null first part, so class initialization fails unless the TordaDex.home
	 * system property is set.
	 */
	public static final Path EXAMPLE = Paths.get(System.getProperty("TordaDex.home"), "example");
	public static final Path MODEL = EXAMPLE.resolve("TordaBasin.xml");
	public static final Path SCT = EXAMPLE.resolve("DroughtStudy.sct");

	public final Project project;

	public TestProject() throws Exception {
		// Each instance gets its own new temporary folder, and the folder's last path component
		// becomes the project name.
		Path dir = Files.createTempDirectory("project");
		project = new Project(dir.getFileName().toString(), dir.toString());
		// The project stays current after the constructor returns, so a later TestProject replaces
		// it.
		Project.setCurrentProject(project);
	}

	public Path dir(String... more) {
		return Paths.get(project.getProjectDirectory(), more);
	}

	/** The model, the SCT file and the manifest in tordadex/<name>, and the host's alternative. */
	public ModelAlternative addAlternative(String name, String inputDmi) throws Exception {
		Manifest man = new Manifest();
		man.setName(name);
		man.setDescription("Test alternative " + name);
		man.setModelFile(MODEL.getFileName().toString());
		man.addSctFile(SCT.getFileName().toString());
		man.setInputDmi(inputDmi);
		man.setOutputDmi("HecWatOutput");
		man.setTimestep("1 HOUR");
		man.addPlotPage("Reservoir Operations");
		man.addChart("Storage Chart");
		man.addOutputCanvas("Basin Canvas");
		man.addScript("Daily Update");
		Path altDir = dir("tordadex", name);
		Utils.copyFiles(Arrays.asList(MODEL, SCT), altDir, true);
		man.writeDocument(altDir.resolve("Manifest.xml"));

		// Only name and program are set on the alternative; everything else lives in the manifest
		// written above.
		ModelAlternative alt = new ModelAlternative();
		alt.setName(name);
		alt.setProgram("TordaDex");
		return alt;
	}

	/** What the host's message window shows during the call, with the call's result first. */
	public static String hostMessages(Callable<?> call) throws Exception {
		// The saved stream is restored in finally, even when the call throws. Output from any
		// thread during the call is captured too.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		try {
			Object result = call.call();
			return result + "\n" + shown.toString("UTF-8");
		}
		finally {
			System.setOut(out);
		}
	}

	/** The engine's diagnostics file: every line it got and sent, and what its DMIs did. */
	public static String engineDiag() throws Exception {
		// The file has a fixed name under java.io.tmpdir, and readAllBytes throws if the engine
		// has not written it yet.
		Path diag = Paths.get(System.getProperty("java.io.tmpdir"), "TordaDexDiag.log");
		return new String(Files.readAllBytes(diag), StandardCharsets.UTF_8);
	}
}
