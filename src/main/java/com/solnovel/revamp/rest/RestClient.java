package com.solnovel.revamp.rest;

import Controllers.BaseController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import utils.Urls;

/**
 * Gives the Retrofit implementation of ApiInterface. The server address is the same setting the
 * other requests use (Urls.getBaseUrl()), and replies are parsed with the controllers' Gson, so
 * both request paths read the same JSON the same way. The client is rebuilt when the address
 * changes.
 */
public class RestClient {

    private static ApiInterface apiInterface;
    private static String clientBaseUrl;

    public static synchronized ApiInterface getClient() {
        String baseUrl = Urls.getBaseUrl();
        // Retrofit needs the base address to end with a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (apiInterface == null || !baseUrl.equals(clientBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(BaseController.gsonBuilder.create()))
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            clientBaseUrl = baseUrl;
        }
        return apiInterface;
    }
}
