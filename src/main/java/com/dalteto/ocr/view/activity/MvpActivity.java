/*
 * Binds a presenter to this activity's lifecycle. onCreate sets the main layout, gets a presenter
 * from the subclass through createPresenter and attaches this activity as its view. onDestroy
 * detaches it again.
 */
package com.dalteto.ocr.view.activity;

import android.os.Bundle;

import com.dalteto.ocr.R;
import com.dalteto.ocr.presenter.BasePresenter;
import com.dalteto.ocr.view.MvpView;

public abstract class MvpActivity<V extends MvpView, T extends BasePresenter<V>> extends BaseActivity implements MvpView {

    protected T presenter;
    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = createPresenter();
        // The cast is unchecked, so a subclass must itself implement V.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
