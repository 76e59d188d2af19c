/*
 * Empty public class that declares no fields, methods or constructors.
 */
package psdi.pluss.gis.linker;

public class LinkerTask {
}
