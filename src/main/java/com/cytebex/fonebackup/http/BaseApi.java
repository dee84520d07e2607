/*
 * Holds the base addresses, as string constants, that HTTP client code builds on.
 */
package com.cytebex.fonebackup.http;

public class BaseApi {
	public static final String TEST_URl = "http://203.0.113.10:8899/";
	public static final String URl = "https://members.example/api/";

	public static final String BASE_URL = " https://serial.example/";
}
