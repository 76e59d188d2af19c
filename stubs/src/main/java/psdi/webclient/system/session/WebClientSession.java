// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * A user's web client session: the user, the HTTP session and current request, the applications
 * opened, the current event, the message boxes shown, the events queued and long operations.
 *
 * How a host (or a test) drives it:
 * <ul>
 * <li>{@code new WebClientSession(userInfo)}, then {@link #openApp(String)};</li>
 * <li>{@link #setServerURL(String)} gives the address of the server the requests come to (until then
 * http://localhost);</li>
 * <li>{@link #newRequest()} starts a new request, {@link #setRequestParameter(String, String)} gives it
 * parameters, {@code getRequest().getAttribute(name)} reads what the beans put there;</li>
 * <li>{@link #fireEvent(DataBean, String, String)}, {@link #fireEvent(ControlInstance, String, String)} or
 * {@link #fireEvent(WebClientEvent)} run an event: the public no-argument method of that name on the
 * control, else on its bean or the beans above it up to the app bean (there also one taking the bean's
 * set); an event named after a dialog
 * of the application loads that dialog. Errors the handler throws are shown as message boxes;</li>
 * <li>{@link #answer(int)} answers the question of the last message box and runs its event again;</li>
 * <li>{@link #getMessageBoxes()}, {@link #getQueuedEvents()}, {@link #getAppLinks()} tell what was shown.</li>
 * </ul>
 */
public class WebClientSession {

	/** What {@code fireEvent} returns when the event ended in a message box (an error or a question). */
	public static final int EVENT_SHOWED_MESSAGE = -1;

	private final UserInfo userInfo;
	private final MXSession mxSession;
	private final HttpSession httpSession = HttpStandIn.newSession();
	private HttpStandIn.Request request;
	private String contextPath = "";
	private String serverURL = "http://localhost";
	private boolean designmode;
	private final Map<String, AppInstance> apps = new LinkedHashMap<String, AppInstance>();
	private AppInstance currentApp;
	private WebClientEvent currentEvent;
	private final List<MXException> messageBoxes = new ArrayList<MXException>();
	private final List<WebClientEvent> queuedEvents = new ArrayList<WebClientEvent>();
	private final List<WebClientEvent> pendingEvents = new ArrayList<WebClientEvent>();
	private final List<String> appLinks = new ArrayList<String>();
	private final List<String> answeredIds = new ArrayList<String>();
	private WebClientEvent questionEvent;
	private ControlInstance questionControl;
	private DataBean questionBean;
	private int depth;
	private MXApplicationYesNoCancelException question;
	private ControlInstance focusControl;
	private boolean inLongOp;
	private boolean longOpCompleted;

	public WebClientSession(UserInfo userInfo) {
		this.userInfo = userInfo;
		this.mxSession = new MXSession(userInfo);
		newRequest();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MXSession getMXSession() {
		return mxSession;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	/** The current request. */
	public HttpServletRequest getRequest() {
		return request.getHttpServletRequest();
	}

	/** Starts a new request (no parameters, no attributes) in the same HTTP session. */
	public HttpServletRequest newRequest() {
		request = new HttpStandIn.Request(httpSession, getLocale(), contextPath);
		request.setServerURL(serverURL);
		return request.getHttpServletRequest();
	}

	/**
	 * The address of the server this and the next requests come to, such as http://localhost:9080: their
	 * getScheme, getServerName and getServerPort answer for it.
	 */
	public void setServerURL(String url) {
		serverURL = url;
		request.setServerURL(url);
	}

	/** Gives the current request a parameter (null removes it). */
	public void setRequestParameter(String name, String value) {
		request.setParameter(name, value);
	}

	public String getContextPath() {
		return getRequest().getContextPath();
	}

	public Locale getLocale() {
		return userInfo.getLocale();
	}

	/** The user's language code in lower case. */
	public String getUserLanguageCode() {
		return userInfo.getLangCode().toLowerCase();
	}

	public boolean getDesignmode() {
		return designmode;
	}

	/** The registered text of the message with its parameters. */
	public String getMessage(String group, String key, String[] params) {
		return MXServer.messageText(group, key, params);
	}

	/**
	 * A setting of the web client from the res.res resource bundle, formatted with the arguments;
	 * null when the bundle or the key is not there.
	 */
	public String getSettingsProperty(String key, String[] args) {
		String value;
		try {
			value = ResourceBundle.getBundle("res.res", getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
		return args == null ? value : new MessageFormat(value).format(args);
	}

	// ---------------------------------------------------------------- applications and dialogs

	/** Opens the application (or returns it when it is open) and makes it the current one. */
	public AppInstance openApp(String appName) throws MXException, RemoteException {
		AppInstance app = apps.get(appName.toLowerCase());
		if (app == null) {
			AppInstance previous = currentApp;
			try {
				app = AppInstance.open(this, appName);
			} catch (MXException | RemoteException | RuntimeException e) {
				currentApp = previous;
				throw e;
			}
			apps.put(appName.toLowerCase(), app);
		}
		currentApp = app;
		return app;
	}

	public AppInstance getCurrentApp() {
		return currentApp;
	}

	/** Makes the (open) application the current one. */
	public void setCurrentApp(AppInstance app) {
		this.currentApp = app;
	}

	/** The control of this id in the current application's open dialogs or page, or null. */
	public ControlInstance findControl(String id) {
		return currentApp == null ? null : currentApp.findControl(id);
	}

	/** The component of this id in the current application's open dialogs or page, or null. */
	public ComponentInstance findComponent(String id) {
		return currentApp == null ? null : currentApp.findComponent(id);
	}

	/**
	 * Loads the dialog of the current application and returns its bean. Its parent bean is the bean
	 * of the control the current event came from, else that of the current page.
	 */
	public DataBean loadDialog(String dialogId) throws MXException, RemoteException {
		DataBean parent = null;
		if (currentEvent != null && currentEvent.getSourceControlInstance() != null) {
			parent = currentEvent.getSourceControlInstance().getDataBean();
		}
		if (parent == null) {
			parent = currentApp.getCurrentPage().getDataBean();
		}
		DataBean bean = currentApp.loadDialog(dialogId, parent);
		if (depth == 0) {
			runQueuedEvents();
		}
		return bean;
	}

	/** The control that was given the focus last. */
	public ControlInstance getFocusControl() {
		return focusControl;
	}

	public void setFocusControl(ControlInstance control) {
		this.focusControl = control;
	}

	/** Records a link to another application that the user is sent to. */
	public void gotoApplink(String url) {
		appLinks.add(url);
	}

	public List<String> getAppLinks() {
		return appLinks;
	}

	// ---------------------------------------------------------------- message boxes

	/** Shows the error (or question) to the user: it is added to the message boxes. */
	public void showMessageBox(MXException e) {
		messageBoxes.add(e);
	}

	public void showMessageBox(WebClientEvent event, String group, String key, String[] params) {
		messageBoxes.add(new MXApplicationException(group, key, params));
	}

	/** The message boxes shown, in order. */
	public List<MXException> getMessageBoxes() {
		return messageBoxes;
	}

	// ---------------------------------------------------------------- events

	public WebClientEvent getCurrentEvent() {
		return currentEvent;
	}

	/** Queues the event; it runs after the event being handled. */
	public void queueEvent(WebClientEvent event) {
		queuedEvents.add(event);
		pendingEvents.add(event);
	}

	/** Every event queued in this session, in order. */
	public List<WebClientEvent> getQueuedEvents() {
		return queuedEvents;
	}

	/** Runs the event on the bean, else the beans above it; the bean's control is the event's source. */
	public int fireEvent(DataBean bean, String type, String value) {
		WebClientEvent event = new WebClientEvent(type, bean.getId(), value, this);
		event.setSourceControl(bean.getCreator());
		return run(event, null, bean);
	}

	/** Runs the event on the control, else on its bean, else the beans above that. */
	public int fireEvent(ControlInstance control, String type, String value) {
		WebClientEvent event = new WebClientEvent(type, control.getId(), value, this);
		event.setSourceControl(control);
		return run(event, control, control.getDataBean());
	}

	/**
	 * Runs the event on its source control (else the control of its target id), else on that
	 * control's bean (else the bean of its target id), else the beans above it.
	 */
	public int fireEvent(WebClientEvent event) {
		clearAnswers();
		question = null;
		return handle(event);
	}

	/**
	 * Answers the question of the last message box (OK, CANCEL, YES or NO of
	 * MXApplicationYesNoCancelException): the answer is recorded for the question's id and its event
	 * runs again with it as the message return.
	 */
	public int answer(int answer) {
		if (question == null) {
			throw new IllegalStateException("No question is waiting for an answer");
		}
		userInfo.setUserInput(question.getId(), answer);
		answeredIds.add(question.getId());
		question = null;
		questionEvent.setMessageReturn(answer);
		return handle(questionEvent, questionControl, questionBean);
	}

	/** The question waiting for an answer, or null. */
	public MXApplicationYesNoCancelException getQuestion() {
		return question;
	}

	private int run(WebClientEvent event, ControlInstance control, DataBean bean) {
		clearAnswers();
		question = null;
		return handle(event, control, bean);
	}

	/** Runs an event given by itself (queued or fired as is), finding its control and bean. */
	private int handle(WebClientEvent event) {
		ControlInstance control = event.getSourceControlInstance();
		if (control == null && event.getTargetId() != null) {
			control = findControl(event.getTargetId());
		}
		DataBean bean = control == null ? null : control.getDataBean();
		if (bean == null && currentApp != null) {
			bean = currentApp.getDataBean(event.getTargetId());
		}
		return handle(event, control, bean);
	}

	/**
	 * Runs the event; an MXException it throws becomes a message box (a question waits for
	 * {@link #answer(int)}). When the outermost event ends, the queued events run.
	 */
	private int handle(WebClientEvent event, ControlInstance control, DataBean bean) {
		WebClientEvent previous = currentEvent;
		currentEvent = event;
		depth++;
		int result;
		try {
			result = dispatch(event, control, bean);
			clearAnswers();
		} catch (MXApplicationYesNoCancelException e) {
			question = e;
			questionEvent = event;
			questionControl = control;
			questionBean = bean;
			showMessageBox(e);
			result = EVENT_SHOWED_MESSAGE;
		} catch (MXException e) {
			clearAnswers();
			showMessageBox(e);
			result = EVENT_SHOWED_MESSAGE;
		} finally {
			depth--;
			if (depth > 0) {
				currentEvent = previous;
			}
		}
		if (depth == 0) {
			runQueuedEvents();
		}
		return result;
	}

	private void runQueuedEvents() {
		while (!pendingEvents.isEmpty() && question == null) {
			handle(pendingEvents.remove(0));
		}
	}

	/** Forgets the answers given to the questions of the event that has ended. */
	private void clearAnswers() {
		for (String id : answeredIds) {
			userInfo.setUserInput(id, MXApplicationYesNoCancelException.NULL);
		}
		answeredIds.clear();
	}

	/**
	 * The host's own events (dialogclose, changetab), else the control's method, else the bean's or
	 * that of a bean above it (up to the app bean), else the dialog of that name.
	 */
	private int dispatch(WebClientEvent event, ControlInstance control, DataBean bean) throws MXException {
		String type = event.getType();
		if ("dialogclose".equalsIgnoreCase(type)) {
			currentApp.closeDialog(event.getTargetId());
			return 1;
		}
		if ("changetab".equalsIgnoreCase(type)) {
			currentApp.setCurrentTab(event.getValueString());
			return 1;
		}
		if (control != null) {
			Method m = handler(control, type);
			if (m != null) {
				return invoke(control, m);
			}
		}
		if (bean == null && currentApp != null) {
			bean = currentApp.getAppBean();
		}
		for (DataBean b = bean; b != null; b = b.getParent()) {
			Method m = handler(b, type);
			if (m != null) {
				return invoke(b, m);
			}
		}
		if (currentApp != null && currentApp.hasDialog(type)) {
			try {
				loadDialog(type);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
			return 1;
		}
		throw new IllegalArgumentException("No handler for event " + type + " on " + event.getTargetId());
	}

	/**
	 * The public method of the event's name (exact name first, then any case) returning int or nothing, taking
	 * no argument or, on a bean, its set.
	 */
	private static Method handler(Object target, String type) {
		Method found = null;
		for (Method m : target.getClass().getMethods()) {
			boolean takesSet = target instanceof DataBean && m.getParameterCount() == 1
					&& m.getParameterTypes()[0] == MboSetRemote.class;
			if ((m.getParameterCount() == 0 || takesSet) && (m.getReturnType() == int.class || m.getReturnType() == void.class)) {
				if (m.getName().equals(type)) {
					return m;
				}
				if (found == null && m.getName().equalsIgnoreCase(type)) {
					found = m;
				}
			}
		}
		return found;
	}

	/** Calls the handler (with the bean's set where it takes one); a method returning nothing counts as handled (1). */
	private static int invoke(Object target, Method m) throws MXException {
		try {
			Object result = m.getParameterCount() == 0 ? m.invoke(target) : m.invoke(target, ((DataBean) target).getMboSet());
			return result instanceof Integer ? ((Integer) result).intValue() : 1;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof MXException) {
				throw (MXException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException | RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- long operations

	/**
	 * Runs the bean's method as a long operation. The stand-in runs it at once: the method is called
	 * again, and inside that call this returns true so that it does the work; the outer call gets
	 * false. An error of the operation is shown as a message box.
	 */
	public boolean runLongOp(DataBean bean, String methodName) {
		if (inLongOp) {
			return true;
		}
		inLongOp = true;
		longOpCompleted = false;
		try {
			Method m = bean.getClass().getMethod(methodName);
			invoke(bean, m);
		} catch (MXException e) {
			showMessageBox(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No method " + methodName + " on " + bean.getClass().getName(), e);
		} finally {
			inLongOp = false;
			longOpCompleted = true;
		}
		return false;
	}

	public boolean hasLongOpCompleted() {
		return longOpCompleted;
	}
}
