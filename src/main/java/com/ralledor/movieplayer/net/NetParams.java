package com.ralledor.movieplayer.net;

import java.util.Map;

/**
 * One request for NetServerTask: its id, its URL, its parameters and "post" for a form POST.
 */
public class NetParams {

	private int actionId;
	private String actionUrl;
	private Map<String, String> param;
	private String submit;

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}
}
