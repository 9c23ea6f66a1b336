/*
 * Holds one view reference for subclasses. attachView and detachView set and clear it, and
 * isViewAttached lets callers check it before using getView.
 */
package com.dalteto.ocr.presenter;

import com.dalteto.ocr.view.MvpView;

// 显示相关的动作/数据由BasePresenter的子类实现。
// T 是一个MvpView类型的泛型。
public abstract class BasePresenter<T extends MvpView> {

    /**
     * Package-private; null until attachView and again after detachView.
     */
    T view;

    public void detachView() {
        this.view = null;
    }

    public void attachView(T view) {
        this.view = view;
    }

    /** 判断当前目标view是否绑定。如果view为空，则返回false，否则返回true*/
    boolean isViewAttached() {
        return view != null;
    }

    /** 返回一个与当前Presenter绑定的视图。
     * * 该方法用在{@link BasePresenter}的子类中来执行一些与显示相关的动作/数据。
     * * 如果不判断{@link #isViewAttached()}方法，则需要用调用者保证目标view已经被绑定。 */
    public T getView() {
        return view;
    }
}
