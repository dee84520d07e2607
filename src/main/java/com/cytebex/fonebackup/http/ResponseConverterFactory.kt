package com.cytebex.fonebackup.http

import com.cytebex.fonebackup.common.GlobalConstant
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Parses each member-server answer into the type its ObservableAPI method declares. An envelope
 * whose code is not SUCCESS is a failure: its code and msg go to GlobalConstant.code and errorTip,
 * and the call ends in an error, so BaseObserver.onFailure runs.
 */
class ResponseConverterFactory : BaseConverterFactory<Any>() {
    private var type: Type = Any::class.java

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        this.type = type
        return responseConverter()
    }

    override fun responseConverter(): BaseResponseConverter<Any> {
        val type = type
        return object : BaseResponseConverter<Any>() {
            override fun parserJson(json: String): Any? {
                val element = JsonParser.parseString(json)
                val code = if (element.isJsonObject) element.asJsonObject.get("code") else null
                if (code != null && code.asInt != SUCCESS) {
                    GlobalConstant.code = code.asInt
                    GlobalConstant.errorTip = element.asJsonObject.get("msg")?.takeIf { !it.isJsonNull }?.asString ?: ""
                    throw IOException(GlobalConstant.errorTip)
                }
                return Gson().fromJson(element, type)
            }
        }
    }

    companion object {
        const val SUCCESS = 0
    }
}
