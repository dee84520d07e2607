/*
 * Reads the whole response body as a string and hands it to the subclass's parserJson to build the
 * result.
 */
package com.cytebex.fonebackup.http;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public abstract class BaseResponseConverter<T> implements Converter<ResponseBody, T> {

	@Override
	public T convert(ResponseBody value) throws IOException {
		return parserJson(value.string());
	}

	public abstract T parserJson(String json);
}
