package com.lanranex.ecoa10.webapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Device registration at the web api: POST {WEBAPI_URL}device/register, no authorization header. */
class RegistrationApi {
    interface Service {
        @POST("device/register")
        Call<RegistrationResponse> register(@Body RegistrationRequest request);
    }

    static RegistrationResponse register(RegistrationRequest request) throws Exception {
        return ApiService.execute(WebApi.createService(Service.class).register(request));
    }
}
