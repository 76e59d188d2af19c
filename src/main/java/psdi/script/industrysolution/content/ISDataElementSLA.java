/*
 * Before each row insert, this element checks which service agreement table is configured and then
 * lets the parent class do the insert. insertRow calls setSLATableName first. That method queries
 * maxtablecfg, and only when no SLA entry exists but a PLUSPSERVAGREE entry does, it retargets the
 * element to PLUSPSERVAGREE. The constructors only pass their arguments to the parent.
 */
package psdi.script.industrysolution.content;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.TreeMap;

import org.jdom.Element;
import org.jdom.Namespace;

import psdi.configure.Util;

public class ISDataElementSLA extends ISDataElement
{
	public ISDataElementSLA(String name, Namespace namespace)
	{
		super(name, namespace);
	}

	public ISDataElementSLA(String name)
	{
		super(name);
	}

	public ISDataElementSLA(String name, String uri)
	{
		super(name, uri);
	}

	public ISDataElementSLA(String name, String prefix, String uri)
	{
		super(name, prefix, uri);
	}
	
	public ISDataElementSLA(String par1, TreeMap par2, TreeMap par3, TreeMap par4, TreeMap par5, TreeMap par6, File par7, Util util) throws Exception 
	{
		super(par1, par2 , par3, par4, par5, par6, par7, util);
	}

    public ArrayList insertRow(Element el, String ds, String s) throws Exception
    {
    	// This runs on every insert, so the one or two maxtablecfg lookups are repeated for each
    	// row handled.
    	setSLATableName(el);
    	return super.insertRow(el, ds, s);
    }
    
    // Uses PLUSPSERVAGREE as the table name when SLA is not configured but PLUSPSERVAGREE is
    protected void setSLATableName(Element el) throws Exception {
        String sql = "select tablename from maxtablecfg where tablename = 'SLA'";
        Statement ps = null;
        ResultSet rs = null;
        try
        {
			ps = util.createStatement();
			rs = ps.executeQuery(sql);
            // The fallback is tried only when SLA is absent. If neither table is configured, the
            // table name stays as it was.
            if (!rs.next())
            {
            	sql = "select tablename from maxtablecfg where tablename = 'PLUSPSERVAGREE'";
            	// The same Statement is reused. In JDBC, executing again closes the previous
            	// ResultSet, so the finally block only has to close the last one.
            	rs = ps.executeQuery(sql);
                if (rs.next())
                 this.setTableName("PLUSPSERVAGREE");
            }
        }
        finally
        {
        	if(rs != null)
        		rs.close();
        	if(ps != null)
        		ps.close();        	
        }
    }
    
}
