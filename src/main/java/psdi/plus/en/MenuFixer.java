/*
 * An upgrade script built on AutoUpgradeTemplateIS whose process step runs the inherited
 * fixISMenuXML routine; the three constructors only pass the connection, properties and output
 * stream on to the base class.
 */
package psdi.plus.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class MenuFixer extends AutoUpgradeTemplateIS 
{
    public MenuFixer(final Connection connection) throws Exception 
    {
        super(connection);
    }
    
    public MenuFixer(final Connection connection, final PrintStream printStream) throws Exception 
    {
        super(connection, printStream);
    }
    
    public MenuFixer(final Connection connection, final HashMap properties, final PrintStream printStream) throws Exception 
    {
        super(connection, properties, printStream);
    }
    
    /**
     * This override has an empty body, so the script adds no master-script step of its own.
     */
    protected void doMasterScript() throws Exception 
    {
    }
    
    @Override
    protected void process() throws Exception 
    {
        try
        {
            this.fixISMenuXML();
        }
        catch (Exception e)
        {
        	// The stack trace is printed before rethrowing, and the same exception still reaches
        	// the caller of process.
        	e.printStackTrace();
        	throw e;
        }
    }
}
