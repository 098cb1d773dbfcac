package jes.utils;

/** The commons-lang string checks under the toolkit's own name. */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
