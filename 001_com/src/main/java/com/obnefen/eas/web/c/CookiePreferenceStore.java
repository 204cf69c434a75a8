package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Preference store implementation that uses cookies to store the preferences.
 */
public class CookiePreferenceStore implements g {

	static final Category log = Category.getInstance(CookiePreferenceStore.class);
	private static final String PREFERENCE_COOKIE_NAME = "OBNEFEN_PORTLET_PREFS";
	
	protected HashMap rep = null;

	private final HttpServletRequest req;
	private final HttpServletResponse res;

	/**
	 * Creates an instance of this preference store that will be persisted in cookies.
	 * @param req The request being processed
	 * @param res The response beint processed
	 */
	CookiePreferenceStore(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}

	/**
	 * Reads the preference cookie on first use and then reuses the cached map. With several
	 * cookies of that name, the last one wins. If there is no cookie, or req.getCookies() returns
	 * null, the result is an empty map.
	 */
	private Map getRep() {

		if (rep == null) {
			Cookie[] cookies = req.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if (PREFERENCE_COOKIE_NAME.equals(cookies[i].getName())) {
						rep = parsePreferencesCookie(cookies[i].getValue());
					}
				}
			}
		}
		if (rep == null) {
			rep = new HashMap();
		}
		return rep;
	}
	/**
	 * Parse the string value of a cookie into a HashMap. 
     * The string value has the form
     * <pre>
     *    urlencoded([key=[val1,val2,val3]]*)
     * </pre>
     * <p>
     * Hence, the produced HashMap contains Strings as keys 
     * and String arrays as values. 
	 * @param value The value from the cookie to parse
	 * @return The parsed preferences in the cookie-value.
	 */
	private HashMap parsePreferencesCookie(String value) {
		String decodedValue = URLDecoder.decode(value);
		StringTokenizer attrs = new StringTokenizer(decodedValue);
		HashMap map = new HashMap();
		while (attrs.hasMoreTokens()) {
			// The delimiter set changes for each token. The key ends at '=', and the value runs up
			// to ']'. A value that itself holds ',', '=', '[' or ']' will split wrongly on the
			// next read.
			String keyStr = attrs.nextToken("],=");
			String valStr = attrs.nextToken("=[]");

			if (log.isDebugEnabled()) {
				log.debug("Preference key/value from cookie: " + keyStr + "= [" + valStr + "]");
			}

			StringTokenizer valTokens = new StringTokenizer(valStr, ",");
			// Empty tokens are skipped, so "k=[]" yields a zero-length array rather than one empty
			// string.
			String[] vals = new String[valTokens.countTokens()];
			int i = 0;
			while (valTokens.hasMoreTokens()) {
				String v = valTokens.nextToken();
				vals[i++] = v;
			}
			map.put(keyStr, vals);
		}
		return map;
	}

	/**
	 * Nothing is written unless getRep() was called during this request. All contexts are written
	 * into a single cookie, so contextId is not used here.
	 */
	public void store(String contextId) throws java.io.IOException, ValidatorException {
		
		if (rep == null) {
			return;
		}

		Iterator it = rep.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String[] values = (String[]) e.getValue();
			// Entries are joined as "a.b.w.k=[x,y],a.b.w.j=[z]", which parsePreferencesCookie
			// splits back apart.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.getKey());
			sb.append("=[");
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
			sb.append("]");
		}
		String newValue = URLEncoder.encode(sb.toString());

		Cookie cookie = new Cookie(PREFERENCE_COOKIE_NAME, newValue);
		// The cookie is scoped to the web application's context path, so other applications never
		// receive it.
		cookie.setPath(req.getContextPath());
		res.addCookie(cookie);
	}

	/**
	 * This gives a prefix such as "shop.cart.w1.", and the trailing dot separates it from the key.
	 * The cast requires the component's owner to be a WebApplication.
	 */
	public String createContextId(PortletComponent component, String windowId) {
		// context: <context-root>.<portlet>.<window-id>.
		return new StringBuffer()
		.append(((WebApplication)component.getOwner()).getContextRoot())
		.append('.')
		.append(component.getName())
		.append('.')
		.append(windowId)
		.append('.')
		.toString();
	}

	public String[] getValues(String key, String contextId) {
		// Keys are stored flat as contextId followed by key. getMap recovers them by stripping
		// that prefix.
		return (String[]) getRep().get(contextId + key);
	}

	public void setValues(String key, String contextId, String[] values) throws javax.portlet.ReadOnlyException {
		if (values == null) {
			getRep().remove(contextId + key);
		} else {
			getRep().put(contextId + key, values);
		}
	}

	public Map getMap(String contextId) {
		Iterator it = getRep().entrySet().iterator();
		HashMap m = new HashMap();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			// This is a plain prefix match. A context id that is the prefix of another would also
			// pick up the other context's keys.
			if (key.startsWith(contextId)) {
				m.put(key.substring(contextId.length()), e.getValue());
			}
		}
		return m;
	}
}
