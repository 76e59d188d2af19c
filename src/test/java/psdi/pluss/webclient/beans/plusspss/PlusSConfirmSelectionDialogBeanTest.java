package psdi.pluss.webclient.beans.plusspss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Work orders or a service request made from the assets or locations selected in the list of their
 * application, through the dialogs of the menu options PLUSSPSS1-4. Site P4SITE: assets P4A1-P4A3, locations P4L1,
 * P4L2. The dialog's OK fires the creating method of its bean; once the records are saved it asks whether to go to
 * their application, and on the answer the host calls the method again.
 */
public class PlusSConfirmSelectionDialogBeanTest {

	private final WebClientSession session = new WebClientSession(new UserInfo("MAXADMIN", "P4SITE"));

	@BeforeClass
	public static void siteData() throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			st.execute("insert into SITE (SITEID, ORGID) values ('P4SITE', 'P4ORG')");
			st.execute("insert into ASSET (ASSETUID, ASSETNUM, SITEID, ORGID) select next value for MAXSEQ, X, 'P4SITE', 'P4ORG'"
					+ " from (values ('P4A1'), ('P4A2'), ('P4A3')) T(X)");
			st.execute("insert into LOCATIONS (LOCATIONSID, LOCATION, SITEID, ORGID) select next value for MAXSEQ, X, 'P4SITE', 'P4ORG'"
					+ " from (values ('P4L1'), ('P4L2')) T(X)");
		}
		con.commit();
	}

	/** The dialog of the option, over the app's list of the site's records (key attribute, value) with the given ones selected. */
	private PlusSConfirmSelectionDialogBean dialog(String app, String option, String key, String... selected) throws Exception {
		AppInstance instance = session.openApp(app);
		MboSetRemote list = instance.getAppBean().getMboSet();
		list.setWhere("SITEID = 'P4SITE'");
		list.reset();
		for (int i = 0; list.getMbo(i) != null; i++) {
			if (Arrays.asList(selected).contains(list.getMbo(i).getString(key))) {
				list.select(i);
			}
		}
		return (PlusSConfirmSelectionDialogBean) session.loadDialog(option);
	}

	/** Presses the dialog's OK, which asks; answers, which runs it again as the host does; returns the filter of the records made. */
	private String confirmed(String ok, int answer, String question) throws Exception {
		ControlInstance button = session.findControl(ok);
		assertEquals(WebClientSession.EVENT_SHOWED_MESSAGE, session.fireEvent(button, button.getProperty("mxevent"), null));
		assertEquals("pss_confirm_value", session.getQuestion().getId());
		assertEquals(question, session.getQuestion().getMessage());
		assertEquals(1, session.answer(answer));
		return (String) session.getHttpSession().getAttribute("appstartupwhere");
	}

	private static List<String> rows(String object, String where, String... attributes) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, new UserInfo("MAXADMIN", "P4SITE"));
		set.setWhere(where);
		set.setOrderBy(attributes[0]);
		set.reset();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; set.getMbo(i) != null; i++) {
			StringBuilder row = new StringBuilder();
			for (String attribute : attributes) {
				row.append(row.length() > 0 ? "|" : "").append(set.getMbo(i).getString(attribute));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	@Test
	public void oneWorkOrderForEachSelectedAsset() throws Exception {
		dialog("ASSET", "plusspss1", "ASSETNUM", "P4A1", "P4A2");
		String where = confirmed("plusspss1_ok", MXApplicationYesNoCancelException.YES,
				"The work orders were created. Go to the Work Order Tracking application to see them?");
		assertEquals(Arrays.asList("P4A1|P4SITE", "P4A2|P4SITE"), rows("WORKORDER", where, "ASSETNUM", "SITEID"));
		assertEquals(Arrays.asList("/ui/maximo.jsp?event=gotoapp&value=wotrack"), session.getAppLinks());
	}

	/** One order for several locations lists them as its multi assets; a master gets a child for each asset. */
	@Test
	public void oneWorkOrderForAllAndMasterWithChildren() throws Exception {
		dialog("LOCATION", "plusspss2", "LOCATION", "P4L1", "P4L2");
		String one = confirmed("plusspss2_ok", MXApplicationYesNoCancelException.YES,
				"The work orders were created. Go to the Work Order Tracking application to see them?");
		String wonum = rows("WORKORDER", one, "WONUM").get(0);
		assertEquals(Arrays.asList("P4L1|WORKORDER", "P4L2|WORKORDER"),
				rows("MULTIASSETLOCCI", "RECORDKEY = '" + wonum + "'", "LOCATION", "RECORDCLASS"));

		dialog("ASSET", "plusspss3", "ASSETNUM", "P4A1", "P4A3");
		confirmed("plusspss3_ok", MXApplicationYesNoCancelException.NO,
				"The work orders were created. Go to the Work Order Tracking application to see them?");
		// NO stays here
		assertEquals(1, session.getAppLinks().size());
		List<String> masters = rows("WORKORDER", "SITEID = 'P4SITE' and HASCHILDREN = 1", "WONUM", "PARENTCHGSSTATUS");
		assertEquals(1, masters.size());
		String masterNum = masters.get(0).split("\\|")[0];
		assertEquals(masterNum + "|1", masters.get(0));
		assertEquals(Arrays.asList("P4A1|" + masterNum, "P4A3|" + masterNum),
				rows("WORKORDER", "PARENT = '" + masterNum + "'", "ASSETNUM", "PARENT"));
	}

	@Test
	public void serviceRequestForTheLocation() throws Exception {
		dialog("LOCATION", "plusspss4", "LOCATION", "P4L2");
		String where = confirmed("plusspss4_ok", MXApplicationYesNoCancelException.YES,
				"The service request were created. Go to the Service Requests application to see them?");
		assertEquals(Arrays.asList("P4L2|P4SITE"), rows("SR", where, "LOCATION", "SITEID"));
		assertEquals(Arrays.asList("/ui/maximo.jsp?event=gotoapp&value=sr"), session.getAppLinks());
	}

	/** On a record's own tab only that record counts, whatever the list's selection. */
	@Test
	public void onTheRecordTabOnlyTheCurrentRecord() throws Exception {
		dialog("ASSET", "plusspss1", "ASSETNUM", "P4A1", "P4A2");
		AppInstance app = session.getCurrentApp();
		for (int i = 0; app.getAppBean().getMbo(i) != null; i++) {
			if (app.getAppBean().getMbo(i).getString("ASSETNUM").equals("P4A3")) {
				app.getAppBean().moveTo(i);
			}
		}
		app.setCurrentTab("main");
		String where = confirmed("plusspss1_ok", MXApplicationYesNoCancelException.YES,
				"The work orders were created. Go to the Work Order Tracking application to see them?");
		assertEquals(Arrays.asList("P4A3"), rows("WORKORDER", where, "ASSETNUM"));
	}

	/** More records than webclient.maxselectrows, or none, are refused before anything is made. */
	@Test
	public void tooManyOrNoRecordsAreRefused() throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		int before = rows("WORKORDER", "SITEID = 'P4SITE'", "WONUM").size();
		try (Statement st = con.createStatement()) {
			st.execute("insert into MAXPROPVALUE (PROPNAME, PROPVALUE) values ('webclient.maxselectrows', '2')");
			con.commit();
			PlusSConfirmSelectionDialogBean bean = dialog("ASSET", "plusspss1", "ASSETNUM", "P4A1");
			bean.createWoForEachFeature(null);
			fail("three assets listed, two allowed");
		} catch (MXApplicationException e) {
			assertEquals("Select 2 records or fewer.", e.getMessage());
		} finally {
			try (Statement st = con.createStatement()) {
				st.execute("delete from MAXPROPVALUE where PROPNAME = 'webclient.maxselectrows'");
			}
			con.commit();
		}
		MboSetRemote list = session.getCurrentApp().getAppBean().getMboSet();
		list.setWhere("1 = 0");
		list.reset();
		try {
			((PlusSConfirmSelectionDialogBean) session.loadDialog("plusspss4")).createSR(null);
			fail("no records listed");
		} catch (MXApplicationException e) {
			assertEquals("plussgis#no_records_selected", e.getErrorGroup() + "#" + e.getErrorKey());
		}
		assertEquals(before, rows("WORKORDER", "SITEID = 'P4SITE'", "WONUM").size());
	}
}
