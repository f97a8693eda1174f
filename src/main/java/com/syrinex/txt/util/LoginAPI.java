/*
 * Retrofit endpoint that posts a map of form fields to the registration script.
 */
package com.syrinex.txt.util;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LoginAPI {
	/**
	 * A void return with a Callback parameter makes Retrofit run the call asynchronously.
	 */
	@FormUrlEncoded
	@POST("/txt/register.php")
	void sendSms(@FieldMap Map<String, String> map, Callback<Response> cb);
}
