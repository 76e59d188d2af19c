/*
 * Layer row that, when added, takes its feature class from its owner.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSLayers extends Mbo implements PlusSLayersRemote {

  
	public PlusSLayers(MboSet ms) throws RemoteException {
		super(ms);
	}		
	
	public void add() throws MXException, RemoteException {
		// Requires an owner mbo that has a Featureclass attribute.
		setValue("featureclass", this.getOwner().getString("Featureclass"));
		setValue("mapdocument", "test");
	}
	
    
}
