package com.bytedance.account.sdk.login.ui.mvp;

import android.content.Intent;
import android.os.Bundle;

/**
 * Contract of base presenter.
 */

public interface BaseContract {

  /**
   * Marker interface; at this level a view has no required methods.
   */
  interface View {

  }

  /**
   * Lifecycle hooks driven by the owning fragment. BaseFragment passes the fragment arguments to
   * onCreate, not the saved state.
   */
  interface Presenter<V extends View> {

    /**
     * call when the fragment was created.
     *
     * @param arguments arguments of the fragment.
     */
    void onCreate(Bundle arguments);

    /**
     * call when the fragment was on resume.
     */
    void onResume();

    /**
     * call when the fragment was on pause.
     */
    void onPause();

    /**
     * call when the fragment view was destroyed.
     */
    void onDestroyView();

    /**
     * callback from onActivityResult.
     *
     * @param requestCode requestCode from onActivityResult
     * @param resultCode  resultCode from onActivityResult
     * @param data        data from onActivityResult
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * call when presenter bind with view.
     *
     * @param view view to bind.
     */
    void attachView(V view);

    /**
     * call when destroy presenter.
     */
    void onDestroy();
  }
}
