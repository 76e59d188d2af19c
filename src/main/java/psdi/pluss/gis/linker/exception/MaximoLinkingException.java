/*
 * LinkingException subtype that also carries an MXGISActionResult besides the inherited error
 * action. None of the four constructors assigns it; they only forward message and cause, so it
 * stays null until setResult is called.
 */
package psdi.pluss.gis.linker.exception;

import psdi.pluss.common.action.MXGISActionResult;

public class MaximoLinkingException extends LinkingException {
	
	private MXGISActionResult result;
	
	public MXGISActionResult getResult() {
		return result;
	}

	public void setResult(MXGISActionResult result) {
		this.result = result;
	}

	public MaximoLinkingException() {
        super();
    }
    
    public MaximoLinkingException(final String message, final Throwable cause) {
        super(message,cause);
    }
    
    public MaximoLinkingException(final String message) {
        super(message);
    }
    
    public MaximoLinkingException(final Throwable cause) {
        super(cause);
    }
}
