package com.cytebex.fonebackup.http;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The member-server client, built once. Its base URL is BaseApi.URl unless the system property
 * API_URL_KEY names another (runs and tests point it at a server on this machine).
 */
public class RetrofitHandler {
	public static final String API_URL_KEY = "fonebackup.api.url";
	private static RetrofitHandler instance;
	private final ObservableAPI apiService;

	private RetrofitHandler() {
		apiService = new Retrofit.Builder()
				.baseUrl(System.getProperty(API_URL_KEY, BaseApi.URl))
				.client(new OkHttpClient())
				.addConverterFactory(new ResponseConverterFactory())
				// BaseConverterFactory leaves request parts to the next factory (sendData's @Part values).
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build()
				.create(ObservableAPI.class);
	}

	public static synchronized RetrofitHandler getInstance() {
		if (instance == null) {
			instance = new RetrofitHandler();
		}
		return instance;
	}

	public ObservableAPI getAPIService() {
		return apiService;
	}
}
