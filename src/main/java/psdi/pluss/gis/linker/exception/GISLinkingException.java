/*
 * LinkingException subtype that adds no state of its own; its four constructors pass message and
 * cause to the superclass unchanged.
 */
package psdi.pluss.gis.linker.exception;

public class GISLinkingException extends LinkingException {
	
	public GISLinkingException() {
        super();
    }
    
    public GISLinkingException(final String message, final Throwable cause) {
        super(message,cause);
    }
    
    public GISLinkingException(final String message) {
        super(message);
    }
    
    public GISLinkingException(final Throwable cause) {
        super(cause);
    }
}
