package psdi.pluss.webclient.beans.common;

import com.ibm.json.java.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import psdi.app.doclink.DoclinkServiceRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.gis.task.ImageExport;
import psdi.pluss.gis.util.MapImageExportUtils;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Dialog bean that renders a map from a JSON descriptor and attaches the result as a PDF or PNG
 * doclink file.
 */
public class AttachMapDocLinkBean extends DataBean {

	private String jsonDescriptorString;

	@Override
	protected void initialize() throws MXException, RemoteException {
		MboSetRemote doclinkSet = this.getMboSet();
		// A new doclink record is added before super.initialize() so the dialog binds to it;
		// cancelDialog deletes it again if it fails validation.
		MboRemote doclinkInfo = doclinkSet.add();

		doclinkInfo.setValue("ADDINFO", true);

		String defaultURL = (String) MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("URLTYPE", "FILE", doclinkInfo);
		doclinkInfo.setValue("URLTYPE", defaultURL, MboConstants.NOACCESSCHECK);

		// CHANGEDATE falls back to the current time when the owner or its CHANGEDATE cannot be
		// read, because any exception here is swallowed.
		Date mboDate = new Date ();
		try {
			MboRemote mbo = doclinkSet.getOwner();
			mboDate = mbo.getDate("CHANGEDATE");
		} catch (Exception e) {}
		doclinkInfo.setValue("CHANGEDATE", mboDate, MboConstants.NOACCESSCHECK);

		super.initialize();
		this.setValue("APP", app.getId().toUpperCase());

		// The current event value carries the map descriptor, HTML-entity encoded; it is decoded
		// here and parsed in attachMap.
		this.jsonDescriptorString = (String) clientSession.getCurrentEvent().getValue();
		this.jsonDescriptorString = JSUtil.htmlEntityDecodeForJSON(this.jsonDescriptorString);

		//Setup doctype display tool
		MboSetRemote doctypeMboSet = null;
		if((doctypeMboSet = this.getList("doctype")) != null){
			MboRemote doctypeMbo = null;
			// Only the first doctype in the list becomes the default.
			if((doctypeMbo = doctypeMboSet.getMbo(0)) != null){
				this.setValue("doctype", doctypeMbo.getString("doctype"));
			}
		}
	}

	@Override
	public int execute() throws MXException, RemoteException {
		// attachMap runs only when runLongOp returns true for this bean's execute call.
		if(clientSession.runLongOp(this, "execute")) {
			this.attachMap();
		}
		if(clientSession.hasLongOpCompleted()) {
		}
		return 1;
	}

