package com.dalteto.ocr.util;

import android.os.Handler;
import android.util.Log;

import com.dalteto.ocr.bean.TranslateBean;
import com.dalteto.ocr.translate.Coordinates;
import com.dalteto.ocr.translate.TranslateService;
import com.dalteto.ocr.view.TranslateCallback;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.x;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateRequester {
    public static void translate(final String text, final String fromLanguage, final String toLanguage, final TranslateCallback callback) {
        if (text == null || text.equals("")) {
            Log.d("morgan", "input null");
            return;
        } else {
            final Coordinates coordinates = new Coordinates();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final long startTime = System.currentTimeMillis();
                    x okHttpClient = new x.a_2()
                                    .a(new u(){
                                        @Override
                                        public ab a(u.a_2 chain) throws IOException {
                                            ab response = chain.a(chain.a());

                                            coordinates.setStatus(response.b());
                                            return response;
                                        }
                                    }).a(CloudHostnameVerifier.getHostnameVerifier()).a();

                    com.google.gson.e gson = new com.google.gson.f().a().b();

                    retrofit2.r retrofit = new retrofit2.r.a_2()
                            .a(okHttpClient)
                            .a("http://ocr-server.example:8080/")
                            .a(retrofit2.b.a.a_2.a(gson))
                            .a(retrofit2.a.a.h.a())
                            .a();
                    String[] splits = text.split("\\n");
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(splits);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    com.google.gson.h jsonInput = null;
                    if (jsonArray != null) {
                        jsonInput = new com.google.gson.n().a(jsonArray.toString()).l();
                    }
                    retrofit2.b_2<TranslateBean> call = retrofit.a(TranslateService.class).a(fromLanguage, toLanguage, jsonInput);

                    callback.onStart();

                    call.a(new retrofit2.d<TranslateBean>() {
                        @Override
                        public void a(retrofit2.b_2<TranslateBean> call, Throwable t) {
                            final long endTime = System.currentTimeMillis();
                            final long timeCostInSeconds = ((endTime - startTime) / 1000);

                            AnalyticsTracker.logTranslateFinishTime("onFailure", timeCostInSeconds + "s");
                            callback.onError();
                            callback.onFinished();
                        }

                        @Override
                        public void a(retrofit2.b_2<TranslateBean> call, retrofit2.q<TranslateBean> response) {
                            final long endTime = System.currentTimeMillis();
                            final long timeCostInSeconds = ((endTime - startTime) / 1000);
                            AnalyticsTracker.logOcrFinishTime("onResponse", timeCostInSeconds + "s");

                            if (coordinates.getStatus() == 200) {
                                if (response.d() != null) {
                                    TranslateBean translateBean = response.d();
                                    callback.onTranslated(org.apache.commons.lang3.d.b(translateBean.getData().show()));
                                    if (translateBean.getData().getSourceLanguage() != null) {
                                        callback.onLanguageDetected(LanguageUtil.codeToIndex(translateBean.getData().getSourceLanguage()));
                                    }
                                    callback.onFinished();
                                }
                            } else if (coordinates.getStatus() == 401) {
                                callback.onUnauthorized();
                            } else {
                                AnalyticsTracker.logError("translate", coordinates.getStatus() + "");
                            }
                        }
                    });
                }
            });
        }
    }
}
