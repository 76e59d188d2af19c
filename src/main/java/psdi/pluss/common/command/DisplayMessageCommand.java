package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * Uses the reflective base serialization with the four getters below, then patches the params.
 */
public class DisplayMessageCommand extends FacesCommand {

	public enum MessageType {
		MAXMSG, 
		
		GISMSG
	}
	
	private String messageGroup;
	public String getMessageGroup() {
		return messageGroup;
	}
	
	private String messageKey;
	public String getMessageKey() {
		return messageKey;
	}
	
	/**
	 * Starts as an empty array so toJson has a length to read. Setting null makes toJson throw.
	 */
	private String messageParams[] = new String[] {};
	public String[] getMessageParams() {
		return messageParams;
	}
	
	private MessageType msgType = MessageType.MAXMSG;
	public MessageType getMsgType() {
		return msgType;
	}
	
	@Override
	public String[] getParamMethods() {
		return new String[] { "getMessageParams", "getMessageKey", "getMsgType", "getMessageGroup" };
	}
	
	public void setMessageGroup(String messageGroup) {
		this.messageGroup = messageGroup;
	}
	
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setMessageParams(String[] messageParams) {
		this.messageParams = messageParams;
	}
	
	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}
	
	/**
	 * The "MessageParams" entry the base class derives from getMessageParams, in "params", holds
	 * only the array's toString; it is overwritten with the real array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		JSONArray arr = new JSONArray(messageParams.length);
		for (int i = 0; i < messageParams.length; i++) {
			arr.add(messageParams[i]);
		}
		// replace the string form of the params with a real array
		JSONObject o = super.toJson();
		((JSONObject) o.get("params")).put("MessageParams", arr);

		return o;
		
	}
	
}
