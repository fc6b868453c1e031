/*
 * Checks that a Manifest written to XML reads back with the same values, including non-ASCII text.
 * It also checks that empty lists and an unset timestep are left out of the file, and come back as
 * absent when it is read.
 */
package org.tordadex.hec.genutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ManifestTest {

	@Test
	public void writtenManifestReadsBackWithTheModelFileFirst() throws Exception {
		Manifest man = new Manifest();
		man.setName("Drought");
		// The non-ASCII description checks that writing and reading the document keep its
		// encoding.
		man.setDescription("Año seco");
		man.setModelFile("Basin.mdl");
		man.addSctFile("a.sct");
		man.addSctFile("b.sct.gz");
		man.setInputDmi("In");
		man.setOutputDmi("Out");
		man.setTimestep("1 DAY");
		man.setPlotPageList(Arrays.asList("Plot 1", "Plot 2"));
		man.addChart("Chart");
		man.addOutputCanvas("Canvas");
		man.addScript("Script");
		Path file = Files.createTempDirectory("manifest").resolve("Manifest.xml");
		man.writeDocument(file);

		Manifest read = new Manifest();
		read.readDocument(file);
		assertEquals("Drought", read.name());
		assertEquals("Año seco", read.description());
		assertEquals("In", read.inputDmi());
		assertEquals("Out", read.outputDmi());
		assertEquals("1 DAY", read.timestep());
		// fileList returns the model file first, then the SCT files in the order they were added.
		// A name with two suffixes, such as b.sct.gz, is kept whole.
		assertEquals(Arrays.asList("Basin.mdl", "a.sct", "b.sct.gz"), read.fileList());
		assertEquals(Arrays.asList("Plot 1", "Plot 2"), read.plotPageList());
		assertEquals(Arrays.asList("Chart"), read.chartList());
		assertEquals(Arrays.asList("Canvas"), read.outputCanvasList());
		assertEquals(Arrays.asList("Script"), read.scriptList());
	}

	@Test
	public void emptyListsAndNoTimestepAreLeftOut() throws Exception {
		Manifest man = new Manifest();
		man.setName("Bare");
		man.setModelFile("Basin.mdl");
		Path file = Files.createTempDirectory("manifest").resolve("Manifest.xml");
		man.writeDocument(file);

		String xml = new String(Files.readAllBytes(file), "UTF-8");
		// With every list empty and no timestep set, no element name containing "List" or
		// "timestep" may appear in the written XML.
		assertEquals(-1, xml.indexOf("List"));
		assertEquals(-1, xml.indexOf("timestep"));
		Manifest read = new Manifest();
		read.readDocument(file);
		// An absent timestep reads back as null, while fileList still holds the model file on its
		// own.
		assertNull(read.timestep());
		assertEquals(Collections.singletonList("Basin.mdl"), read.fileList());
	}
}
