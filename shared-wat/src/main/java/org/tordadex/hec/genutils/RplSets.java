/*
 * Plain holder of set names: the constructor creates the three lists empty, and the six
 * single-name fields stay null until they are assigned directly through their public fields.
 */
package org.tordadex.hec.genutils;

import java.util.ArrayList;
import java.util.List;

public class RplSets {
	
	public List<String> gfsList;
	public List<String> rbsList;
	public List<String> optList;
	public String       rbsSet;
	public String       optSet;
	public String       initSet;
	public String       slotSet;
	public String       mrmSet;
	public String       udamSet;
	
	public RplSets() {
		gfsList = new ArrayList<String>();
		rbsList = new ArrayList<String>();
		optList = new ArrayList<String>();
	}
}
