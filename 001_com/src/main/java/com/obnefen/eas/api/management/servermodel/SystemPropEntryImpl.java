package com.obnefen.eas.api.management.servermodel;

import java.io.Serializable;

/**
 * One system property as shown by the management tools: key and value, each
 * with a tool tip holding the full text when the shown text is shortened.
 */
public class SystemPropEntryImpl implements Serializable {

	protected String key;
	protected String keyToolTip;
	protected String value;
	protected String valueToolTip;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyToolTip() {
		return keyToolTip;
	}

	public void setKeyToolTip(String keyToolTip) {
		this.keyToolTip = keyToolTip;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueToolTip() {
		return valueToolTip;
	}

	public void setValueToolTip(String valueToolTip) {
		this.valueToolTip = valueToolTip;
	}
}
