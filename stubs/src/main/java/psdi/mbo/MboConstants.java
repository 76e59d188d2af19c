// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

/** Access flags for setValue, setFieldFlag and delete. */
public interface MboConstants {

	long NOVALIDATION = 1L;
	long NOACCESSCHECK = 2L;
	long NOACTION = 8L;
	long NOVALIDATION_AND_NOACTION = NOVALIDATION | NOACTION;
	long READONLY = 7L;
	long REQUIRED = 128L;
}
