/*
 * OkHttp interceptor that logs each request and response as one text block when WKBinder.debugHttp
 * is set, with the token header masked. Log upload requests pass straight through, so the log
 * uploader's own traffic is never read or logged. Request bodies are read from an in-memory copy,
 * and only when they are neither multipart nor one-shot. The response body is read fully into
 * memory whether or not logging is on, and a new body with the same bytes and media type is
 * returned, because reading consumes the original stream.
 */
package com.chat.base.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chat.base.config.WKBinder;
import com.chat.base.utils.WKLogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String requestPath = request.url().encodedPath();
        if (requestPath.endsWith("/common/log/upload")) {
            return chain.proceed(request);
        }
        
        // 读取请求体
        RequestBody requestBody = request.body();
        String requestBodyString = "";
        if (requestBody != null) {
            // Multipart bodies can hold large binary parts and are not logged.
            if (!isMultipartRequest(requestBody)) {
                requestBodyString = getRequestBodyString(requestBody);
            }
        }
        
        Response response;
        // Timing covers only chain.proceed; for example, 250,000,000 ns becomes 250 ms.
        long startTime = System.nanoTime();
        
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            e.toString();
            throw e;
        }
        
        long endTime = System.nanoTime();
        long duration = (endTime - startTime) / 1_000_000; // 转换为毫秒
        
        // 日志中隐藏 token
        Headers requestHeaders = request.headers();
        // Masks the token on a copy of the headers used only for the log; the request that was
        // sent is not changed.
        if (requestHeaders.get("token") != null) {
            requestHeaders = requestHeaders.newBuilder().set("token", "***").build();
        }
        
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\n================ HTTP  开始 ================\n");
        logMessage.append("[Request]\n");
        logMessage.append("URL: ").append(request.url()).append("\n");
        logMessage.append("Method: ").append(request.method()).append("\n");
        logMessage.append("Headers:\n").append(requestHeaders).append("\n");
        
        if (!TextUtils.isEmpty(requestBodyString)) {
            logMessage.append("Request Body:\n").append(formatJson(requestBodyString)).append("\n");
        }
        
        logMessage.append("[Response]\n");
        logMessage.append("Status: ").append(response.code()).append(" ").append(response.message());
        logMessage.append(String.format(Locale.getDefault(), "  Duration: %d ms", duration)).append("\n");
        
        // 获取响应Content-Type
        String contentType = response != null ? response.header("Content-Type") : null;
        
        if (!TextUtils.isEmpty(contentType)) {
            logMessage.append("Content-Type: ").append(contentType).append("\n");
        }
        
        // 记录响应体
        byte[] responseBodyBytes = response != null ? response.body().bytes() : new byte[0];
        MediaType bodyType = response.body().contentType();
        // Uses the charset declared by the response, and UTF-8 when none is declared.
        String responseBodyString = new String(responseBodyBytes, bodyType != null ? bodyType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8);
        if (!TextUtils.isEmpty(responseBodyString)) {
            logMessage.append("Response Body:\n");
            
            // Successful bodies are pretty-printed; other bodies are logged raw with a failure
            // label.
            if (response != null && response.isSuccessful()) {
                logMessage.append(formatJson(responseBodyString)).append("\n");
            } else {
                logMessage.append("请求失败: ").append(responseBodyString).append("\n");
            }
        }

        logMessage.append("================ HTTP  结束 =================\n");
        // The message is built every time but written only when debugHttp is on.
        if(WKBinder.debugHttp)
            WKLogUtils.d("wkHttpLog",logMessage.toString());

        // 创建新的响应体
        MediaType mediaType = response.body().contentType();
        // The original body was consumed above, so the caller gets a replacement built from the
        // buffered bytes.
        return response.newBuilder()
                .body(ResponseBody.create(responseBodyBytes, mediaType))
                .build();
    }

    /**
     * 检查是否为多部分请求
     */
    private boolean isMultipartRequest(RequestBody requestBody) {
        MediaType contentType = requestBody.contentType();
        // Substring match, so "multipart/form-data; boundary=x" counts as multipart.
        return contentType != null && contentType.toString().contains("multipart");
    }

    /**
     * 获取请求体字符串
     */
    private String getRequestBodyString(RequestBody requestBody) {
        // A one-shot body can be written only once, and writing it here would use up the copy the
        // network needs.
        if (requestBody == null || requestBody.isOneShot() || isMultipartRequest(requestBody)) {
            return "";
        }
        
        Buffer buffer = new Buffer();
        try {
            // Writes the body into an in-memory buffer and decodes it with the declared charset,
            // or the platform default when none is declared.
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            Charset charset = contentType != null ? contentType.charset(Charset.defaultCharset()) : Charset.defaultCharset();
            return buffer.readString(charset);
        } catch (Exception e) {
            WKLogUtils.e("读取请求体失败: " + e.getMessage());
            return "";
        } finally {
            Util.closeQuietly(buffer);
        }
    }

    /**
     * 格式化JSON字符串
     */
    private String formatJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        
        String trimmed = jsonStr.trim();
        try {
            // Parses only text that looks like a JSON object or array, and re-indents it by two
            // spaces; on a parse failure the raw text is returned with a prefix, and any other
            // text is returned unchanged.
            if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                return jsonObject.toString(2);
            } else if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                return jsonArray.toString(2);
            }
        } catch (JSONException e) {
            return "JSON格式化失败: " + jsonStr;
        }
        return jsonStr;
    }
}
