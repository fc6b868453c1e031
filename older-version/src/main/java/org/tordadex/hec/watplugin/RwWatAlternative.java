/*
 * Defines a self-contained plugin alternative whose overrides return fixed values: document
 * loading, computability, compute and cancel all report false, the log file is null and the model
 * count is zero.
 */
package org.tordadex.hec.watplugin;

import hec2.plugin.selfcontained.SelfContainedPluginAlt;

import org.jdom.Document;

public class RwWatAlternative extends SelfContainedPluginAlt {

   private static final long serialVersionUID = 4019352169246963315L;


   @Override
   protected boolean loadDocument(Document doc) {
      return false;
   }

   @Override
   public String getLogFile() {
      return null;
   }

   @Override
   public int getModelCount() {
      return 0;
   }

   @Override
   public boolean isComputable() {
      return false;
   }

   @Override
   public boolean compute() {
      return false;
   }

   @Override
   public boolean cancelCompute() {
      return false;
   }
}
