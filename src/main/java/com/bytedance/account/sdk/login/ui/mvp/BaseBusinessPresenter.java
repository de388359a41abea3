/*
 * Presenter base for login pages that sets up shared helpers in onCreate: a main-thread Handler,
 * the LoginManager singleton and a default error message from resources. openWebPage and loadImage
 * forward to LoginManager.externalDepend and only log when it is absent, so the request is dropped
 * then. These fields are null until onCreate runs; BaseFragment calls it right after creating the
 * presenter.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.heycan.R;

import java.util.Map;

public class BaseBusinessPresenter<V extends LoginContract.LoginView> extends BasePresenter<V>
    implements LoginContract.ImagePresenter<V> {

  private static final String TAG = "BaseBusinessPresenter";

  /**
   * Bound to the main looper, so work posted through it runs on the UI thread.
   */
  protected Handler mainHandler;
  protected LoginManager loginManager;
  public String defaultErrorMsg;

  public BaseBusinessPresenter(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle arguments) {
    super.onCreate(arguments);
    mainHandler = new Handler(Looper.getMainLooper());
    loginManager = LoginManager.getInstance();
    // Uses the constructor's context, which BasePresenter clears in onDestroy, so this must run
    // before onDestroy.
    defaultErrorMsg = context.getString(R.string.account_x_default_error_msg);
  }

  @Override
  public void openWebPage(String url, Map<String, ?> param) {
    if (loginManager.externalDepend != null) {
      loginManager.externalDepend.openWebPage(url, param);
    } else {
      AccountLogger.debug(TAG, "openWebPage, externalDepend == null");
    }
  }

  @Override
  public void loadImage(String url, ImageView imageView) {
    if (loginManager.externalDepend != null) {
      loginManager.externalDepend.loadImage(url, imageView);
    } else {
      AccountLogger.debug(TAG, "loadImage, externalDepend == null, url=" + url);
    }
  }

  public boolean checkConfigType() {
    // Reads the verify type straight from the global config; the chain expects the config,
    // pageConfig and verifyCodeConfig all to be set.
    int configVerifyType = LoginManager.getInstance().getUiConfig().pageConfig.verifyCodeConfig.verifyType;
    // Only a verifyType of 6 returns true.
    if (configVerifyType == 6) {
      return true;
    }
    return false;
  }

}
