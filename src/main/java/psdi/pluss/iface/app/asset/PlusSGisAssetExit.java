/*
 * Reshapes asset records passing through an integration exit between nested ASSETSPEC child rows
 * and one flat ASSETSPECS element. initExitsIn must run first: it reads every ASSETATTRIBUTE row
 * into dataTypes, the shared map that setDataIn later uses to pick a value column. Outbound,
 * setDataOut folds each ASSETSPEC into an attribute-id-to-value map and writes one entry per
 * attribute under a new ASSETSPECS child. Inbound, setDataIn reverses this, turning each child
 * element of ASSETSPECS back into an ASSETSPEC row.
 */
package psdi.pluss.iface.app.asset;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

import psdi.iface.mic.StructureData;
import psdi.iface.mic.StructureObject;
import psdi.iface.migexits.ExternalExit;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class PlusSGisAssetExit extends ExternalExit{
	
	/**
	 * Keyed by ASSETATTRID and filled once by initExitsIn; setDataIn reads it and treats an id
	 * absent from the map as ALN.
	 */
	protected Map<String, DATATYPE> dataTypes = new HashMap<String, DATATYPE>();
    
    /**
     * Constant names must equal the DATATYPE column text exactly, because initExitsIn converts
     * that text with valueOf.
     */
    protected enum DATATYPE{NUMERIC, ALN, TABLE};
    
    /**
     * Initializes exit and loads the data type of every asset attribute.
     */
    @Override
    public void initExitsIn(String id, MXTransaction txn, UserInfo userInfo, String config, String transformMap, String dataIn, String dataOut) 
    {
        super.initExitsIn(id, txn, userInfo, config, transformMap, dataIn, dataOut);
        
        try {
            MboSetRemote assetAttrSet = MXServer.getMXServer().getMboSet("ASSETATTRIBUTE", userInfo);
            
            for (MboRemote assetAttr : new IterableMboSet(assetAttrSet)) {
            	DATATYPE dataType;
            	
				// valueOf throws IllegalArgumentException for text matching no constant, and that
				// exception is not among the ones caught below, so it leaves initExitsIn.
				dataType = DATATYPE.valueOf(assetAttr.getString("DATATYPE"));
            	
                dataTypes.put(assetAttr.getString("ASSETATTRID"), dataType);
            }
            
            assetAttrSet.close();
        } catch (RemoteException e) {
            SpatialLogger.getLogger().error(e);
        } catch (MXException e) {
            SpatialLogger.getLogger().error(e);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
	public StructureData setDataOut(StructureData in) throws MXException,
			RemoteException {
        StructureData retVal = super.setDataOut(in);
        
        integrationLogger.info("PlusSGisAssetExit: Entering setDataOut");
        
        Map<String, String> assetSpecs = new HashMap<String, String>();
        
        // Put asset spec sets into a map of spec id to value
        for (StructureObject assetSpec : (List<StructureObject>) in.getChildrenData("ASSETSPEC")) {
            String assetAttrId;
        	String value;
            
            assetAttrId = assetSpec.getCurrentDataAsString("ASSETATTRID");

            // ALNVALUE is used whenever it is set, otherwise NUMVALUE is read; a later ASSETSPEC
            // with the same ASSETATTRID replaces the earlier value in the map.
            if (!assetSpec.isCurrentDataNull("ALNVALUE")) {
                value = assetSpec.getCurrentDataAsString("ALNVALUE");
            } else {
                value = assetSpec.getCurrentDataAsString("NUMVALUE");
            }
            
            assetSpecs.put(assetAttrId, value);
        }
        
        // Delete all existing ASSETSPEC
        in.removeChildren("ASSETSPEC");
        
        // Create new ASSETSPECS set
        in.createChildrenData("ASSETSPECS", true);
        
        
        // Add in all specs as siblings, one element per attribute
        for (Map.Entry<String, String> assetSpec : assetSpecs.entrySet()){
            in.setCurrentData(assetSpec.getKey(), assetSpec.getValue());
        }
        
        integrationLogger.info("PlusSGisAssetExit: Leaving setDataOut");
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see psdi.iface.migexits.ExternalExit#setDataIn(psdi.iface.mic.StructureData)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public StructureData setDataIn(StructureData dataIn) throws MXException,
			RemoteException {
		StructureData data = super.setDataIn(dataIn);
				
		integrationLogger.info("PlusSGisAssetExit: Entering setDataIn");
		data.breakData();
		List<StructureObject> assetSpecs = data.getChildrenData("ASSETSPECS");
		
		// Only the first ASSETSPECS child is read; with none present, no ASSETSPEC rows are built.
		if (assetSpecs.size() > 0) {
			StructureObject assetSpecsObj = assetSpecs.get(0);
			List<Content> contents = assetSpecsObj.getCurrentData().getContent();
			
			// Turn each element of ASSETSPECS back into an ASSETSPEC child
			for (Content content : contents) {
				// Text and whitespace between tags are skipped, so only element nodes become rows.
				// For example, <DIAMETER>12</DIAMETER> with DIAMETER mapped to NUMERIC yields an
				// ASSETSPEC with ASSETATTRID DIAMETER and NUMVALUE 12.
				if (content instanceof Element) {
					Element assetAttrElement = (Element)content;
					
					data.createChildrenData("ASSETSPEC", true);
					String assetAttr = assetAttrElement.getName();
					data.setCurrentData("ASSETATTRID", assetAttr);
					String valueColumn = null;
					
					// Numeric attributes fill NUMVALUE. ALN, TABLE and unknown attributes fill ALNVALUE,
					// the column setDataOut reads first.
					switch (dataTypes.getOrDefault(assetAttr, DATATYPE.ALN)) {
						case NUMERIC: 
							valueColumn = "NUMVALUE";
							break;
						case ALN: 
							valueColumn = "ALNVALUE";
							break;
						default:
							valueColumn = "ALNVALUE";
							break;
					}
					
					data.setCurrentData(valueColumn, assetAttrElement.getText());
					data.setCurrentDataNull("SECTION");
					data.setCurrentData("LINEARASSETSPECID", 0);
					// Moves back to the parent record so the next createChildrenData call starts
					// from it rather than from this ASSETSPEC.
					data.setParentAsCurrent();
				}
			}
		}
		
		// The flat wrapper is dropped once its entries have been rebuilt as ASSETSPEC rows.
		data.removeChildren("ASSETSPECS");
		
		// debugging output
		SpatialLogger.getLogger().debug(new String(data.getDataAsBytes()));
		
		integrationLogger.info("PlusSGisAssetExit: Leaving setDataIn");
		
		return data;
	}
}
