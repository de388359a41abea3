/*
 * Default presenter that holds a view from attachView until onDestroyView and a context from
 * construction until onDestroy; the other lifecycle callbacks do nothing.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;

public class BasePresenter<V extends BaseContract.View> implements BaseContract.Presenter<V> {
  public V view;
  public Context context;

  public BasePresenter(Context context) {
    this.context = context;
  }

  /**
   * Check this before using view in callbacks that may arrive after onDestroyView.
   */
  public boolean hasView() {
    return view != null;
  }

  @CallSuper
  @Override
  public void attachView(V view) {
    this.view = view;
  }

  @CallSuper
  @Override
  public void onDestroyView() {
    this.view = null;
  }

  @CallSuper
  @Override
  public void onDestroy() {
    this.context = null;
  }

  @Override
  public void onCreate(Bundle arguments) {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
