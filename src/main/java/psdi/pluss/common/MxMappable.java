/*
 * Declares what a record context exposes to GIS actions: the current record's id and feature
 * class, a name-keyed attribute store, pending faces commands, query maps, locale, site and a
 * refresh flag; executeGISAction takes an action and returns its result.
 */
package psdi.pluss.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.pluss.common.action.MXGISAction;
import psdi.pluss.common.action.MXGISActionResult;

/**
 * MxMappable objects can be passed to GISServer. GISServer will execute GISAction
 * against the MxMappable object.
 */
public interface MxMappable {
	public Integer getCurrentRecordMXID();
	public String getCurrentRecordFeatureClass();
	public String getMXIDName();
	public void setAttribute(String scopeAttributeName, Object record);
	public Object getAttribute(String scopeAttributeName);
	public Iterator getAttributeNames();
	public List getFacesCommands();
	public void clearFacesCommands();	
	public MXGISActionResult executeGISAction(MXGISAction action );
	public String getMode(String featureClass);
	public Locale getLocale();
	public HashMap<String,String> getShowRelatedActions();
	public boolean isCurrentAppFC(String fc);
	public String getAppName();
	/**
	 * Takes no argument, so it can only raise the flag that isRefreshNeeded reports.
	 */
	public void setRefreshNeeded();
	public boolean isRefreshNeeded();
	
	public Map getQueryNames();
	public Map getQueryValues(String mapName);
	
	public String getCurrentSiteID();
}
