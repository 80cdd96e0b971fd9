/*
 * Converts between the app's request and response models and OkHttp's. buildRequest fills a
 * caller-supplied Request.Builder from a BaseRequest, and parseResponse copies an OkHttp Response
 * into an HttpResponse, using headersToMap to flatten its headers. No state is kept between calls.
 */
package network.http;

import android.text.TextUtils;

import convert.TextBytes;

import error.ErrorFactory;
import error.RequestBuildException;
import error.ResponseParseException;

import io.BodyReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import request.BaseRequest;
import request.HttpHeaders;

import response.HttpBody;
import response.HttpResponse;

public abstract class HttpParseUtils {

    private static final String TAG = "ParseHttpUtils";

    private static final String METHOD_TYPE_POST = "POST";

    private static final String HTTP_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Flattens headers to one value per name: for a repeated name each put overwrites the previous
     * one, so headers X: a and X: b leave only X -> b.
     */
    private static HashMap headersToMap(
            Headers headers) {
        HashMap headMap = new HashMap();
        Set<String> names = headers.names();
        for (String name : names) {
            List<String> values = headers.values(name);
            if (values.isEmpty()) {
                continue;
            }
            for (String value : values) {
                headMap.put(name, value);
            }
        }
        return headMap;
    }

    /**
     * 将BaseRequest 转化为Request对象
     */
    public static Request buildRequest(BaseRequest request, Request.Builder builder) throws RequestBuildException {
        // A null request yields null rather than an exception.
        if (request == null) {
            return null;
        }
        Logger.log(TAG, "baseRequest:" + request);
        String method = request.getMethod();
        RequestBody okBody = null;

        // Only POST gets a body; any other method is built with a null body. When the request sets
        // no content type, the body is labelled as UTF-8 JSON.
        if (TextUtils.equals(METHOD_TYPE_POST, method)) {
            String bodyType = HTTP_TYPE_JSON;
            if(!TextUtils.isEmpty(request.getContentType())){
                bodyType = request.getContentType();
            }
            MediaType mediaType = MediaType.parse(bodyType);
            byte[] bodyByte = TextBytes.toBytes(request.getBody());
            okBody = RequestBody.create(mediaType, bodyByte);
        }
        // A malformed URL, or a method that needs a body (such as PUT) arriving with none, makes
        // OkHttp throw IllegalArgumentException, which becomes RequestBuildException with code
        // 10309.
        try {
            builder.url(request.getUrl()).method(method, okBody);
        } catch (IllegalArgumentException e) {
            throw new RequestBuildException(ErrorFactory.create(10309));
        }
        // A null header map builds the request without extra headers; entries with null or empty
        // values are skipped.
        HashMap headers = request.getHeaders().toMap();
        if (headers == null) {
            return builder.build();
        }
        Set headerSet = headers.entrySet();
        for (Object entry : headerSet) {
            Map.Entry<String, String> headerEntry = (Map.Entry<String, String>) entry;
            if (TextUtils.isEmpty(headerEntry.getValue())) {
                continue;
            }
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        return builder.build();
    }

    public static HttpResponse parseResponse(Response response) throws ResponseParseException {
        ResponseBody body = response.body();
        // A missing body is reported as ResponseParseException rather than as an empty response.
        if (body == null) {
            throw new ResponseParseException(ErrorFactory.create(10300));
        }
        HashMap headers = headersToMap(response.headers());
        MediaType mediaType = body.contentType();
        // A body without a content type gets an empty string; the length is whatever OkHttp
        // reports, -1 when unknown.
        HttpBody responseBody = new HttpBody.Builder()
                .content(BodyReader.read(body.byteStream()))
                .contentType(mediaType != null ? mediaType.toString() : "")
                .contentLength(body.contentLength()).build();
        // The URL comes from the response's own request, which after redirects is the last one
        // followed.
        HttpResponse responseD = new HttpResponse.Builder().body(responseBody).headers(new HttpHeaders().addAll(headers)).code(response.code())
                .message(response.message()).url(response.request().url().toString()).build();
        return responseD;
    }
}
