/*
 * Holds one queued API call: its name, its parameter string and its database row id, where -1
 * means the message was not read back from the database.
 */
package com.ralledor.report;

public class APIMessage {

	String api;
	String params;
	long dbId = -1;
	public static final String apiStart = "Service.Start";
	public static final String apiEnd = "Service.End";
	public static final String apiLiveupdate = "Service.Liveupdate";
	
	public APIMessage(String api, String params)
	{
		this.api = api;
		this.params = params;
		this.dbId = -1;
	}
	
	public APIMessage(String api, String params, long id)
	{
		this.api = api;
		this.params = params;
		// A negative id leaves dbId at its -1 default.
		if (id>=0)this.dbId = id;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}
}
