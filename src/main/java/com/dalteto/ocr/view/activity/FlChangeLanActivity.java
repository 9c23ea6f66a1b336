/*
 * Shows a searchable list of languages and lets the user pick the OCR source or target language;
 * the "type" extra decides which side is being picked. onCreate reads the extras, loads the
 * banner, and builds the LanguageBean list with the current language checked before wiring the
 * adapter and the search box. A tap moves the check mark and saves the choice under a preference
 * key, and the screen stays open. Typing scrolls to the first matching name instead of filtering
 * the list. Going back resets SessionHelper and hands the image path to RecentPathStore.
 */
package com.dalteto.ocr.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalteto.ocr.R;
import com.dalteto.ocr.adapter.ItemClickAdapter;
import com.dalteto.ocr.bean.LanguageBean;
import com.dalteto.ocr.data.RecentPathStore;
import com.dalteto.ocr.util.PreferenceUtil;
import com.dalteto.ocr.util.SessionHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlChangeLanActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;//显示语言列表的容器
    private List<LanguageBean> languages = new ArrayList<>();
    private ItemClickAdapter adapter;
    private String selectedLanguage;//选中后的语言名字
    private int checkedIndex;//被选中语言的下标
    private AdView adView;
    AdRequest adRequest;
    private String type ;//传过来的类型 source 还是 detect
    private String sourceLanguage;//源语言
    private String  detectLanguage;//目标语言
    private SearchView searchView;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ocr_language);

        recyclerView = findViewById(R.id.ocr_recycler);

        Intent intent = getIntent();
        if (intent!=null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                type = intent.getStringExtra("type");
                sourceLanguage = intent.getStringExtra("source");
                detectLanguage = intent.getStringExtra("detect");
                imagePath = intent.getStringExtra("path");
                // The list covers one side only, so type decides which current language gets the
                // check mark; any type other than "source" is treated as the target side.
                selectedLanguage = "source".equals(type) ? sourceLanguage : detectLanguage;
                Log.d("OcrDebug", "从spinner Text传过来的类型是:" + type + " 它的源语言:" + sourceLanguage + " 目标语言:" + detectLanguage);
            }
        }

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //初始化开始的语言，主要找到被选中的项
        loadLanguages();

        //RecyclerView
        setupRecyclerView();


        searchView = findViewById(R.id.trans_search);
        searchView.setOnQueryTextListener(this);


        ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    /**
     * Appends one bean per entry of this side's array, with each id equal to its index, so list
     * positions, ids and checkedIndex agree. It needs type already set and appends without
     * clearing, so it is meant to run once.
     */
    private void loadLanguages(){
        List<String> list;
        if (type.equals("source")){
            list= Arrays.asList(getResources().getStringArray(R.array.language));
        }else{
            list= Arrays.asList(getResources().getStringArray(R.array.languageT));
        }

        for (int i = 0; i < list.size(); i++) {
            LanguageBean languageBean = new LanguageBean();
            languageBean.setId(i);
            String name = list.get(i).toString();
            languageBean.setLanguageName(name);

            // On first load selectedLanguage is the current language from the extras. When no
            // entry matches, checkedIndex keeps its default of 0.
            if (TextUtils.equals(name,selectedLanguage)) {//我是被选中的
                languageBean.setCheck(true);
                checkedIndex=i;
            }

            languages.add(languageBean);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemClickAdapter(R.layout.language_item, languages);
        recyclerView.setAdapter(adapter);

        // Unchecks the row at checkedIndex before checking the tapped one, so only one row carries
        // the mark; tapping the checked row again just re-checks it.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                 selectedLanguage = languages.get(position).getLanguageName();

                languages.get(checkedIndex).setCheck(false);
                languages.get(position).setCheck(true);
                checkedIndex=position;
                adapter.notifyDataSetChanged();

                // Only the edited side is saved: "defaultSource" for source, and "defaultDetect"
                // for any other type. The other language keeps the value that came in through the
                // extras.
                if (type.equals("source")){
                    sourceLanguage = selectedLanguage;
                    PreferenceUtil.putString("defaultSource", sourceLanguage);
                    Log.d("OcrDebug", "更改本地默认Source语言为" + sourceLanguage);
                }else{
                    detectLanguage=selectedLanguage;
                    PreferenceUtil.putString("defaultDetect", detectLanguage);
                    Log.d("OcrDebug", "更改本地默认Detect语言为" + detectLanguage);
                }

                Log.d("OcrDebug", " 当前选中列表中的第" + position + "项,保存至本地的默认翻译语言为: " + languages.get(position).getLanguageName());
                searchView.clearFocus();
            }
        });
    }

    //点击空白区域,隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is tested, and the event is always passed on, so a tap
        // on a row still selects it while the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its
     * window-relative bounds. The tests are strict, so a touch exactly on an edge counts as
     * outside. Example: a field at (20,100) sized 300x50 keeps the keyboard only for 20<x<320 and
     * 100<y<150.
     */
    private boolean isTouchOutside(View v, MotionEvent event) { // 判断触摸点是否在输入框之外
        if (v != null && (v instanceof EditText)) {// 判断是否是EditText
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);// 获取此控件的左侧和顶部坐标
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;//点击的是输入框区域，保留点击EditText的事件
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }


    /**
     * SearchView输入内容发生变化时回调
     * @param newText 新的文本内容
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText == null) {
            return false;
        }

        // Matching is a case-insensitive substring test that stops at the first hit. An empty
        // query matches every name, so it lands on index 0. With no hit, nothing scrolls and true
        // is still returned.
        String lowerQuery = newText.toLowerCase();
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getLanguageName().toLowerCase().contains(lowerQuery)) {
                recyclerView.smoothScrollToPosition(i); // 找到匹配项，平滑滚动到它
                // 监听滚动状态改变事件
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (pendingScroll) {
                                pendingScroll = false;
                                scrollToPosition(recyclerView, pendingPosition);
                            }
                        }
                    });

                if (i != -1) {
                    scrollToPosition(recyclerView, i);
                }else {
                    scrollToPosition(recyclerView, i + 1);
                }
                return true; // 找到匹配项，无需继续遍历列表
            }
        }
        return true;
    }

    /**
     * Hands a target from scrollToPosition to the scroll listener: set when the target lies past
     * the last visible row, and consumed once on the next scroll state change.
     */
    private boolean pendingScroll;
    private int pendingPosition;
    /**
     * Brings position to the top of the list in up to two steps, judged by the first and last
     * attached children. Example of the middle case: with row 5 first visible and position 8,
     * child 3 is used, and a top of 240 px scrolls 240 px down. In the last case, the second call
     * from the listener finds the row visible and lifts it to the top.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        //如果跳转的位置在第一个显示项之前，做正常跳转，位置在之间的显示项做法不一，其他的就滑到底部重新做点击的滑动
        //获取第一个出现的View
        View firstVisibleItem = recyclerView.getChildAt(0);
        //通过getChildLayoutPosition得到该视图在列表中的位置
        int firstCompletedVisibleItemPosition = recyclerView.getChildLayoutPosition(firstVisibleItem);

        View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        int lastCompletedVisibleItemPosition = recyclerView.getChildLayoutPosition(lastVisibleItem);

        if (position < firstCompletedVisibleItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastCompletedVisibleItemPosition) {//位置在中间的话,就把匹配的当前项直接滑到顶部就行
            int movePosition = position - firstCompletedVisibleItemPosition;
            // A child index outside the attached children leaves the list where it is.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                View itemView = recyclerView.getChildAt(movePosition);
                int top = itemView.getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            //其他的就滑到底部重新做点击的滑动
            recyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            pendingScroll = true;

        }
    }

    /**
     * SearchView提交搜索内容时回调
     * @param query 文本内容
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling; here only focus is
        // dropped.
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onBackPressed() {
        // The activity's normal back handling runs first, then the image path that came in through
        // the extras is stored in RecentPathStore.
        super.onBackPressed();
        SessionHelper.reset();
        RecentPathStore.getInstance().setPath(imagePath);
    }
}
