package jes.utils;

import javax.servlet.http.HttpServletRequest;

public class SSOHelper {

	/** The address of the caller's connection; forwarded headers are not trusted (the IP rule rests on it). */
	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
