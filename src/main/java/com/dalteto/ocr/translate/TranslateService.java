package com.dalteto.ocr.translate;

import com.dalteto.ocr.bean.TranslateBean;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The source and target language codes are sent as query parameters, and the lines to translate
 * as the request body.
 */
public interface TranslateService {

    @POST("services/translate")
    Call<TranslateBean> translate(@Query("source") String source, @Query("target") String target, @Body JsonArray lines);
}
