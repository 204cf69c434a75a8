package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;

import java.util.Map;

import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

/**
 * Where portlet preferences are kept. Preferences of one portlet window are addressed by a context
 * id made by createContextId; values are String arrays.
 */
public interface g {

	/**
	 * Returns the id under which the preferences of the window of the component are kept.
	 */
	String createContextId(PortletComponent component, String windowId);

	/**
	 * Returns the values of the key, or null if the key has none.
	 */
	String[] getValues(String key, String contextId);

	/**
	 * Sets the values of the key; null removes the key.
	 */
	void setValues(String key, String contextId, String[] values) throws ReadOnlyException;

	/**
	 * Returns the preferences of the context as a map from key to String array.
	 */
	Map getMap(String contextId);

	/**
	 * Makes the changed preferences permanent.
	 */
	void store(String contextId) throws java.io.IOException, ValidatorException;
}
