/*
 * Sends one image as a multipart POST to a handwriting-recognition endpoint and turns the reply
 * into a saved Media record. Large images are compressed first and the request is enqueued on
 * OkHttp. The response is parsed on an io thread into text and box coordinates, then saved on the
 * main thread. After saving, the static OcrCallback and the per-call ProgressListener are
 * notified. The listener gets either a fixed numeric code for each failure path or the Media's
 * currentTime on success, always with the caller's position.
 */
package com.dalteto.ocr.util;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.bean.PrintedBean;
import com.dalteto.ocr.progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrRecognizer {

   /**
    * Shared by every recognize call, so the last setCallback wins. Null means only the listener is
    * told of results.
    */
   private static OcrCallback callback;

    public static void setCallback(OcrCallback callback) {
        OcrRecognizer.callback = callback;
    }

    public static void recognize(String imagePath, final int position , final ProgressListener listener){

        // Captured before the client and body are built, so logged durations include setup. The
        // durations are whole seconds by integer division; for example, 61999 ms logs "61s".
        final long startTime = System.currentTimeMillis();
            final Media media=new Media();
        // Builds a new client on every call, with 60-second connect and read timeouts and hostname
        // checks delegated to CloudHostnameVerifier.
        OkHttpClient client = new OkHttpClient.Builder()
                //设置连接超时
                .connectTimeout(60, TimeUnit.SECONDS)
                //设置读取超时
                .readTimeout(60, TimeUnit.SECONDS)
                .hostnameVerifier(CloudHostnameVerifier.getHostnameVerifier())
                .build();
        MediaType imageType = MediaType.parse("image/*");


        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (imagePath!=null){
            //添加图片
            File file = new File(imagePath);
            media.setFilePath(imagePath);

            // At size level 0 a compressed copy is sent. If compression fails, 100414 is reported
            // and no request is made. At level 1 the original is sent and also recorded as the
            // compress path. At any other level the original is sent with no compress path set.
            if (ImageFileUtils.getFileSizeLevel(imagePath)==0){
                String compressPath = ImageFileUtils.compressImage(imagePath);
                if (compressPath!=null) {
                    file = new File(compressPath);
                    media.setFileCompressPath(compressPath);
                }else {
                    listener.onProgress(100414,position);
                    return;
                }


            }else if (ImageFileUtils.getFileSizeLevel(imagePath)==1){
                media.setFileCompressPath(imagePath);
                file=new File(media.getFileCompressPath());
            }

            builder.addFormDataPart("image", "success", RequestBody.create(imageType, file));
        }

        MultipartBody requestBody = builder.build();

        //new 一个 请求
        Request request = new Request.Builder()
                .url("http://ocr.example:8080/services/ocr/"+"handwritingRecognitionSingleImage")
                .post(requestBody).build();

        Call call = client.newCall(request);

        //异步请求
        call.enqueue(new Callback() {
            @Override //请求失败被回调时
            public void onFailure(Call call, IOException e) {
                // A transport failure or timeout logs the elapsed time, then reports 100416.
                AnalyticsTracker.logOcrFinishTime("onFailure",(System.currentTimeMillis()-startTime)/1000+"s");
                listener.onProgress(100416,position);
            }

            @Override //收到响应被回调时
            public void onResponse(Call call, Response response) throws IOException {
                long endTime=System.currentTimeMillis();
                long usedTime=(endTime-startTime)/1000;
                AnalyticsTracker.logOcrFinishTime("onResponse",usedTime+"s");


                if (response.body() != null) {
                    // The body is read once, before the status check. A non-successful status
                    // reports 100418; a null body reports 100420.
                    final String responseStr = response.body().string();
                    if (!response.isSuccessful()) {
                        listener.onProgress(100418,position);
                    } else {
                        // Parsing moves to an io scheduler and delivery to the main thread, so
                        // saving and every notification below run on the Android main thread.
                        Observable.just(responseStr)
                                .subscribeOn(Schedulers.io())
                                .flatMap(new Function<String, ObservableSource<Media>>() {
                                    @Override
                                    public ObservableSource<Media> apply(String respData) throws Exception {
                                        com.google.gson.Gson gson = new com.google.gson.Gson();
                                        String message;

                                        long time = System.currentTimeMillis();
                                        // Set before validation, so even error results carry a
                                        // timestamp. That timestamp later becomes the listener's
                                        // success value.
                                        media.setCurrentTime(time);
                                        // An invalid body is not an error path here: the Media is
                                        // saved with "Illegal image size" as its content and
                                        // reported like a success.
                                        if (!isValidResponse(respData)) {
                                            message = "Illegal image size";
                                            media.setContent(message);
                                            AnalyticsTracker.logError("ocr", message);
                                        } else {
                                            PrintedBean printedBean = gson.fromJson(respData, PrintedBean.class);
                                            if (printedBean.getResponses().get(0).getTextAnnotations() != null) {
                                                message = printedBean.showMessage(printedBean.getResponses().get(0).getTextAnnotations());
                                                List<PrintedBean.loc> locList = printedBean.getLocations(printedBean.getResponses().get(0).getTextAnnotations());
                                                // Each iteration overwrites the same fields, so only
                                                // the last location's box and content remain. An
                                                // empty list leaves them unset.
                                                for (PrintedBean.loc loc : locList) {
                                                    media.setTop_Left_X(loc.top_left_X);
                                                    media.setTop_Left_Y(loc.top_left_Y);
                                                    media.setBottom_right_X(loc.right_bottom_X);
                                                    media.setBottom_right_Y(loc.right_bottom_Y);

                                                    media.setSpecialContent(loc.content);
                                                }
                                                media.setContent(message);
                                            } else {
                                                message = "The recognition result is null";
                                                media.setContent(message);
                                                AnalyticsTracker.logError("ocr", message);
                                            }
                                        }
                                        return Observable.just(media);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Media>() {
                                    @Override
                                    public void accept(Media media) {
                                        // Only when save returns true are the callback (with error
                                        // false), the listener (with currentTime) and the usage
                                        // count advanced. A false save reports 100412 instead.
                                        if (media.save()) {
                                            if (callback!=null){
                                                callback.onResult(media,false);
                                            }
                                            listener.onProgress(media.getCurrentTime(),position);
                                            // Increment usage counter
                                            UsageCounter.changeUseCount(1, false);
                                        } else {
                                            listener.onProgress(100412,position);
                                            AnalyticsTracker.logError("ocr", "save error");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // A body that does not map to the bean, or a save that throws.
                                        listener.onProgress(100418,position);
                                    }
                                });

                    }
                } else {
                    listener.onProgress(100420,position);
                }
            }
        });

    }
    /**
     * Returns true only when responses[0] has both a "textAnnotations" array and a
     * "fullTextAnnotation" object. The org.json getters throw JSONException on missing keys, an
     * empty array or non-JSON text, so every such case reaches the catch and returns false.
     */
    private static boolean isValidResponse(String response) {
        try {
            JSONObject res = new JSONObject(response).getJSONArray("responses").getJSONObject(0);
            if (res != null) {
                JSONArray textAnnotations = res.getJSONArray("textAnnotations");
                JSONObject fullTextAnnotation = res.getJSONObject("fullTextAnnotation");
                if (textAnnotations != null && fullTextAnnotation != null) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Receives each saved Media on the main thread. recognize always passes false for error.
     */
    public interface OcrCallback {
        void onResult(Media media, boolean error);
    }

}
