/*
 * Empty public class; it has no fields, methods or explicit constructors.
 */
package psdi.pluss.gis.linker.control;

public class LinkerController {
}
