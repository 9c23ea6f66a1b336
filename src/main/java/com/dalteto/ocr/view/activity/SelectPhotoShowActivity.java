/*
 * Shows up to nine chosen images in a four-column grid and drives OCR recognition over them. The
 * add tile opens a bottom sheet that starts the image picker, and the picker's results replace the
 * list in onActivityResult. Tapping an image opens the result screen, retries a failed image, asks
 * to delete it, or opens the crop screen. The OK button sends each image that MediaRepository does
 * not already hold to the presenter. onRecognizeResult updates the image's state string and posts
 * codes to the handler, which refreshes the grid and ends the run once recognizeCount reaches the
 * list size. Views, selectedItems and the adapter are built in initViews, which onCreate runs
 * before anything reads them.
 */
package com.dalteto.ocr.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalteto.ocr.R;
import com.dalteto.ocr.adapter.ImageAdapter;
import com.dalteto.ocr.presenter.BasePresenter;
import com.dalteto.ocr.presenter.OcrPresenter;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.GlobalFlags;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.NetworkChecker;
import com.dalteto.ocr.view.BottomDialog;
import com.dalteto.ocr.view.OcrView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.android.gms.ads.AdRequest;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

public class SelectPhotoShowActivity extends MvpActivity implements ImageAdapter.OnItemClickListener, OcrView {


    /**
     * Reset to true on each OK press and cleared when any image is reset or still needs
     * recognition; when it stays true, the "nothing to recognize" toast is shown.
     */
    private boolean allRecognized = true;
    /**
     * True while requests are outstanding; it blocks the OK, delete and add actions until
     * onRecognizeResult brings recognizeCount up to the list size.
     */
    private boolean recognizing = false;
    /**
     * Set when every image is marked "recognizeDelete"; it turns taps into delete prompts and
     * stops the add sheet from opening.
     */
    private boolean deleteMode = false;
    /**
     * Counts images already recognized plus every result callback. Example: three images, one
     * already in MediaRepository, gives 1 before sending; two callbacks bring it to 3, which
     * equals the size and ends recognition.
     */
    private int recognizeCount = 0;
    private ImageAdapter adapter;
    /**
     * The one list shown by the adapter; every add, crop and delete result is written into this
     * same instance.
     */
    private ArrayList<ImageItem> selectedItems;
    private Button okButton;
    private Button deleteButton;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;


    /**
     * The list from the last returned result, passed to the picker as preselected images; after
     * crop, camera or single-delete results it becomes the same object as selectedItems.
     */
    ArrayList<ImageItem> resultItems = null;

    /**
     * Kept so the sheet's own click handlers and onDestroy can dismiss it.
     */
    BottomDialog bottomDialog;


