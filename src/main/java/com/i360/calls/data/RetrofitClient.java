/*
 * Retrofit interface for one GET whose full URL is given per call through @Url, with the
 * Auth-Token header passed in explicitly.
 */
package com.i360.calls.data;

import com.i360.calls.response.PersonalizationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface RetrofitClient {

    @GET("")
    Call<PersonalizationResponse> getPersonalizations(@Header("Auth-Token") String authToken, @Url String url);
}
