/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and hands each outcome back on
 * the main thread. The static entry points get the lazily created singleton and may first switch
 * the client to a TLS socket factory. They then pass to sendOkHttp, which picks a request builder
 * from the method and from which parameters are present. sendResult and downLoadFile enqueue the
 * call. Their OkHttp callbacks run off the main thread and post results through mDelivery. A
 * response whose callback entity is UserResult also updates the static token that getLoginToken
 * returns.
 */
package com.jalsanor.app.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.jalsanor.app.model.UserResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpUtils {

    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Used by buildStringRequest when isJson is true; STRING_TYPE below is used otherwise.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STRING_TYPE = MediaType.parse("text/html; charset=utf-8");

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile HttpUtils httpUtils;
    /**
     * Shared by every request; setHttpsSSL reassigns it, so later requests through this client
     * keep the socket factory it sets, including plain get calls.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so onSuccess and onFailure reach the UI thread whichever thread
     * made the request; onStart, by contrast, runs directly on the calling thread.
     */
    private Handler mDelivery;
    /**
     * Static and process-wide; written only by setTokenOnLogin, and null until a UserResult
     * response carries a token cookie.
     */
    private static String loginToken;

    public static String getLoginToken() {
        return loginToken;
    }

    private HttpUtils() {
        mOkHttpClient = new OkHttpClient();
        // Only the connect timeout is set; read and write timeouts stay at the client defaults.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mDelivery = new Handler(Looper.getMainLooper());
    }

    private static HttpUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two clients.
        if (httpUtils == null) {
            synchronized (HttpUtils.class) {
                if (httpUtils == null) {
                    httpUtils = new HttpUtils();
                }
            }
        }
        return httpUtils;
    }

    /**
     * 启用Https
     */
    private void setHttpsSSL() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors, so no
            // extra certificates are added.
            tmf.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            mOkHttpClient = mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            // If any step throws, mOkHttpClient is left unchanged and only a log line is written.
            LogUtil.d("" + new AssertionError().getMessage());
        }
    }

    /**
     * Sends params as a form or multipart body when given; otherwise strParams goes out as a
     * text/html body.
     */
    public static <T> void post(boolean isHttps, String urlString, ConcurrentHashMap<String, String> headParams, String strParams, HttpRequestParams params, @NonNull RequestCallBack<T> requestCallBack) {
        if (isHttps) {
            getInstance().setHttpsSSL();
        }
        getInstance().sendOkHttp(HttpMethod.POST, urlString, headParams, false, strParams, params, requestCallBack);
    }

    /**
     * Same routing as post, except a non-empty strParams is sent as application/json; isJson only
     * matters when params is null.
     */
    public static <T> void postJson(boolean isHttps, String urlString, ConcurrentHashMap<String, String> headParams, String strParams, HttpRequestParams params, @NonNull RequestCallBack<T> requestCallBack) {
        if (isHttps) {
            getInstance().setHttpsSSL();
        }
        getInstance().sendOkHttp(HttpMethod.POST, urlString, headParams, true, strParams, params, requestCallBack);
    }

    public static <T> void get(String urlString, ConcurrentHashMap<String, String> headParams, @NonNull RequestCallBack<T> requestCallBack) {
        getInstance().sendOkHttp(HttpMethod.GET, urlString, headParams, false, null, null, requestCallBack);
    }

    public static <T> void getHttps(String urlString, @NonNull RequestCallBack<T> requestCallBack) {
        getInstance().setHttpsSSL();
        getInstance().sendOkHttp(HttpMethod.GET, urlString, null, false, null, null, requestCallBack);
    }

    /**
     * The callback's entity type is fixed to DownLoadFileResult, whose data is the saved file's
     * absolute path.
     */
    public static void sendDownLoad(String url, File saveFile, RequestCallBack<DownLoadFileResult> requestCallBack) {
        getInstance().downLoadFile(url, saveFile, requestCallBack);
    }

    private <T> void sendOkHttp(HttpMethod method, String url, ConcurrentHashMap<String, String> headParams, boolean isJson, String strParams, HttpRequestParams params, RequestCallBack<T> requestCallBack) {
        LogUtil.d("网络请求:" + url);
        if (params != null) {
            LogUtil.d("网络请求参数:" + params.toString());
        }
        // Precedence example: POST with params holding a file map gives multipart; params without
        // files gives a url-encoded form from params.getStrParams(); params null and strParams
        // "{}" gives a string body; both empty still sends an empty form body.
        switch (method) {
            case GET:
                // GET ignores strParams and params, though params was logged above.
                Request.Builder builder = new Request.Builder().url(url);
                if (headParams != null) {
                    for (Map.Entry<String, String> entry : headParams.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            builder.header(entry.getKey(), entry.getValue());
                        }
                    }
                }
                Request request = builder.build();
                sendResult(requestCallBack, request);
                break;
            case POST:
                if (params != null) {
                    if (params.getFileParams() != null) {
                        sendResult(requestCallBack, buildMultipartFormRequest(url, headParams, params));
                    } else {
                        sendResult(requestCallBack, buildPostRequest(url, headParams, params.getStrParams()));
                    }
                } else {
                    if (!TextUtils.isEmpty(strParams)) {
                        sendResult(requestCallBack, buildStringRequest(url, headParams, isJson, strParams));
                    } else {
                        sendResult(requestCallBack, buildPostRequest(url, headParams, new ConcurrentHashMap<String, String>()));
                    }
                }
                break;
        }
    }

    /**
     * 下载文件
     */
    private void downLoadFile(final String url, final File saveFile, final RequestCallBack<DownLoadFileResult> requestCallBack) {
        if (requestCallBack != null) {
            // Called synchronously before enqueue, on the caller's thread.
            requestCallBack.onStart();
        }
        final Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.d("HttpUtils", "请求失败:" + e.getCause());
                String error = "网络异常，请求超时";
                sendFailedStringCallback(requestCallBack, error);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // With no callback the response is only closed. Only 200 counts as success, so 201 or
                // 204 are reported as "请求失败".
                if (requestCallBack == null && response != null) {
                    response.body().close();
                }
                if (requestCallBack != null && response != null) {
                    if (response.code() == 200) {
                        // Streams the body to disk in 2048-byte chunks instead of loading it
                        // whole.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        InputStream is = null;//获取下载的文件流
                        try {
                            LogUtil.d("HttpUtils", "下载图片成功");
                            is = response.body().byteStream();
                            // This check comes after the body stream is opened; the finally block
                            // still closes it on this early return.
                            if (saveFile == null) {
                                sendFailedStringCallback(requestCallBack, "解析数据失败");
                                return;
                            }
                            // A path with no parent makes getParentFile return null; the resulting
                            // exception lands in the catch below and is reported as 解析数据失败.
                            if (!saveFile.getParentFile().exists()) {
                                saveFile.getParentFile().mkdirs();
                            }
                            // Opens without append, so an existing file at saveFile is
                            // overwritten.
                            fos = new FileOutputStream(saveFile);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            //返回结果集合
                            DownLoadFileResult result = new DownLoadFileResult();
                            result.setData(saveFile.getAbsolutePath());
                            result.setRes(WlxStatusCode.CodeSuccess);
                            sendSuccessResultCallback(requestCallBack, result);
                        } catch (Exception e) {
                            // Any failure while creating or copying reports 解析数据失败; bytes already
                            // written stay in saveFile, as nothing here deletes it.
                            sendFailedStringCallback(requestCallBack, "解析数据失败");
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                LogUtil.e("downLoadFile,关闭流出现错误");
                            }
                        }
                    } else {
                        response.body().close();
                        // Status codes from 500 to 599 give 服务器错误; others, such as 404, give 请求失败.
                        // The body is closed first, since it is never read.
                        if (String.valueOf(response.code()).startsWith("5")) {
                            sendFailedStringCallback(requestCallBack, "服务器错误");
                        } else {
                            sendFailedStringCallback(requestCallBack, "请求失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * 构建Post请求
     */
    private Request buildStringRequest(String url, ConcurrentHashMap<String, String> headParams, boolean isJson, String strParams) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headParams != null) {
            for (Map.Entry<String, String> entry : headParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        // Both branches post the same string and differ only in the Content-Type attached.
        return isJson ? builder.post(RequestBody.create(JSON_TYPE, strParams)).build() : builder.post(RequestBody.create(STRING_TYPE, strParams)).build();
    }

    /**
     * 构建Multipart/form-data请求
     */
    private Request buildMultipartFormRequest(String url, ConcurrentHashMap<String, String> headParams, HttpRequestParams params) {
        // The FORM type makes the body multipart/form-data.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        RequestBody fileBody;
        Request request;
        // Callers reach this only with a non-null file map; the else branch falls back to a
        // url-encoded form.
        final ConcurrentHashMap<String, File> fileParams = params.getFileParams();
        if (fileParams != null) {
            final ConcurrentHashMap<String, String> strParams = params.getStrParams();

            if (strParams != null) {
                for (Map.Entry<String, String> entry : strParams.entrySet()) {
                    // Text fields are added before any file part, each with no Content-Type of its
                    // own.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + (entry.getKey() == null ? "" : entry.getKey()) + "\""),
                            RequestBody.create(null, entry.getValue()));
                }
            }
            for (Map.Entry<String, File> element : fileParams.entrySet()) {
                // Each file part is named by its map key and carries the file's own name as
                // filename.
                String filename = element.getValue().getName();
                // The MIME type comes from the filename's extension; an extension the map doesn't
                // know yields application/octet-stream.
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(filename)), element.getValue());
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + (element.getKey() == null ? "" : element.getKey()) + "\"; filename=\"" + filename + "\""), fileBody);
            }

            RequestBody requestBody = builder.build();
            Request.Builder rBuilder = new Request.Builder().url(url);
            if (headParams != null) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        rBuilder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Headers are applied like in the other builders, skipping entries with an empty key
            // or value.
            request = rBuilder.post(requestBody).build();
        } else {
            request = buildPostRequest(url, headParams, params.getStrParams());
        }
        return request;
    }

    /**
     * 获取Mime类型
     */
    private String guessMimeType(String path) {
        // Uses the platform's extension-to-type table, so the result depends on what that table
        // holds.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 构建Post请求
     */
    private Request buildPostRequest(String url, ConcurrentHashMap<String, String> headParams, ConcurrentHashMap<String, String> params) {
        // A null map becomes empty, giving an empty url-encoded body so the request is still a
        // POST.
        params = params == null ? new ConcurrentHashMap<String, String>() : params;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each remaining entry becomes one url-encoded form field.
        for (Map.Entry<String, String> element : params.entrySet()) {
            if (element.getKey() != null) {
                builder.add(element.getKey(), element.getValue() == null ? "" : element.getValue());
            }
        }
        RequestBody requestBody = builder.build();
        Request.Builder rBuilder = new Request.Builder().url(url);
        if (headParams != null) {
            for (Map.Entry<String, String> entry : headParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    rBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return rBuilder.post(requestBody).build();
    }

    /**
     * 异步请求,返回JavaBean反序列化结果
     */
    private <T> void sendResult(final RequestCallBack<T> requestCallBack, final Request request) {
        if (requestCallBack != null) {
            requestCallBack.onStart();
        }
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.d("HttpUtils", "请求失败:" + e.getCause());
                String error = "网络异常，请求超时";
                sendFailedStringCallback(requestCallBack, error);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (requestCallBack != null && response != null) {
                    if (response.code() == 200) {
                        try {
                            // Cookies are read only when the callback's entity class is
                            // UserResult, compared by name. If getEntityClass returns null, the
                            // exception is caught below and reported as 解析数据失败.
                            if (requestCallBack.getEntityClass().getName().equals(UserResult.class.getName())) {
                                if (!TextUtils.isEmpty(response.header("Set-Cookie"))) {
                                    setTokenOnLogin(response.header("Set-Cookie"));
                                }
                                if (!TextUtils.isEmpty(response.header("cookie"))) {
                                    // Checked after Set-Cookie, so when both headers carry a
                                    // token, this one's value is the one kept.
                                    setTokenOnLogin(response.header("cookie"));
                                }
                            }
                            // string() reads the whole body into memory and closes it, so the body
                            // can't be read again.
                            String resultStr = response.body().string();
                            LogUtil.d("HttpUtils", "请求成功:" + resultStr);
                            // Gson returns null for an empty body, which is reported as 解析数据失败
                            // below, not as success.
                            T result = new Gson().fromJson(resultStr, requestCallBack.getEntityClass());
                            if (result != null) {
                                sendSuccessResultCallback(requestCallBack, result);
                            } else {
                                sendFailedStringCallback(requestCallBack, "解析数据失败");
                            }
                        } catch (Exception e) {
                            // Malformed JSON and any other exception in this block end up here.
                            sendFailedStringCallback(requestCallBack, "解析数据失败");
                        }
                    } else {
                        response.body().close();
                        if (String.valueOf(response.code()).startsWith("5")) {
                            sendFailedStringCallback(requestCallBack, "服务器错误");
                        } else {
                            sendFailedStringCallback(requestCallBack, "请求失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: "token=abc; Path=/" splits on ";" into "token=abc" and " Path=/". The first is
     * trimmed and split on "=" into ["token","abc"], so loginToken becomes "abc". "xtoken=1"
     * contains "token" but its name isn't exactly "token", so it is ignored. "token=a=b" keeps
     * only "a", and if several segments match, the last one wins.
     */
    private void setTokenOnLogin(String cookie) {
        String[] strings = cookie.split(";");
        if (strings.length > 0) {
            for (String string : strings) {
                if (string.contains("token")) {
                    String[] tokens = string.trim().split("=");
                    if (tokens.length > 1) {
                        if (tokens[0].equals("token")) {
                            loginToken = tokens[1];
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求失败回调
     */
    private <T> void sendFailedStringCallback(final RequestCallBack<T> requestCallBack, final String errorMsg) {
        // Both the log line and onFailure run on the main thread.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("HttpUtils", "请求失败:" + errorMsg);
                if (requestCallBack != null) {
                    requestCallBack.onFailure(errorMsg);
                }

            }
        });
    }

    /**
     * 请求成功回调
     */
    private <T> void sendSuccessResultCallback(final RequestCallBack<T> requestCallBack, final T result) {
        // onSuccess runs on the main thread with the already-parsed result.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (requestCallBack != null) {
                    requestCallBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * 请求失败回调
     */
    private <T> void sendFailedStringCallback(final HttpRequestCallback<T> requestCallBack, final String errorMsg) {
        // Same main-thread delivery as the RequestCallBack overloads, for HttpRequestCallback
        // listeners.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("HttpUtils", "请求失败:" + errorMsg);
                if (requestCallBack != null) {
                    requestCallBack.onFailure(errorMsg);
                }

            }
        });
    }

    /**
     * 请求成功回调
     */
    private <T> void sendSuccessResultCallback(final HttpRequestCallback<T> requestCallBack, final T result) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (requestCallBack != null) {
                    requestCallBack.onSuccess(result);
                }
            }
        });
    }
}
