package com.cytebex.fonebackup.http;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public abstract class BaseResponseConverter<T> implements Converter<ResponseBody, T> {

	@Override
	public T convert(ResponseBody value) throws IOException {
		// string() reads the whole body into memory once; the body cannot be read again.
		T t = parserJson(value.string());
		return t;
	}

	public abstract T parserJson(String json);
}
