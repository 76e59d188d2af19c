// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * In-memory HTTP session and request of the stand-in web client (the servlet API's interfaces).
 * Only attributes, parameters, the context path, the locale, the session and the server's address
 * (scheme, name and port) are kept; any other call is refused.
 */
public class HttpStandIn {

	/** A new HTTP session holding attributes. */
	public static HttpSession newSession() {
		final String id = UUID.randomUUID().toString();
		final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getAttribute") || name.equals("getValue")) {
							return attributes.get(args[0]);
						}
						if (name.equals("setAttribute") || name.equals("putValue")) {
							if (args[1] == null) {
								attributes.remove(args[0]);
							} else {
								attributes.put((String) args[0], args[1]);
							}
							return null;
						}
						if (name.equals("removeAttribute") || name.equals("removeValue")) {
							attributes.remove(args[0]);
							return null;
						}
						if (name.equals("getAttributeNames")) {
							return Collections.enumeration(attributes.keySet());
						}
						if (name.equals("getId")) {
							return id;
						}
						return objectMethod(proxy, method, args, "HTTP session " + id);
					}
				});
	}

	/** A request: its parameters and attributes, handed out as an HttpServletRequest. */
	public static class Request implements InvocationHandler {

		private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		private final HttpSession session;
		private final Locale locale;
		private final String contextPath;
		private final HttpServletRequest proxy;
		private URI serverURL;

		public Request(HttpSession session, Locale locale, String contextPath) {
			this.session = session;
			this.locale = locale;
			this.contextPath = contextPath;
			this.proxy = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
					new Class<?>[] { HttpServletRequest.class }, this);
		}

		public HttpServletRequest getHttpServletRequest() {
			return proxy;
		}

		/** The address of the server the request came to, such as http://localhost:9080. */
		public void setServerURL(String url) {
			serverURL = URI.create(url);
		}

		public void setParameter(String name, String value) {
			if (value == null) {
				parameters.remove(name);
			} else {
				parameters.put(name, new String[] { value });
			}
		}

		public Object invoke(Object p, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("getParameter")) {
				String[] values = parameters.get(args[0]);
				return values == null ? null : values[0];
			}
			if (name.equals("getParameterValues")) {
				String[] values = parameters.get(args[0]);
				return values == null ? null : values.clone();
			}
			if (name.equals("getParameterMap")) {
				return Collections.unmodifiableMap(parameters);
			}
			if (name.equals("getParameterNames")) {
				return Collections.enumeration(parameters.keySet());
			}
			if (name.equals("getAttribute")) {
				return attributes.get(args[0]);
			}
			if (name.equals("setAttribute")) {
				if (args[1] == null) {
					attributes.remove(args[0]);
				} else {
					attributes.put((String) args[0], args[1]);
				}
				return null;
			}
			if (name.equals("removeAttribute")) {
				attributes.remove(args[0]);
				return null;
			}
			if (name.equals("getAttributeNames")) {
				return Collections.enumeration(attributes.keySet());
			}
			if (name.equals("getSession")) {
				return session;
			}
			if (name.equals("getContextPath")) {
				return contextPath;
			}
			if (name.equals("getScheme")) {
				return serverURL.getScheme();
			}
			if (name.equals("getServerName")) {
				return serverURL.getHost();
			}
			if (name.equals("getServerPort")) {
				return serverURL.getPort() != -1 ? serverURL.getPort() : "https".equals(serverURL.getScheme()) ? 443 : 80;
			}
			// getLocale gives the locale fixed when the request was made, unlike a servlet
			// container, which derives it from the request's Accept-Language header.
			if (name.equals("getLocale")) {
				return locale;
			}
			return objectMethod(p, method, args, "HTTP request");
		}
	}

	private static Object objectMethod(Object proxy, Method method, Object[] args, String what) {
		String name = method.getName();
		if (name.equals("equals")) {
			return proxy == args[0];
		}
		if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		if (name.equals("toString")) {
			return what;
		}
		// A servlet container implements the rest of the interfaces, such as invalidate and
		// getCreationTime on a session or getHeader and getRequestURI on a request; here every one
		// of them throws UnsupportedOperationException.
		throw new UnsupportedOperationException("The stand-in " + what + " does not support " + name);
	}
}