	public void attachMap() throws MXException, RemoteException {
		try{
			MapImageExportUtils imageExportUtils = new MapImageExportUtils();
			HttpServletRequest request = clientSession.getRequest();
			imageExportUtils.setWebServerURL(new URL(request.getScheme(), request.getServerName(), request.getServerPort(), ""));

			//Convert the JSON string to a JSONObject.
			this.jsonDescriptorString = MapImageExportUtils.cleanJsonObject(this.jsonDescriptorString);
			JSONObject descriptorObj = JSONObject.parse(this.jsonDescriptorString);

			String destinationPath = null;

			//Get the DOCTYPE
			MboSetRemote doclinkSet = this.getMboSet();
			DoclinkServiceRemote doclinkServiceRemote = (DoclinkServiceRemote) clientSession.getMXSession().getMXServerRemote().lookup("DOCLINK");
			String doctype = doclinkSet.getString("doctype");

			// Get default path to upload file
			if (SpatialLogger.getLogger().isDebugEnabled()) {
				SpatialLogger.getLogger().debug("Doctype="+doctype);
			}
			destinationPath = doclinkServiceRemote.getDefaultFilePath(doctype, clientSession.getUserInfo());

			// Check against the server for configuration
			if (destinationPath == null || destinationPath.length() == 0) {
				String configDir = MXServer.getMXServer().getProperty( "mxe.doclink.doctypes.defpath");
				if (configDir == null || configDir.length() == 0) {
					configDir = File.separator + "DOCLINKS" + File.separator + "default";
				}
				destinationPath = configDir;
			}

			if (destinationPath == null || destinationPath.length() == 0) {
				throw new MXSystemException("system", "doclinkdefpathnull");
			}

			String urlname = "";
			//Get the event description for the doclink
			@SuppressWarnings("unused")
			String documentDescription = clientSession.getCurrentEvent().getValueString();
			//Retrieve the export type
			String exportType = (String)descriptorObj.get("exportType");

			String fileName = null;

			//Build the filename from the document name
			if("pdf".equalsIgnoreCase(exportType)) {
				fileName = this.getString("DOCUMENT") + ".pdf";
			} else {
				fileName = this.getString("DOCUMENT") + ".png";
			}

			// Create full path including directory and filename
			String fullPath = destinationPath + File.separator + getUniqueAttachDocFileName(destinationPath, fileName);

			// The document file must stay inside the destination directory
			File baseDir = new File(destinationPath).getCanonicalFile();
			// Canonical paths resolve "..", so a DOCUMENT such as "../x" that leads outside
			// destinationPath, or onto it, is rejected before anything is written.
			File targetFile = new File(fullPath).getCanonicalFile();
			if (targetFile.equals(baseDir) || !targetFile.toPath().startsWith(baseDir.toPath())) {
				throw new MXSystemException("system", "failtowritefile");
			}

			// Make sure directory exists
			File dir = new File(destinationPath);
			// The mkdirs result is ignored; a directory that cannot be created shows up as
			// failtowritefile when writing.
			if (!dir.exists()) dir.mkdirs();

			try {
				BufferedImage renderedMap = imageExportUtils.generateImage(descriptorObj);

				if ("pdf".equalsIgnoreCase(exportType)) {
					ByteArrayOutputStream baos = ImageExport.convertImage2PDF(renderedMap);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(fullPath)));
					try {
						baos.writeTo(bos);
						baos.close();
					} finally {
						bos.close();
					}
				}
				else {
					ImageIO.write(renderedMap, "png", new File(fullPath));
				}
			} catch (Exception ioException) {
				throw new MXSystemException("system", "failtowritefile");
			}

			//Both the URLNAME and NEWURLNAME are simply the full path of the file
			doclinkSet.setValue("URLNAME", fullPath);
			doclinkSet.setValue("NEWURLNAME", fullPath);

			//Trigger save tool
			WebClientRuntime.sendEvent(new WebClientEvent("save", "toolactions", null, this.clientSession));
		} catch (MXSystemException e) {
			// MXSystemException passes through unchanged; an IOException, such as one from
			// getCanonicalFile, becomes plussgis/unknown_error.
			throw e;
		} catch(IOException e){
			throw new MXApplicationException("plussgis", "unknown_error", new String[0], e);
		}
	}

	/**
	 * If the file already exists in the directory then we will modify the given filename
	 * by appending the current time in milliseconds to it; otherwise it returns the filename
	 */
	private String getUniqueAttachDocFileName(String directory, String fileName) {
		//Take care of extension.
		String ext = "";
		// The extension is split at the last dot, so "map.v2.png" gives "map.v2" and ".png"; a
		// taken name becomes "map.v2" + millis + ".png".
		int pos = fileName.lastIndexOf(".");
		if (pos != -1) {
			ext = fileName.substring(pos);
			fileName = fileName.substring(0, pos);
		}
		//Now, append date if needed.
		String date = "";
		String fullPath = "";

		String uniqueName = fileName + ext;
		fullPath = directory + File.separator + uniqueName; // File.separator is a platform independent filesystem path separator (e.g., "/" for Unix).

		//Logic to see if filename already exists.
		File test = new File(fullPath);

		// Each retry uses a fresh timestamp until no file of that name exists.
		while (test.exists()) {
			// Use the current time to make the name unique.
			long i = System.currentTimeMillis();

			date = i + "";
			uniqueName = fileName + date + ext;
			fullPath = directory + File.separator + uniqueName;
			test = new File(fullPath);
		}
		return uniqueName;
	}

	/**
	 * Overriden cancelDialog method.  If validation fails here then we want to simply delete
	 * the new record that we just added in initialize.
	 */
	@Override
	public int cancelDialog() throws MXException, RemoteException {
		// The parent cancel runs first; the added record is removed only when validate() throws.
		int cancelResult = super.cancelDialog();
		try{
			this.validate();
		}catch(MXException mxe){
			mboSetRemote.deleteAndRemove(this.getMbo());
		}
		return cancelResult;
	}
}
