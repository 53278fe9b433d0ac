/*
 * Map entry with a fixed String key and a replaceable String value. setValue returns the previous
 * value, as Map.Entry requires, while updateValue returns the new one; passing a non-String to
 * setValue throws ClassCastException.
 */
package de.teldatix.android.eyeguidecf.util;

import java.util.Map;

public final class StringEntry implements Map.Entry {

	final String key;
	String value;

	public StringEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String updateValue(String newValue) {
		this.value = newValue;
		return newValue;
	}

	@Override
	public Object setValue(Object object)
	{
		String old = value;
		updateValue((String) object);
		return old;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}
}
