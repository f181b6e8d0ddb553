/*
 * Stand-in for the component framework's utilities: the request's locales and the lookup of
 * localized texts in resource bundles.
 */
package org.welnetra.services.wgui.util;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class WGUIUtilities {

	/** The locales that the request accepts, best first; null when it names none. */
	public static Locale[] getLocales(HttpServletRequest request) {
		if (request == null || request.getHeader("Accept-Language") == null) {
			return null;
		}
		List<Locale> locales = Collections.list(request.getLocales());
		return locales.toArray(new Locale[0]);
	}

	/**
	 * Looks the key up in the bundles named by the resource types, for the first locale that has it,
	 * and formats it with the arguments; the key itself when no bundle has it.
	 */
	public static String localizeProperty(String[] resTypes, String key, Object[] args, Locale[] locales) {
		if (resTypes != null && locales != null) {
			for (Locale locale : locales) {
				for (String type : resTypes) {
					try {
						ResourceBundle bundle = ResourceBundle.getBundle(type, locale);
						if (bundle.containsKey(key)) {
							return MessageFormat.format(bundle.getString(key), args == null ? new Object[0] : args);
						}
					} catch (MissingResourceException e) {
						// no bundle of this type: try the next one
					}
				}
			}
		}
		return key;
	}
}
