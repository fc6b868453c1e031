/*
 * Keeps one data-location list per forecast-run name, creating each list through the public
 * no-argument constructor of the class given at construction. getList creates a run's list on
 * first request, save writes every run's list into one XML file, and load rebuilds the map from
 * that file, replacing what was there. Each run's alternative name and program are written in a
 * ForecastAlternative element beside its list, and DataLocListBase.load reads them back from
 * there.
 */
package org.tordadex.hec.hecutils;

import hec2.plugin.model.ModelAlternative;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.tordadex.hec.genutils.Utils;

public class DataLocationMap<T extends DataLocListBase> {

   private final Constructor<? extends T> ctor;

   // forecast run --> data location list
   private Map<String, DataLocListBase> dataLocMap = new HashMap<String, DataLocListBase>();


   public DataLocationMap(Class<? extends T> impl) throws NoSuchMethodException {
      // getConstructor finds only a public no-argument constructor, so an impl class without one
      // fails here with NoSuchMethodException.
      ctor = impl.getConstructor();
   }


   public DataLocListBase newList() {
      try {
         return ctor.newInstance();
      }
      catch (Exception ex) {
         // Any construction failure is swallowed and reported as a null list.
         return null;
      }
   }

   public DataLocListBase getList(String forecastRun) {
      // If construction fails nothing is stored, so the get below returns null and the next call
      // tries again.
      if (!dataLocMap.containsKey(forecastRun)) {
         try {
            dataLocMap.put(forecastRun, ctor.newInstance());
         }
         catch (Exception ex) {}
      }
      return dataLocMap.get(forecastRun);
   }


   public void save(ModelAlternative modAlt, Path dataLocFile)  throws Exception {
      try {
         Document doc = Utils.createDocument("InputDataLocations");
         Element docElem = doc.getRootElement();

         for (Map.Entry<String, DataLocListBase> entry : dataLocMap.entrySet()) {
            Element runElem = Utils.appendElement(docElem, "ForecastRun");
            runElem.setAttribute("Name", entry.getKey());

            Element altElem = Utils.appendElement(runElem, "ForecastAlternative");
            altElem.setAttribute("Name", modAlt.getName());
            altElem.setAttribute("Program", modAlt.getProgram());

            entry.getValue().save(runElem);
         }

         Utils.writeDocument(doc, dataLocFile);
      }
      catch (Exception ex) {
         throw new Exception("Error saving data locations: " + ex.getMessage());
      }
   }

   public void load(Path dataLocFile) throws Exception {
      // The map is cleared first, so a missing file leaves it empty, and a failure partway keeps
      // the runs loaded before the error.
      dataLocMap.clear();

      if (!dataLocFile.toFile().exists()) {
         return;
      }

      try {
         Document doc = Utils.readDocument(dataLocFile);
         Element docElem = doc.getRootElement();

         List<Element> runElemList = new ArrayList<Element>();
         for (Object obj : docElem.getChildren()) {
            runElemList.add((Element)obj);
         }

         Iterator<Element> it = runElemList.iterator();
         while (it.hasNext()) {
            Element runElem = it.next();

            DataLocListBase dataLocList = ctor.newInstance();
            dataLocList.load(runElem);
            // A later run element with the same Name replaces the earlier list.
            dataLocMap.put(runElem.getAttributeValue("Name"), dataLocList);
         }
      }
      catch (Exception ex) {
         throw new Exception("Error loading data locations: " + ex.getMessage());
      }
   }
}
