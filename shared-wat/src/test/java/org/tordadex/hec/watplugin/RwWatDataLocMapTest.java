/*
 * Checks that RwWatDataLocMap saves its named lists of data locations for an alternative and loads
 * them back. The loaded locations keep their DSS paths, their owning alternative, any linked
 * location and the previous-model index. It also checks that loading from a file that does not
 * exist empties any list the map already held.
 */
package org.tordadex.hec.watplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hec2.model.DataLocation;
import hec2.model.DataLocationType;
import hec2.plugin.model.ModelAlternative;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.tordadex.hec.hecutils.DataLocMapBase;

public class RwWatDataLocMapTest {

	/**
	 * Every location made here is a time series with a name, a parameter and a DSS path.
	 */
	private static DataLocation location(String name, String parameter, String dssPath) {
		DataLocation loc = new DataLocation();
		loc.setName(name);
		loc.setParameter(parameter);
		loc.setDssPath(dssPath);
		loc.setType(DataLocationType.TIME_SERIES);
		return loc;
	}

	@Test
	public void savedRunsLoadBackWithTheirLinks() throws Exception {
		ModelAlternative alt = new ModelAlternative();
		alt.setName("Drought");
		alt.setProgram("TordaDex");
		DataLocMapBase map = new RwWatDataLocMap();
		DataLocation inflow = location("Lake Torda", "Inflow", "/A/B/FLOW//1HOUR/OBS/");
		// The linked path's F part holds colons and a bar. It must come back character for
		// character after the save and load.
		inflow.setLinkedToLocation(location("Gage", "Flow", "/A/GAGE/FLOW//1HOUR/C:000002|X:Y:OBS/"));
		inflow.setPrevModelIndex(2);
		map.getList("ForecastRun").list().add(inflow);
		map.getList("Other").list().add(location("Dex Dam", "Outflow", "/A/DEX/FLOW//1HOUR/OBS/"));
		Path file = Files.createTempDirectory("locations").resolve("DataLocations.xml");
		// The alternative is passed to save only. Each loaded location then reports it as its
		// model alternative, as checked below.
		map.save(alt, file);

		DataLocMapBase loaded = new RwWatDataLocMap();
		loaded.load(file);
		List<DataLocation> run = loaded.getList("ForecastRun").list();
		assertEquals(1, run.size());
		DataLocation read = run.get(0);
		assertEquals("Lake Torda.Inflow", read.getName() + "." + read.getParameter());
		assertEquals("/A/B/FLOW//1HOUR/OBS/", read.getDssPath());
		assertEquals("Drought", read.getModelAlternative().getName());
		assertEquals("/A/GAGE/FLOW//1HOUR/C:000002|X:Y:OBS/", read.getLinkedToLocation().getDssPath());
		assertEquals(2, read.getPrevModelIndex());
		assertEquals("Dex Dam", loaded.getList("Other").list().get(0).getName());
		// A location saved without a link loads with a null linked location rather than an empty
		// one.
		assertNull(loaded.getList("Other").list().get(0).getLinkedToLocation());
	}

	@Test
	public void loadingAMissingFileLeavesNoStaleRuns() throws Exception {
		DataLocMapBase map = new RwWatDataLocMap();
		map.getList("ForecastRun").list().add(location("Old", "Flow", "/A/OLD/FLOW//1HOUR/OBS/"));

		// A path inside a new, empty folder names a file that does not exist, and loading it must
		// clear the "ForecastRun" list that held "Old".
		map.load(Files.createTempDirectory("locations").resolve("DataLocations.xml"));
		assertTrue(map.getList("ForecastRun").list().isEmpty());
	}
}
