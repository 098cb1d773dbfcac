/*
 * Gives a String-keyed HashMap a putValue that returns the map itself, so puts can be chained.
 */
package jes.tools;

import java.util.HashMap;

public class EasyMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public EasyMap putValue(String key, Object value) {
		put(key, value);
		return this;
	}
}
