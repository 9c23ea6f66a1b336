/*
 * Shows a searchable list of languages for the source or target side named by the "type" extra and
 * returns the pick to the caller. A tap saves the choice under a preference key, puts source,
 * detect and type into the result with code 2021, and finishes. Typing filters the list down to
 * matching names instead of scrolling. A touch outside the focused text field hides the keyboard.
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
import com.dalteto.ocr.util.PreferenceUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransChangeLanActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;//显示语言列表的容器
    private List<LanguageBean> languages = new ArrayList<>();
    private ItemClickAdapter adapter;
    private String selectedLanguage;//选中后的语言名字
    private int checkedIndex;//被选中语言的下标
    private AdView adView;
    private String type ;//传过来的类型 source 还是 detect
    private String sourceLanguage;//源语言
    private String  detectLanguage;//目标语言
    private SearchView searchView;
    private String imagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trans_change_lan);

        recyclerView = findViewById(R.id.ocr_recycler);

        Intent intent = getIntent();
        if (intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                type = intent.getStringExtra("type");
                // Both current languages are read so that the result can return the side that was
                // not edited unchanged.
                sourceLanguage = intent.getStringExtra("source");
                detectLanguage = intent.getStringExtra("detect");
                imagePath = intent.getStringExtra("path");
                Log.d("OcrDebug", "从spinner Text传过来的类型是:" + type + " 它的源语言:" + sourceLanguage + " 目标语言:" + detectLanguage);
            }
        }

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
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
     * Appends one bean per array entry, with each id equal to its index. onQueryTextChange clears
     * languages before calling this, so repeated searches don't stack copies.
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

        // position indexes the list currently held in languages, which is the filtered list once a
        // search has run, so the picked name matches the tapped row.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedLanguage = languages.get(position).getLanguageName();

                languages.get(checkedIndex).setCheck(false);
                languages.get(position).setCheck(true);
                checkedIndex=position;
                adapter.notifyDataSetChanged();

                // Only the edited side's preference is written; the other language goes back as it
                // came in.
                if (type.equals("source")){
                    sourceLanguage = selectedLanguage;
                    PreferenceUtil.putString("defaultSource", sourceLanguage);
               }else{
                    detectLanguage=selectedLanguage;
                    PreferenceUtil.putString("defaultDetect", detectLanguage);
                }

                Log.d("OcrDebug", " 当前选中列表中的第" + position + "项,保存至本地的默认翻译语言为: " + languages.get(position).getLanguageName());

                // The result carries both languages and the type, so the caller can tell which
                // side changed.
                Intent intent = new Intent();
                intent.putExtra("source",sourceLanguage);
                intent.putExtra("detect",detectLanguage);
                intent.putExtra("type",type);
                setResult(2021,intent);
                Log.d("OcrDebug", "源语言:" + sourceLanguage+"目标语言:"+detectLanguage);
                finish();
            }
        });
    }

    //点击空白区域,隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN outside a focused EditText the keyboard is hidden, and the event is
        // always passed on so rows stay clickable.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only for a focused EditText whose window-relative bounds do not contain the touch; a
     * touch exactly on an edge counts as outside.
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
        // Rebuilds the full list before filtering, so each query is matched against every language
        // rather than against the previous results. The rebuild also runs for a null query, which
        // then returns false.
        languages.clear(); // 清空原有数据
        loadLanguages();
        if (newText == null) {
            return false;
        }
        // languages now points to the filtered list, which the adapter shows and the click
        // listener reads; an empty query keeps every language.
        languages = filterLanguages(languages, newText);
            if (adapter!=null) {
                adapter.replaceData(languages);
                adapter.notifyDataSetChanged();
                // Returns to the top so the first match is in view.
                recyclerView.smoothScrollToPosition(0); // 滑动到第一项
            }

        return true;
    }

    /**
     * Keeps the items whose name contains the query, ignoring case, in their original order: "en"
     * keeps a name like "English" but not "Spanish".
     */
    private static List<LanguageBean> filterLanguages(List<LanguageBean> originalList, String query) {
        List<LanguageBean> newList = new ArrayList<>();
        String lowerQuery = query.toLowerCase();
        for (LanguageBean item : originalList) {
            if (item.getLanguageName().toLowerCase().contains(lowerQuery)) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * SearchView提交搜索内容时回调
     * @param query 文本内容
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView does nothing more; focus is
        // just dropped from the box.
        searchView.clearFocus();
        return true;
    }

}
