/*
 * Connects Retrofit to fastjson. Responses are parsed onto the declared return type, and request
 * values are serialised into a JSON body. Both directions go through SerializedNames, so fields
 * annotated for Gson keep their wire names.
 */
package com.chat.base.net

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.deserializer.ExtraProcessor
import com.alibaba.fastjson.parser.deserializer.ExtraTypeProvider
import com.alibaba.fastjson.serializer.NameFilter
import com.google.gson.annotations.SerializedName
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter with fastjson: bodies are written as JSON and answers parsed onto the
 * service's return type; a field's Gson @SerializedName is honoured (SerializedNames).
 */
class FastJsonConverterFactory private constructor() : Converter.Factory() {
    companion object {
        fun create(): FastJsonConverterFactory = FastJsonConverterFactory()
    }

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
        body.use { JSON.parseObject<Any>(it.string(), type, SerializedNames) }
    }

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any?, RequestBody> { value ->
        JSON.toJSONString(value, SerializedNames).toRequestBody("application/json; charset=UTF-8".toMediaType())
    }

    /** Writes a field under its @SerializedName; reads that name and its alternates into the field. */
    private object SerializedNames : NameFilter, ExtraProcessor, ExtraTypeProvider {
        /**
         * Takes every declared field of the class and its superclasses, private ones included; a
         * null object gives none.
         */
        private fun fields(o: Any?) = generateSequence(o?.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }

        private fun field(o: Any?, key: String?) = fields(o).firstOrNull { f ->
            f.getAnnotation(SerializedName::class.java)?.let { key == it.value || key in it.alternate } == true
        }

        override fun process(o: Any?, name: String?, value: Any?): String? =
            fields(o).firstOrNull { it.name == name }?.getAnnotation(SerializedName::class.java)?.value ?: name

        /**
         * fastjson calls this for keys it could not match to a field. The annotated field's
         * generic type lets it parse the value as that type, for example a list of entities.
         */
        override fun getExtraType(o: Any?, key: String?): Type? = field(o, key)?.genericType

        override fun processExtra(o: Any?, key: String?, value: Any?) {
            // Makes the field writable and stores the value, so a key equal to the annotation's
            // value or to an alternate ends up in the field. Keys that match nothing are dropped.
            field(o, key)?.run { isAccessible = true; set(o, value) }
        }
    }
}
