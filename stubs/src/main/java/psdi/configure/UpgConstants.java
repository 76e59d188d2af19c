// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.configure;

/** The database platforms an upgrade script tells apart by its dbIn. */
public interface UpgConstants {

	int DB_ORACLE = 1;

	int DB_SQLSERVER = 2;

	int DB_DB2 = 3;
}
