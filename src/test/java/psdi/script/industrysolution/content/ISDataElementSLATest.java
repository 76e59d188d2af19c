/*
 * Each case builds a small H2 configuration, asks ISDataElementSLA for the insert statement of a
 * one-column row, and compares the SQL text it returns.
 */
package psdi.script.industrysolution.content;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.TreeMap;

import org.jdom.Element;
import org.junit.Test;

import psdi.configure.Util;

/** An SLA content row goes to PLUSPSERVAGREE where the configuration has that table and no SLA. */
public class ISDataElementSLATest {

	/**
	 * Each name given becomes one MAXTABLECFG row, and with none the table exists but stays empty.
	 * Returns the first statement insertRow gives for a row whose only column is SLANUM = S1.
	 */
	private static String insert(String db, String... configured) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db, "sa", "");
		try (Statement st = con.createStatement()) {
			st.execute("create table MAXTABLECFG (TABLENAME varchar(30))");
			for (String table : configured) {
				st.execute("insert into MAXTABLECFG values ('" + table + "')");
			}
		}
		ISDataElementSLA sla = new ISDataElementSLA("SLA", null, new TreeMap(), null, null, null, null, new Util(con));
		Element row = new Element("row").addContent(new Element("SLANUM").setText("S1"));
		String sql = (String) sla.insertRow(row, null, null).get(0);
		con.close();
		return sql;
	}

	@Test
	public void tableFollowsTheConfiguration() throws Exception {
		// If only PLUSPSERVAGREE is listed, the row goes there in lower case. If SLA is listed
		// too, or nothing is listed, it stays in sla.
		assertEquals("insert into pluspservagree (slanum) values ('S1')", insert("u2plusp", "PLUSPSERVAGREE"));
		assertEquals("insert into sla (slanum) values ('S1')", insert("u2both", "SLA", "PLUSPSERVAGREE"));
		assertEquals("insert into sla (slanum) values ('S1')", insert("u2none"));
	}
}
