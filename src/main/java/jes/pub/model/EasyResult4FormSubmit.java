/*
 * Built with a success flag and an optional message. The result map stays null until setResult is
 * called, so readers must allow for a null map.
 */
package jes.pub.model;

import java.util.Map;

/** The reply to a form submit: success, a message and an optional result map. */
public class EasyResult4FormSubmit {

	private boolean success;
	private String msg;
	/**
	 * Held by reference, so later changes to the passed map show through getResult.
	 */
	private Map<String, Object> result;

	public EasyResult4FormSubmit(boolean success) {
		this.success = success;
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getResult() {
		return result;
	}

	public void setResult(Map<String, Object> result) {
		this.result = result;
	}
}
