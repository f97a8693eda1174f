/*
 * Retrofit endpoint that posts a map of form fields to the message script.
 */
package com.syrinex.txt.util;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SendSmsAPI {
	/**
	 * Each map entry becomes one form-encoded field, and the raw Response reaches the callback.
	 */
	@FormUrlEncoded
	@POST("/txt/message.php")
	void sendSms(@FieldMap Map<String, String> map, Callback<Response> cb);
}
