/*
 * Sends recognized text to the translation service and reports progress and results through
 * TranslateCallback. translate drops null or empty text, otherwise posts the work to a Handler on
 * the calling thread's looper, builds OkHttp and Retrofit clients, turns the text into a JSON
 * array of lines and enqueues the call. An interceptor records the HTTP status in a Coordinates
 * object, and the response handler reads it to choose between onTranslated, onUnauthorized and
 * onError. onStart runs before enqueueing, and onFinished follows every outcome except 401.
 */
package com.dalteto.ocr.util;

import android.os.Handler;
import android.util.Log;

import com.dalteto.ocr.bean.TranslateBean;
import com.dalteto.ocr.translate.Coordinates;
import com.dalteto.ocr.translate.TranslateService;
import com.dalteto.ocr.view.TranslateCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateRequester {
    public static void translate(final String text, final String fromLanguage, final String toLanguage, final TranslateCallback callback) {
        // Null or empty text returns without any callback, so neither onStart nor onFinished runs
        // for it.
        if (text == null || text.equals("")) {
            Log.d("morgan", "input null");
            return;
        } else {
            final Coordinates coordinates = new Coordinates();
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one; the post runs the request setup after the current message.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final long startTime = System.currentTimeMillis();
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .addInterceptor(new Interceptor(){
                                        // The interceptor records each response's HTTP status in
                                        // the shared Coordinates object, which onResponse reads to
                                        // pick the outcome.
                                        @Override
                                        public Response intercept(Interceptor.Chain chain) throws IOException {
                                            Response response = chain.proceed(chain.request());

                                            coordinates.setStatus(response.code());
                                            return response;
                                        }
                                    }).hostnameVerifier(CloudHostnameVerifier.getHostnameVerifier()).build();

                    // Lenient parsing accepts slightly malformed JSON in the reply.
                    com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();

                    retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl("http://ocr-server.example:8080/")
                            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                            .build();
                    // Each line of the text becomes one array element; String.split drops trailing
                    // empty strings, so "a\nb\n" gives ["a", "b"].
                    String[] splits = text.split("\\n");
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(splits);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    com.google.gson.JsonArray jsonInput = null;
                    // If building the org.json array failed, jsonInput stays null and the request
                    // is sent with it; otherwise the round trip through a string yields the Gson
                    // array the Gson converter serializes.
                    if (jsonArray != null) {
                        jsonInput = new com.google.gson.JsonParser().parse(jsonArray.toString()).getAsJsonArray();
                    }
                    retrofit2.Call<TranslateBean> call = retrofit.create(TranslateService.class).translate(fromLanguage, toLanguage, jsonInput);

                    // onStart runs before enqueueing, so the progress bar shows while the call is
                    // pending.
                    callback.onStart();

                    call.enqueue(new retrofit2.Callback<TranslateBean>() {
                        @Override
                        public void onFailure(retrofit2.Call<TranslateBean> call, Throwable t) {
                            final long endTime = System.currentTimeMillis();
                            // Duration is in whole seconds, truncated: 1999 ms is logged as "1s".
                            final long timeCostInSeconds = ((endTime - startTime) / 1000);

                            AnalyticsTracker.logTranslateFinishTime("onFailure", timeCostInSeconds + "s");
                            callback.onError();
                            callback.onFinished();
                        }

                        @Override
                        public void onResponse(retrofit2.Call<TranslateBean> call, retrofit2.Response<TranslateBean> response) {
                            final long endTime = System.currentTimeMillis();
                            final long timeCostInSeconds = ((endTime - startTime) / 1000);
                            AnalyticsTracker.logTranslateFinishTime("onResponse", timeCostInSeconds + "s");

                            if (coordinates.getStatus() == 200) {
                                if (response.body() != null) {
                                    TranslateBean translateBean = response.body();
                                    // HTML entities in the translated text are decoded, so "&amp;"
                                    // becomes "&".
                                    callback.onTranslated(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(translateBean.getData().show()));
                                    if (translateBean.getData().getSourceLanguage() != null) {
                                        // The detected source code is mapped to a spinner index
                                        // for onLanguageDetected, which comes after onTranslated.
                                        callback.onLanguageDetected(LanguageUtil.codeToIndex(translateBean.getData().getSourceLanguage()));
                                    }
                                    callback.onFinished();
                                } else {
                                    callback.onError();
                                    callback.onFinished();
                                }
                            } else if (coordinates.getStatus() == 401) {
                                // Both callers resend on 401, and the resent request's answer ends the loading.
                                callback.onUnauthorized();
                            } else {
                                // Any other status is logged as text and treated as an error.
                                AnalyticsTracker.logError("translate", coordinates.getStatus() + "");
                                callback.onError();
                                callback.onFinished();
                            }
                        }
                    });
                }
            });
        }
    }
}
