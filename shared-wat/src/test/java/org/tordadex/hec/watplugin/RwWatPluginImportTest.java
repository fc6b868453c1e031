/*
 * Drives the WAT plug-in's import dialog as a user would. It fills in the name, description and
 * model file, ticks one plot page, adds the SCT file through the file chooser and presses OK. It
 * then checks the manifest and the copied files in the project's tordadex/Drought folder, and that
 * the plug-in lists the new alternative. Every Swing access goes through onEdt. Windows and the
 * manifest file are waited for by polling.
 */
package org.tordadex.hec.watplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.WatPluginManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.tordadex.hec.TestProject;
import org.tordadex.hec.genutils.Manifest;
import org.tordadex.hec.genutils.ModelAltDlg;

/** The import dialog, driven as a user does; it needs a display (Xvfb). */
public class RwWatPluginImportTest {

	/**
	 * Runs the call on the event dispatch thread and waits for it. A checked exception is rethrown
	 * wrapped in a RuntimeException, and the result comes back through an AtomicReference because
	 * a lambda cannot assign a local.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return result.get();
	}

	/**
	 * Searches depth first through every nested container and returns matches in component order.
	 */
	private static <T extends Component> List<T> find(Container cont, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component comp : cont.getComponents()) {
			if (type.isInstance(comp))
				found.add(type.cast(comp));
			if (comp instanceof Container)
				found.addAll(find((Container)comp, type));
		}
		return found;
	}

	/**
	 * Finds the first component whose name, or whose button text, equals the given string. When
	 * nothing matches it fails the test with an AssertionError instead of returning null.
	 */
	private static <T extends Component> T find(Container cont, Class<T> type, String nameOrText) {
		for (T comp : find(cont, type))
			if (nameOrText.equals(comp.getName())
			    || comp instanceof AbstractButton && nameOrText.equals(((AbstractButton)comp).getText()))
				return comp;
		throw new AssertionError("no " + type.getSimpleName() + " " + nameOrText);
	}

	/** The showing window that holds a component of that type. */
	private static Window waitForWindow(Class<? extends Component> type) throws Exception {
		// Tries up to 100 times with a 100 ms pause, about ten seconds in all. A showing window
		// matches if it is of the type itself or contains such a component.
		for (int i = 0; i < 100; i++) {
			Window found = onEdt(() -> {
				for (Window win : Window.getWindows())
					if (win.isShowing() && (type.isInstance(win) || !find(win, type).isEmpty()))
						return win;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no window with a " + type.getSimpleName());
	}

	@Test
	public void importCopiesTheModelAndSctAndListsTheAlternative() throws Exception {
		RwWatPlugin.main(new String[0]);
		RwWatPlugin plugin = (RwWatPlugin)WatPluginManager.getPlugins().get(0);
		TestProject proj = new TestProject();
		assertTrue(plugin.openProject(proj.project));
		try {
			onEdt(() -> { plugin.importData(); return null; });
			ModelAltDlg dlg = (ModelAltDlg)waitForWindow(ModelAltDlg.class);
			// Before any edits, the input DMI field already holds HecWatInput.
			assertEquals("HecWatInput", onEdt(() -> find(dlg, JTextField.class, "inputDmi").getText()));
			onEdt(() -> {
				find(dlg, JTextField.class, "name").setText("Drought");
				find(dlg, JTextField.class, "description").setText("Dry year");
				find(dlg, JTextField.class, "modelFile").setText(TestProject.MODEL.toString());
				// postActionEvent does what pressing Enter does: GeneralPanel takes the typed path
				// as the model file and fires MODEL. Setting the text alone would not do that.
				find(dlg, JTextField.class, "modelFile").postActionEvent();
				return null;
			});
			// The check boxes are read only after the model file is taken, and they must match
			// this list in this order.
			List<String> boxes = onEdt(() -> {
				List<String> texts = new ArrayList<String>();
				for (JCheckBox box : find(dlg, JCheckBox.class))
					texts.add(box.getText());
				find(dlg, JCheckBox.class, "Reservoir Operations").setSelected(true);
				return texts;
			});
			assertEquals(Arrays.asList("Reservoir Operations", "River Flows", "Storage Chart", "Basin Canvas",
			                           "Daily Update", "Export Results"), boxes);
			// OK is enabled only once a name and an existing model file are given.
			assertTrue(onEdt(() -> find(dlg, AbstractButton.class, "OK").isEnabled()));

			// invokeLater is used because the Add button opens a modal chooser that blocks until
			// it closes. Waiting for the click with invokeAndWait would never return before the
			// chooser closes.
			SwingUtilities.invokeLater(() -> find(dlg, AbstractButton.class, "add").doClick());
			Window chooserWin = waitForWindow(JFileChooser.class);
			onEdt(() -> {
				JFileChooser chooser = find(chooserWin, JFileChooser.class).get(0);
				chooser.setSelectedFiles(new File[] { TestProject.SCT.toFile() });
				// approveSelection closes the chooser with APPROVE_OPTION, so the Add action adds
				// the SCT file to the list.
				chooser.approveSelection();
				return null;
			});
			onEdt(() -> { find(dlg, AbstractButton.class, "OK").doClick(); return null; });

			// The manifest is polled for, up to about ten seconds, before it is read.
			File manFile = proj.dir("tordadex", "Drought", "Manifest.xml").toFile();
			for (int i = 0; i < 100 && !manFile.exists(); i++)
				Thread.sleep(100);
			Manifest man = new Manifest();
			man.readDocument(manFile.toPath());
			assertEquals("Dry year", man.description());
			assertEquals(Arrays.asList("TordaBasin.xml", "DroughtStudy.sct"), man.fileList());
			// Only the ticked plot page is saved, and the unticked script leaves the script list
			// empty.
			assertEquals(Arrays.asList("Reservoir Operations"), man.plotPageList());
			assertTrue(man.scriptList().isEmpty());
			assertEquals("HecWatInput", man.inputDmi());
			assertEquals("1 HOUR", man.timestep());
			assertTrue(proj.dir("tordadex", "Drought", "TordaBasin.xml").toFile().isFile());
			assertTrue(proj.dir("tordadex", "Drought", "DroughtStudy.sct").toFile().isFile());
			List<ModelAlternative> alts = plugin.getModelAlternatives(null);
			assertEquals(1, alts.size());
			assertEquals("Drought", alts.get(0).getName());
		}
		finally {
			// Closing in finally unregisters the plug-in even when a check fails.
			plugin.close(true);
		}
	}
}
