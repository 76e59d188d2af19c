package psdi.pluss.gis.linker.exception;

import psdi.pluss.common.action.HandleErrorAction;

/**
 * Checked exception for linking failures. It can also carry a HandleErrorAction, which callers
 * attach after the exception is constructed.
 */
public class LinkingException extends Exception{

	
	/**
	 * Constructs a {@code LinkingException} with {@code null} as its
     * error detail message.
	 */
    public LinkingException() {
        super();
    }
    
    /**
	 * Constructs a {@code LinkingException} with the specified detail message
     * and cause.
     *
     * <p> Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param  message The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method)
     *
     * @param  cause The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
     *         and indicates that the cause is nonexistent or unknown.)
	 */
    public LinkingException(final String message, final Throwable cause) {
        super(message,cause);
    }
    
    /**
	 * Constructs a {@code LinkingException} with the specified detail message
     *
     * @param  message The detail message
	 */
    public LinkingException(final String message) {
        super(message);
    }
    
    /**
	 * Constructs a {@code LinkingException} with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of {@code cause}).
     *
     * @param  cause The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
     *         and indicates that the cause is nonexistent or unknown.)
     *
	 */
    public LinkingException(final Throwable cause) {
        super(cause);
    }

    /**
     * No constructor sets this, so it stays null until setErrorAction is called.
     */
    private HandleErrorAction errorAction;

	public HandleErrorAction getErrorAction() {
		return errorAction;
	}

	public void setErrorAction(HandleErrorAction errorAction) {
		this.errorAction = errorAction;
	}
}
