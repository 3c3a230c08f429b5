/*
 * Retrofit interface for three POST endpoints, each relative to the client's base URL, sending a
 * JSON object body and giving back the reply as a JsonObject.
 */
package com.rendaza.milangames.Utility;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APPApi {
    @POST("admin_bank_details")
    Call<JsonObject> apiadminbankdetails(@Body JsonObject body);

    @POST("last_fund_request_detail")
    Call<JsonObject> apilastfundrequestdetail(@Body JsonObject body);

    @POST("add_money_via_upi")
    Call<JsonObject> apiaddmoneyviaupi(@Body JsonObject body);
}
