/*
 * Each module's HttpClient turns a path, an optional query, headers and a JSON body into a request
 * on its base URL, runs it through Http and parses the answer. get and post put that work into a
 * Single whose subscribe step sends the request, then emits the parsed value and completion. parse
 * decides by the captured TypeReference: for ResponseBean<X> it reads success and builds X from
 * data, and for any other class it builds the class from the whole answer. announce posts the
 * module's body to the base URL, and NetService.send calls it.
 */
package com.tds.common.net;

import android.net.Uri;

import app.common.core.body.RequestBodyData;
import app.common.core.reactive.Single;
import app.common.core.reactive.SingleObserver;

import com.tds.common.net.error.NetException;
import com.tds.common.net.json.JsonUtil;
import com.tds.common.net.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests under a module's base URL, with the SDK headers as their query. An answer outside 2xx
 * fails with NetException; {"success": .., "data": ..} answers become a ResponseBean whose data is
 * built by its type's JSONObject constructor.
 */
public class HttpClient {
    private final Request request;

    HttpClient(Request request) {
        this.request = request;
    }

    public <T> Single<T> get(TypeReference<T> type, String path) {
        // A null body leaves the request as a GET.
        return call(type, path, null, null, null);
    }

    public <T> Single<T> post(TypeReference<T> type, String path, Map<String, String> query,
                              Map<String, String> headers, JSONObject body) {
        // A null body is replaced by {}, so post always sends a POST.
        return call(type, path, query, headers, body == null ? new JSONObject() : body);
    }

    private <T> Single<T> call(final TypeReference<T> type, final String path, final Map<String, String> query,
                               final Map<String, String> headers, final JSONObject body) {
        return Single.create(new Single.SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleObserver<? super T> emitter) throws Exception {
                // If execute or parse throws, subscribe throws, and Single.create decides how that
                // reaches the observer.
                emitter.onSuccess(HttpClient.<T>parse(type.type, execute(path, query, headers, body)));
                emitter.onComplete();
            }
        });
    }

    /**
     * Announces the client: posts the body config's body, or none, to the base URL.
     */
    void announce() throws IOException, JSONException {
        // The factory runs on every announcement, so the body reflects current state. With no body
        // config, or a factory that returns null, {} is posted.
        RequestBodyData<?> data = request.config.body == null ? null : request.config.body.factory.create();
        execute("", null, null, data == null ? new JSONObject() : data.toJson());
    }

    private String execute(String path, Map<String, String> query, Map<String, String> headers, JSONObject body)
            throws IOException {
        // The SDK headers come first in the query. Each query pair follows, prefixed with '&' and
        // encoded by Uri.encode.
        StringBuilder url = new StringBuilder(request.url).append(path).append('?');
        if (request.config.headers != null) {
            url.append(request.config.headers.headers.toQueryString());
        }
        for (Map.Entry<String, String> entry : (query == null ? Collections.<String, String>emptyMap() : query).entrySet()) {
            url.append('&').append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        Http.Request.Builder builder = new Http.Request.Builder().url(url.toString())
                .header("Content-Type", "application/json");
        for (Map.Entry<String, String> header : (headers == null ? Collections.<String, String>emptyMap() : headers).entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (body != null) {
            builder.post(body.toString().getBytes("UTF-8"));
        }
        Http.Response response = Http.getInstance().client().newCall(builder.build()).execute();
        try {
            // The body is read before the status check so that a NetException carries the server's
            // answer. finally disconnects in every case.
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new NetException(response.code(), text);
            }
            return text;
        } finally {
            response.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Type type, String text) throws JSONException {
        // Only a parameterized type whose raw type is ResponseBean gets the wrapper. For example,
        // ResponseBean<UserAchievementList> on {"success":true,"data":{"list":[]}} gives success
        // true and a UserAchievementList built from the data object.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResponseBean.class) {
            JSONObject json = new JSONObject(text);
            // Missing or non-object data gives null data instead of an error.
            JSONObject data = json.optJSONObject("data");
            // The first type argument must be a plain class; a nested generic such as
            // ResponseBean<List<X>> makes this cast throw.
            Class<?> dataType = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            return (T) new ResponseBean<>(json.optBoolean("success"),
                    data == null ? null : JsonUtil.fromJson(data.toString(), dataType));
        }
        // Any other type must be a Class with a public JSONObject constructor, and the whole
        // answer is parsed as one object.
        return JsonUtil.fromJson(text, (Class<T>) type);
    }
}