    // Message codes: 0-5 and 8 refresh the grid and show an error toast,
    // 6, 7 and 9 only refresh the grid, 10 marks the end of recognition.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.recognition_save_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.compress_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.toast_not_network, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                case 4:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.recognize_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.illegal_image, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                case 7:
                case 9:
                    adapter.setImages(selectedItems);
                    break;
                case 8:
                    adapter.setImages(selectedItems);
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.toast_add_again, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    // Reached once per run when onRecognizeResult sees the count reach the list
                    // size; the interstitial is shown only if it finished loading and has not been
                    // invalidated, otherwise the method simply returns.
                    okButton.setText(R.string.complete);
                    if (interstitialAd != null) {
                        if (!interstitialAd.isAdLoaded()) {
                            return;
                        }
                        if (interstitialAd.isAdInvalidated()) {
                            return;
                        }
                        interstitialAd.show();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void showNetworkError() {
        String err = getResources().getString(R.string.please_check_the_network_connection);
        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
    }

    /**
     * These view callbacks are left empty; the grid changes through onRecognizeResult and the
     * handler instead.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onDataEmpty() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return createRecognizePresenter();
    }

    /**
     * Hands this activity to the presenter as its view; onCreate and onItemClick cast the
     * presenter to OcrPresenter, so createPresenter must keep returning one.
     */
    protected OcrPresenter<View> createRecognizePresenter() {
        return new OcrPresenter<>(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the picker launched from the bottom sheet; its result replaces the whole
        // list rather than appending, which is why the sheet raises the picker limit by the
        // preselected count.
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == 100) {
                resultItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (resultItems != null) {
                    selectedItems.clear();
                    selectedItems.addAll(resultItems);
                    adapter.setImages(selectedItems);


                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 101) {
                resultItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultItems != null) {
                    selectedItems.clear();
                    selectedItems.addAll(resultItems);
                    adapter.setImages(selectedItems);
                }
            }
        } else if (resultCode == 1006) {
            // 更新单张图识别结果
            if (data != null && requestCode == 1002) {
                resultItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                int cropPosition = data.getIntExtra("cropPosition", 0);
                if (resultItems != null) {
                    selectedItems.set(cropPosition, resultItems.get(0));
                    adapter.setImages(selectedItems);
                    adapter.notifyDataSetChanged();
                    // From here on resultItems and selectedItems are one list, so a later picker
                    // launch preselects the full current grid.
                    resultItems = selectedItems;
                }
            }

        } else if (resultCode == 1009) {

            if (data != null && requestCode == 1002) {
                resultItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                int cropPosition = data.getIntExtra("cropPosition", 0);
                if (resultItems != null) {
                    selectedItems.set(cropPosition, resultItems.get(0));
                    adapter.setImages(selectedItems);
                    adapter.notifyDataSetChanged();
                    resultItems = selectedItems;
                }

            }

        } else if (resultCode == 1007) {
            // 删除单张图结果
            if (data != null && requestCode == 1002) {
                int deletePosition = data.getIntExtra("deletePosition", 0);
                // resultItems may be the same list as selectedItems; remove only once then
                if (resultItems != null && resultItems != selectedItems) {
                    resultItems.remove(deletePosition);
                }
                selectedItems.remove(deletePosition);
                adapter.setImages(selectedItems);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1008 && data != null) {
            resultItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (resultItems != null) {
                Log.d("alex","RESULT_CODE_ITEM_CROP_FROM_CAMERA images.size" +resultItems.size());
                selectedItems.clear();
                selectedItems.addAll(resultItems);
                adapter.setImages(selectedItems);
                adapter.notifyDataSetChanged();
                resultItems = selectedItems;

            }
        }

        // After any result, images that MediaRepository already holds are marked succeeded. One
        // refresh message is posted for each match, so the grid reflects stored results without a
        // new recognition run.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (MediaRepository.existsByPath(selectedItems.get(i))) {
                selectedItems.get(i).setRecognizeState("recognizeSucceed");
                handler.sendEmptyMessage(6);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        AnalyticsTracker.logViewShow("SelectPhotoShowActivity","");
        adRequest = new AdRequest.Builder().build();
        initViews();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard order matters: no network first, then a run in progress, then an empty
                // list, so only one toast is shown per tap.
                if (!NetworkChecker.isNetworkConnected(SelectPhotoShowActivity.this)) {
                    Toast.makeText(getApplicationContext(), R.string.toast_not_network, Toast.LENGTH_SHORT).show();
                } else if (recognizing) {
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.recognize_In, Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedItems.size() == 0) {
                        Toast.makeText(SelectPhotoShowActivity.this, R.string.not_select_pic, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AnalyticsTracker.logSelectImageCount(selectedItems.size()+"");

                    // Both are reset here because each press starts a fresh tally; recognizeCount
                    // is rebuilt from stored images and the later callbacks.
                    allRecognized = true;
                    recognizeCount = 0;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        // An image still in delete state with no stored result goes back to normal
                        // and is not sent this time; leaving delete mode this way makes OK the
                        // exit from delete mode.
                        if (selectedItems.get(i).getRecognizeState().equals("recognizeDelete") && !MediaRepository.existsByPath(selectedItems.get(i))) {
                            selectedItems.get(i).setRecognizeState("recognizeNorMal");
                            deleteMode = false;
                            allRecognized = false;
                        } else {
                            deleteMode = false;
                            // Stored images count toward the total at once. Each remaining image
                            // is sent with its index i, and that index comes back as position in
                            // onRecognizeResult.
                            if (MediaRepository.existsByPath(selectedItems.get(i))) {
                                recognizeCount++;
                                Log.d("alex", "isRecognized recognizeCount:" + recognizeCount);
                                selectedItems.get(i).setRecognizeState("recognizeSucceed");

                            } else {
                                allRecognized = false;
                                recognizing = true;
                                okButton.setText(R.string.recognize_In);
                                selectedItems.get(i).setRecognizeState("recognizeLoading");

                                ((OcrPresenter) presenter).recognize(selectedItems.get(i).path, i);
                            }
                        }
                    }
                    // A single refresh shows the loading and succeeded states set in the loop
                    // above.
                    handler.sendEmptyMessage(6);
                    if (allRecognized) {
                        Toast.makeText(SelectPhotoShowActivity.this, R.string.dont_need_recognize, Toast.LENGTH_SHORT).show();
                    }
                    showLoading();
                }
            }
        });

        // The first press marks every image for deletion; pressing again while in delete mode only
        // shows a reminder, so the mode ends through OK or by emptying the list.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizing) {
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.recognize_In, Toast.LENGTH_SHORT).show();
                } else if (!deleteMode) {
                    if (selectedItems.size() == 0) {
                        Toast.makeText(SelectPhotoShowActivity.this, R.string.not_select_pic, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < selectedItems.size(); i++) {
                        selectedItems.get(i).setRecognizeState("recognizeDelete");
                    }
                    deleteMode = true;
                    handler.sendEmptyMessage(6);
                } else {
                    Toast.makeText(SelectPhotoShowActivity.this, R.string.delete_in, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The interstitial starts loading here so it can be ready when recognition finishes and the
     * handler posts code 10.
     */
    private void initViews() {

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        okButton = findViewById(R.id.btn_select_ok);
        deleteButton = findViewById(R.id.btn_select_del);
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("alex", "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("alex", "Interstitial ad impression logged!");
            }

            @Override
            public void onRewardedAdCompleted() {
            }

            @Override
            public void onRewardedAdServerSucceeded() {
            }

            @Override
            public void onRewardedAdServerFailed() {
            }

            @Override
            public void onInterstitialActivityDestroyed() {
            }
        });
        // The banner is added to the layout's container and then loaded; its listener only logs
        // load and error events.
        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("alex", "onError:" + adError);
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("alex", "onAdLoaded:");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        bannerAd.loadAd();
        bannerAd.setAdListener(adListener);

        // The adapter is built around the same list object, and 9 matches the picker cap used in
        // showBottomDialog; both must exist before any click or result handler runs.
        selectedItems = new ArrayList<>();
        adapter = new ImageAdapter(this, selectedItems, 9);
        adapter.setItemClickListener(this);
        // Four columns per row; with nine images plus the add tile, the grid has three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }

    /**
     * Both sheet options start the same picker with request 100; the camera option adds "TAKE".
     * Every way the sheet closes clears GlobalFlags.bottomDialogShowing.
     */
    private void showBottomDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog, null);
        bottomDialog = new BottomDialog(activity, view, true, true);
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFlags.bottomDialogShowing = false;
            }
        });
        bottomDialog.show();

        view.findViewById(R.id.rl_local_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is nine minus the current count. With preselected items it rises by
                // their number because the picker returns the whole set: five selected and five
                // preselected gives 9 - 5 + 5 = 9.
                ImagePicker.getInstance().setSelectLimit(9 - selectedItems.size());
                Intent intent = new Intent(SelectPhotoShowActivity.this, ImageGridActivity.class);
                if (resultItems != null) {
                    intent.putExtra("IMAGES", resultItems);
                    ImagePicker.getInstance().setSelectLimit(9 - selectedItems.size() + resultItems.size());
                }
                startActivityForResult(intent, 100);
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing =false;

            }
        });

        view.findViewById(R.id.rl_local_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.getInstance().setSelectLimit(9 - selectedItems.size());
                Intent intent = new Intent(SelectPhotoShowActivity.this, ImageGridActivity.class);
                if (resultItems != null) {
                    intent.putExtra("IMAGES", resultItems);
                    ImagePicker.getInstance().setSelectLimit(9 - selectedItems.size() + resultItems.size());
                }
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 100);
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });
    }

    AdRequest adRequest;

    @Override
    public void onItemClick(View view, final int position) {
        // A position of -1 is ignored.
        if (position == -1) {
            // nothing to do for this position
            return;
        }
        // Position 11 opens the add-photo sheet only outside recognition and delete mode.
        // GlobalFlags.bottomDialogShowing keeps a second tap from opening another sheet on top.
        if (position == 11) {
            if (recognizing)
                Toast.makeText(SelectPhotoShowActivity.this, R.string.recognize_In, Toast.LENGTH_SHORT).show();
            else if (deleteMode)
                Toast.makeText(SelectPhotoShowActivity.this, R.string.delete_in, Toast.LENGTH_SHORT).show();
            else if (!GlobalFlags.bottomDialogShowing) {
                showBottomDialog(this);
                GlobalFlags.bottomDialogShowing = true;
            }
        } else {
            // A stored result outside delete mode opens the result screen by path; otherwise the
            // tap is handled by the image's state.
            if (MediaRepository.existsByPath(selectedItems.get(position)) && !selectedItems.get(position).getRecognizeState().equals("recognizeDelete")) {
                //此处直接跳转二级界面
                Intent intent = new Intent(this, SecondActivity.class);
                intent.putExtra("media_path", selectedItems.get(position).path);
                startActivity(intent);
            } else {
                // A retry of a failed image lowers recognizeCount by one, so the new callback
                // brings it back to the same total. Example: three of three done with one failure
                // gives 2, and the retry's result makes 3 again, which ends the run.
                if (selectedItems.get(position).getRecognizeState().equals("recognizeFailed")) {
                    allRecognized = false;
                    recognizing = true;
                    okButton.setText(R.string.recognize_In);
                    selectedItems.get(position).setRecognizeState("recognizeLoading");
                    recognizeCount = recognizeCount - 1;
                    Log.d("alex", "RECOGNIZE_FAILED recognizeCount" + recognizeCount);
                    handler.sendEmptyMessage(6);
                    ((OcrPresenter) presenter).recognize(selectedItems.get(position).path, position);
                }else  if (selectedItems.get(position).getRecognizeState().equals("recognizeDelete")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Tips);
                    builder.setMessage(R.string.do_you_want_to_delete);
                    //Add button
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing the image also makes resultItems the current list,
                                    // so the next picker launch preselects what remains.
                                    selectedItems.remove(position);
                                    resultItems = selectedItems;
                                    handler.sendEmptyMessage(6);
                                    // With the list empty, no image can hold the delete state, so
                                    // delete mode is turned off.
                                    if (resultItems.size() == 0)
                                        deleteMode = false;
                                }
                            });
                    builder.show();

                } else {
                    //此处跳裁剪界面
                    ImagePicker.getInstance().clearSelectedImages();
                    ImagePicker.getInstance().addSelectedImageItem(position, selectedItems.get(position), true);
                    Intent intent = new Intent(this, TailorActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1002);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ads are released with the screen.
        super.onDestroy();
        // A sheet still open goes with the screen, and so does the flag it set.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            GlobalFlags.bottomDialogShowing = false;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onRecognizeResult(long errorCode, int position) {
        // The count is checked before this result's state is set, so the final callback posts code
        // 10 ahead of its own refresh or error code. If it runs on the handler's thread, the
        // handler sees the state set below.
        recognizeCount++;
        Log.d("alex", "showText count: " + recognizeCount);
        if (recognizeCount == selectedItems.size()) {
            recognizing = false;
            handler.sendEmptyMessage(10);
        }
        // Each of these six codes maps to handler codes 0–5, which refresh the grid and show the
        // matching error toast before the image is marked failed; any other code counts as success
        // and posts code 9.
        if (errorCode == 100412L) {
            handler.sendEmptyMessage(0);
        } else if (errorCode == 100414L) {
            handler.sendEmptyMessage(1);
        } else if (errorCode == 100416L) {
            handler.sendEmptyMessage(2);
        } else if (errorCode == 100418L) {
            handler.sendEmptyMessage(3);
        } else if (errorCode == 100420L) {
            handler.sendEmptyMessage(4);
        } else if (errorCode == 100422L) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(9);
            selectedItems.get(position).setRecognizeState("recognizeSucceed");
            return;
        }
        selectedItems.get(position).setRecognizeState("recognizeFailed");
    }
}
