package jes.tools.calc;

import java.util.HashMap;

/** The values a template or a SQL text is filled from. */
public class Context extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
