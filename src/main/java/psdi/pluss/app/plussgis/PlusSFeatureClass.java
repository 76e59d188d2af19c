/*
 * Holds the feature-class record: fields that can no longer be edited once it exists, and a
 * confirmation step before an interactive user deletes a saved record.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class PlusSFeatureClass extends Mbo implements PlusSFeatureClassRemote
{

	public PlusSFeatureClass(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
		// Table name and feature class stay editable only while the record is new.
		if(!toBeAdded())
		{
			setFieldFlag("tablename", READONLY, true);
			setFieldFlag("plussfeatureclass", READONLY, true);
		}
	}

	public void modify() throws MXException, RemoteException
	{
		super.modify();
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
	}

	public void appValidate() throws MXException, RemoteException
	{
		super.appValidate();
	}

	protected void save() throws MXException, RemoteException
	{
		super.save();
	}

	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();
		UserInfo anUserInfo = getUserInfo();
		// New records and non-interactive callers are deleted without a prompt.
		if(!toBeAdded() && anUserInfo.isInteractive())
		{
			int selection = MXApplicationYesNoCancelException.getUserInput("plussgischeckdelete", MXServer.getMXServer(), anUserInfo);
			switch(selection)
			{
			case MXApplicationYesNoCancelException.NULL: 
				// With no answer yet, this exception asks the user the yes/no/cancel question.
				throw new MXApplicationYesNoCancelException("plussgischeckdelete", "plussgisad", "changevalues");

			case MXApplicationYesNoCancelException.CANCEL: 
				// Any other answer returns normally and the delete goes ahead.
				throw new MXApplicationException("plussgisad", "clickedcancel");
			}
		}
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		try
		{
			super.delete(accessModifier);
		}
		catch(MXApplicationException ex)
		{
			// Only the cancel error is swallowed, so a cancelled delete ends quietly; every other
			// error is rethrown.
			if(!ex.getErrorGroup().equalsIgnoreCase("plussgisad") || !ex.getErrorKey().equalsIgnoreCase("clickedcancel"))
			{
				throw ex;
			}
		}
	}
}
