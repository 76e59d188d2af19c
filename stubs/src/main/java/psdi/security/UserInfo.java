// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A signed-in user: name, insert site, language, and the answers given to questions in this session. */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private String insertSite;
	private String langCode = "EN";
	private boolean interactive = true;
	private final Map<String, Integer> userInputs = new HashMap<String, Integer>();
	private final ConnectionKey connectionKey = new ConnectionKey();

	public UserInfo(String userName, String insertSite) {
		this.userName = userName;
		this.insertSite = insertSite;
	}

	public String getUserName() {
		return userName;
	}

	public String getInsertSite() {
		return insertSite;
	}

	public String getLangCode() {
		return langCode;
	}

	public Locale getLocale() {
		return Locale.ENGLISH;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public ConnectionKey getConnectionKey() {
		return connectionKey;
	}

	/** The user's answer to the question with this id (OK, CANCEL, YES, NO), or -1 while unanswered. */
	public int getUserInput(String id) {
		Integer answer = userInputs.get(id);
		return answer == null ? -1 : answer.intValue();
	}

	/** Records the user's answer to a question, as the host does when a message box is answered. */
	public void setUserInput(String id, int answer) {
		userInputs.put(id, Integer.valueOf(answer));
	}
}
