package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * Fires a named client event. The params form a positional array, not a keyed object.
 */
public class EventCommand extends FacesCommand {
	/**
	 * name of the client event
	 */
	private String eventName;
	
	/**
	 * like "P1,LINE"
	 */
	private String targetlist;

	/**
	 * point/line geometry
	 */
	private String argument;

	/**
	 * Empty because toJson is overridden. getParams and getParamClasses therefore return empty
	 * arrays.
	 */
	@Override
	public String[] getParamMethods() {
		return new String[] {  };
	}
	
	public EventCommand(String eventName,String targetlist,String argument){
		super();
		this.argument=argument;
		this.eventName=eventName;
		this.targetlist=targetlist;
	}

	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * @param eventName the eventName to set
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * @return the targetlist
	 */
	public String getTargetlist() {
		return targetlist;
	}

	/**
	 * @param targetlist the targetlist to set
	 */
	public void setTargetlist(String targetlist) {
		this.targetlist = targetlist;
	}

	/**
	 * @return the argument
	 */
	public String getArgument() {
		return argument;
	}

	/**
	 * @param argument the argument to set
	 */
	public void setArgument(String argument) {
		this.argument = argument;
	}
	
	
	/*
	 * JSON REPRESENTATION
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		json.put("operation", this.getClass().getSimpleName());
		
		//putting array params
    	JSONArray paramsJ = new JSONArray(3);
	    	// Order is eventName, targetlist, argument, and the receiver reads them by position.
	    	// Null values stay as nulls in the array.
	    	paramsJ.add(eventName);
	    	paramsJ.add(targetlist);
	    	paramsJ.add(argument);
    	json.put("params", paramsJ);
		
		return json;
	}
}
