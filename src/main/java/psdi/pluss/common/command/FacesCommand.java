package psdi.pluss.common.command;

import com.ibm.json.java.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import psdi.pluss.common.MxIdHolder;
import psdi.pluss.util.SpatialLogger;

/**
 * Command whose parameters are read through the getter methods named by
 * getParamMethods.
 */
public abstract class FacesCommand {
	/**
	 * Returns the JSON that describes the current state of the command: the
	 * simple class name as "operation", and as "params" the string value of
	 * every method named by getParamMethods, keyed by the method name without
	 * its "is" or "get" prefix. Null values become empty strings.
	 * @return
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		// put name
		json.put("operation", this.getClass().getSimpleName());
		// serialize the get_ methods
		JSONObject params = new JSONObject();
		// A failing getter is logged and its key is left out. The other params are still written.
		for (int i = 0; i < this.getParamMethods().length; i++) {
			String methodname = this.getParamMethods()[i];
			// so that we can default values to an empty string
			String value = "";

			try {
				// getMethod finds only public no-argument methods, including inherited ones.
				Object paramValue = this.getClass().getMethod(methodname).invoke(this);
				if (paramValue == null) {
					paramValue = value;
				}
				String param = null;
				// Example: "isAutolocate" gives key "Autolocate" and "getMessageKey" gives
				// "MessageKey". Any other name loses its first three characters.
				if (methodname.startsWith("is")) {
					param = methodname.substring(2);
				} else {
					param = methodname.substring(3);
				}

				// Values are always written as strings. An enum gives its name, and other objects
				// give their toString.
				params.put(param, paramValue.toString());
			} catch (IllegalArgumentException e) {
				SpatialLogger.getLogger().error(e);
			} catch (IllegalAccessException e) {
				SpatialLogger.getLogger().error(e);
			} catch (InvocationTargetException e) {
				SpatialLogger.getLogger().error(e);
			} catch (NoSuchMethodException e) {
				SpatialLogger.getLogger().error(e);
			}
		}		
		
		json.put("params", params);

		return json;
	}

	/**
	 * Returns the names of the no-argument methods whose return values are
	 * the parameters of this command, in parameter order.
	 * @return
	 */
	public abstract String[] getParamMethods();
	
	/**
	 * Return array of the parameter values, obtained by invoking the methods
	 * named by getParamMethods.
	 * @return
	 */
	public final Object[] getParams() {
		// Unlike toJson, any failure here is rethrown as a RuntimeException rather than skipped.
		Method[] methods = this.getMethodArray();
		Object[] returnVals = new Object[methods.length];
		
		try {
			// get return values
			for (int i = 0; i < returnVals.length; i++) {
				// The null argument array means the getter is called with no arguments.
				returnVals[i] = methods[i].invoke(this, null);
			}
			
			return returnVals;
		} catch (Exception e) {
			SpatialLogger.getLogger().error(e);
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Returns an array of the parameter classes, that is the return types of
	 * the methods named by getParamMethods.
	 * @return
	 */
	public final Class[] getParamClasses() {
		Method[] methods = getMethodArray();
		Class[] returnVals = new Class[methods.length];
		
		// get return types
		for (int i = 0; i < methods.length; i++) {
			returnVals[i] = methods[i].getReturnType();
		}
		
		return returnVals;
	}
	
	private Method[] getMethodArray() {
		String[] methodnames = this.getParamMethods();
		Method[] methods = new Method[methodnames.length];
		
		try {
			for (int i = 0; i < methodnames.length; i++) {
				methods[i] = this.getClass().getMethod(methodnames[i], new Class[] { });
			}
			
			return methods;
		} catch (NoSuchMethodException e) {
			SpatialLogger.getLogger().error(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Logs each param method with its value and return type. It throws if any named getter is
	 * missing or fails.
	 */
	public void test() {
		String[] parammethods = this.getParamMethods();
		Class[] paramclasses = this.getParamClasses();
		Object[] params = this.getParams();
		
		for (int i = 0; i < parammethods.length; i++) {
			SpatialLogger.getLogger().debug(parammethods[i] + " invoke gives " + params[i] + " of type " + paramclasses[i]);
		}
	}
	
	public String getType() {
		return this.getClass().getName();
	}
	
	public static void main(String[] args) {
		ClearCurRecCommand clearCurRec = new ClearCurRecCommand();
		clearCurRec.test();
		
		HighlightFeaturesCmd hlight = new HighlightFeaturesCmd();
		hlight.setIdHolder(new MxIdHolder());
		hlight.test();
		
		LoadQueryCommand load = new LoadQueryCommand();
		load.setLayerId(1);
		load.setMapName("default");
		load.setQuery("mxassetuid is not null");
		load.test();
	}
	
	
}
