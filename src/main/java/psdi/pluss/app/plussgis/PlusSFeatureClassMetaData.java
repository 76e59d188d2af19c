/*
 * Holds the logger and feature-class maps; loadData(MXServer) loads the GIS properties first and
 * then calls the no-argument loadData, which is empty here.
 */
package psdi.pluss.app.plussgis;

import java.util.HashMap;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class PlusSFeatureClassMetaData
{

	MXLogger log;
	private HashMap featureClassCollection;
	private HashMap featureClassAttributeMap;
	private HashMap featureClassGeometryTypeMap;

	public PlusSFeatureClassMetaData()
	{
		log = MXLoggerFactory.getLogger("psdi.pluss.gis");
		featureClassCollection = null;
		featureClassAttributeMap = null;
		featureClassGeometryTypeMap = null;
	}

	public void loadData() throws MXApplicationException
	{
	}

	public void loadData(MXServer m) throws MXApplicationException
	{
		PlusSGISProperties.loadGisProperties(m);
		loadData();
	}
}
