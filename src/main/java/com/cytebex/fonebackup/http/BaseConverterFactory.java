/*
 * Lets a subclass plug one response converter into Retrofit, built by its responseConverter
 * method.
 */
package com.cytebex.fonebackup.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public abstract class BaseConverterFactory<T> extends Converter.Factory {

	public abstract BaseResponseConverter<T> responseConverter();

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Type and annotations are ignored, so every endpoint's response body goes through this
		// converter, whatever its declared return type.
		return responseConverter();
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Defers to the base Factory, which returns null, so Retrofit asks the next factory for
		// request bodies.
		return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
	}
}
