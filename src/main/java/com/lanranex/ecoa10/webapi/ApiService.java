package com.lanranex.ecoa10.webapi;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** Authorized web api calls: POST {WEBAPI_URL}transactions with header "Authorization: Bearer <token>". */
class ApiService {
    interface Service {
        @POST("transactions")
        Call<TransactionsResponse> listTransactions(@Header("Authorization") String authorization, @Body TransactionsRequest request);
    }

    static TransactionsResponse listTransactions(TransactionsRequest request) throws Exception {
        return execute(WebApi.createService(Service.class).listTransactions(WebApi.authorizationToken(), request));
    }

    /** Runs the call and returns the reply body; a non-2xx status is an exception. */
    static <T> T execute(Call<T> call) throws Exception {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new Exception("HTTP " + response.code() + " from web api");
        }
        return response.body();
    }
}
