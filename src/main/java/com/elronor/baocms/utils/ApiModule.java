/*
 * Lazily builds one Retrofit service against Api.API_URL and returns the same instance on later
 * calls; the method is synchronized so concurrent first calls create only one instance.
 */
package com.elronor.baocms.utils;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.model.JHApiService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * 网络请求，所有界面共用一个JHApiService
 */
public class ApiModule {

    private static JHApiService apiService;

    public static synchronized JHApiService apiService() {
        if (apiService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Api.API_URL)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Read on every request, so a cookie stored later is still sent; a
                            // null or empty value sends no Cookie header.
                            if (!Utils.isEmpty(BaoCMSApplication.cookieStore)) {
                                request.addHeader("Cookie", BaoCMSApplication.cookieStore);
                            }
                        }
                    })
                    .build();
            // Built only once, so the endpoint and interceptor stay fixed for the life of the
            // process.
            apiService = restAdapter.create(JHApiService.class);
        }
        return apiService;
    }
}
