// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * One attribute's value on one row. Setting it runs the attribute's field class (validate, then
 * action) and then the action of the listeners added to it, as the access flags allow.
 */
public class MboValue {

	/**
	 * Dates are written and parsed here in this one fixed pattern whatever the user's locale,
	 * unlike the real server, which formats a date attribute's text by the user's locale settings.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final Mbo mbo;
	private final MboValueInfo info;
	private Object value;
	private Object previous;
	private boolean modified;
	private boolean readOnly;
	private boolean required;
	private boolean initialized;
	private MboValueAdapter fieldClass;
	private final List<MboValueListener> listeners = new ArrayList<MboValueListener>();

	MboValue(Mbo mbo, MboValueInfo info) {
		this.mbo = mbo;
		this.info = info;
		this.required = info.isRequired();
	}

	/** Creates the field class and runs its init() the first time the value is touched. */
	private void touch() throws MXException {
		if (initialized || mbo.isLoading()) {
			return;
		}
		initialized = true;
		String className = info.getClassName();
		if (className != null && className.length() > 0) {
			try {
				fieldClass = (MboValueAdapter) Class.forName(className).getConstructor(MboValue.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new MXSystemException("system", "fieldclass", new String[] { className }, e);
			}
			try {
				fieldClass.init();
			} catch (RemoteException e) {
				throw new MXSystemException("system", "remoteexception", e);
			}
		}
	}

	void initRaw(Object raw) {
		try {
			value = convert(raw);
		} catch (MXApplicationException e) {
			value = raw;
		}
		previous = value;
	}

	public Mbo getMbo() {
		return mbo;
	}

	public String getName() {
		return info.getName();
	}

	public String getAttributeName() {
		return info.getName();
	}

	public MboValueInfo getMboValueInfo() {
		return info;
	}

	Object getObject() throws MXException {
		touch();
		return value;
	}

	public boolean isNull() throws MXException {
		touch();
		return value == null;
	}

	public String getString() throws MXException {
		touch();
		return asString(value);
	}

	public int getInt() throws MXException {
		touch();
		return (int) asDouble(value);
	}

	public long getLong() throws MXException {
		touch();
		return (long) asDouble(value);
	}

	public double getDouble() throws MXException {
		touch();
		return asDouble(value);
	}

	public boolean getBoolean() throws MXException {
		touch();
		return asBoolean(value);
	}

	public Date getDate() throws MXException {
		touch();
		return value instanceof Date ? (Date) value : null;
	}

	/** The value before the latest change (the loaded or saved value while unchanged). */
	public MboValueData getPreviousValue() throws MXException {
		touch();
		return new MboValueData(asString(previous));
	}

	public MboValueData getCurrentValue() throws MXException {
		touch();
		return new MboValueData(asString(value));
	}

	public boolean isModified() {
		return modified;
	}

	void clearModified() {
		modified = false;
		previous = value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	void setFlag(long flag, boolean state) {
		if ((flag & MboConstants.REQUIRED) != 0) {
			required = state;
		}
		if ((flag & MboConstants.READONLY) == MboConstants.READONLY) {
			readOnly = state;
		}
	}

	public void addMboValueListener(MboValueListener listener) {
		listeners.add(listener);
	}

	MboValueAdapter getFieldClass() throws MXException {
		touch();
		return fieldClass;
	}

	/**
	 * Takes the value from the row the user picked in this attribute's lookup: a table domain copies
	 * its mapped attributes from it, any other field the row's value of this attribute.
	 */
	public void setValueFromLookup(MboRemote source) throws MXException, RemoteException {
		touch();
		if (fieldClass instanceof MAXTableDomain) {
			((MAXTableDomain) fieldClass).setValueFromLookup(source, 0L);
		} else {
			set(source.getString(getName()), 0L);
		}
	}

	public void setValue(String newValue) throws MXException, RemoteException {
		setValue(newValue, 0L);
	}

	public void setValue(String newValue, long accessModifier) throws MXException, RemoteException {
		set(newValue, accessModifier);
	}

	public void setValue(int newValue) throws MXException, RemoteException {
		set(Long.valueOf(newValue), 0L);
	}

	public void setValue(int newValue, long accessModifier) throws MXException, RemoteException {
		set(Long.valueOf(newValue), accessModifier);
	}

	public void setValue(boolean newValue) throws MXException, RemoteException {
		set(Boolean.valueOf(newValue), 0L);
	}

	public void setValue(boolean newValue, long accessModifier) throws MXException, RemoteException {
		set(Boolean.valueOf(newValue), accessModifier);
	}

	public void setValueNull() throws MXException, RemoteException {
		set(null, 0L);
	}

	public void setValueNull(long accessModifier) throws MXException, RemoteException {
		set(null, accessModifier);
	}

	/**
	 * Sets the value: the same value again does nothing; a change is refused when read-only without
	 * NOACCESSCHECK; else validate (unless NOVALIDATION, restoring the old value when it fails) and action
	 * (unless NOACTION).
	 */
	void set(Object newValue, long accessModifier) throws MXException, RemoteException {
		touch();
		Object converted = convert(newValue);
		if (converted == null ? value == null : converted.equals(value)) {
			return;
		}
		if ((readOnly || mbo.isReadOnly()) && (accessModifier & MboConstants.NOACCESSCHECK) == 0) {
			throw new MXApplicationException("system", "readonly", new String[] { info.getName() });
		}
		Object old = value;
		Object oldPrevious = previous;
		boolean wasModified = modified;
		value = converted;
		previous = old;
		modified = true;
		if ((accessModifier & MboConstants.NOVALIDATION) == 0) {
			try {
				if (fieldClass != null) {
					fieldClass.validate();
				}
			} catch (MXException e) {
				value = old;
				previous = oldPrevious;
				modified = wasModified;
				throw e;
			}
		}
		if (!mbo.isModified()) {
			mbo.modify();
		}
		mbo.setModified(true);
		if ((accessModifier & MboConstants.NOACTION) == 0) {
			if (fieldClass != null) {
				fieldClass.action();
			}
			// Added listeners get only action() here, after the field class has validated; the
			// real server also runs each listener's validate() before any action, so a listener's
			// validation never runs in this stub.
			for (MboValueListener listener : new ArrayList<MboValueListener>(listeners)) {
				listener.action();
			}
		}
	}

	/** The value in the attribute's type: text (upper case for UPPER), whole or decimal number, Y/N flag, date. */
	private Object convert(Object raw) throws MXApplicationException {
		if (raw == null) {
			return null;
		}
		String type = info.getMaxType();
		if (raw instanceof java.sql.Clob) {
			try {
				java.sql.Clob clob = (java.sql.Clob) raw;
				raw = clob.getSubString(1, (int) clob.length());
			} catch (java.sql.SQLException e) {
				raw = null;
				return null;
			}
		}
		if (type.equals("YORN")) {
			return Boolean.valueOf(asBoolean(raw));
		}
		if (type.equals("INTEGER") || type.equals("SMALLINT") || type.equals("BIGINT")) {
			if (raw instanceof String && ((String) raw).trim().length() == 0) {
				return null;
			}
			return Long.valueOf((long) number(raw));
		}
		if (type.equals("DECIMAL") || type.equals("FLOAT") || type.equals("AMOUNT") || type.equals("DURATION")) {
			if (raw instanceof String && ((String) raw).trim().length() == 0) {
				return null;
			}
			return Double.valueOf(number(raw));
		}
		if (type.startsWith("DATE") || type.equals("TIME")) {
			if (raw instanceof Date) {
				return new Date(((Date) raw).getTime());
			}
			// a date as getString writes it
			String text = raw.toString().trim();
			try {
				return text.length() == 0 ? null : new SimpleDateFormat(DATE_FORMAT).parse(text);
			} catch (java.text.ParseException e) {
				throw new MXApplicationException("system", "invalidtype", new String[] { text });
			}
		}
		String text = raw instanceof Boolean ? (((Boolean) raw).booleanValue() ? "1" : "0") : asString(raw);
		if (text.length() == 0) {
			return null;
		}
		return type.equals("UPPER") ? text.toUpperCase() : type.equals("LOWER") ? text.toLowerCase() : text;
	}

	/** A number given for a numeric attribute; a text that is none is refused as system#invalidnumber. */
	private static double number(Object raw) throws MXApplicationException {
		try {
			return asDouble(raw);
		} catch (MXApplicationException e) {
			throw new MXApplicationException("system", "invalidnumber", new String[] { raw.toString() });
		}
	}

	static String asString(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? "Y" : "N";
		}
		if (v instanceof Double || v instanceof BigDecimal || v instanceof Float) {
			BigDecimal d = new BigDecimal(v.toString()).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		if (v instanceof Date) {
			// A date reads back in the fixed pattern above, so text from getString can be passed
			// straight to setValue and parsed by convert; the real server's locale-formatted text
			// need not take that round trip.
			return new SimpleDateFormat(DATE_FORMAT).format((Date) v);
		}
		return v.toString();
	}

	private static double asDouble(Object v) throws MXApplicationException {
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? 1 : 0;
		}
		String s = v.toString().trim();
		if (s.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(s.replace(",", ""));
		} catch (NumberFormatException e) {
			throw new MXApplicationException("system", "invalidtype", new String[] { s });
		}
	}

	private static boolean asBoolean(Object v) {
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		String s = v == null ? "" : v.toString().trim();
		return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
	}

	/** The value as the database column takes it. */
	Object toDatabase() {
		if (value instanceof Boolean) {
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		if (value instanceof Date) {
			return new java.sql.Timestamp(((Date) value).getTime());
		}
		return value;
	}
}
