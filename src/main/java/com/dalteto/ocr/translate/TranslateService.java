package com.dalteto.ocr.translate;

import com.dalteto.ocr.bean.TranslateBean;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The text argument is sent as the source query parameter, and the h object is sent as the request
 * body.
 */
public interface TranslateService {

    @POST("services/translate")
    Call<TranslateBean> translate(@Query("source") String text, @Query("target") String target, @Body JsonArray hjson);
}
