/*
 * Base for login-flow activities that will not run without a UI config from the LoginManager
 * singleton and never restores from saved state. onCreate either finishes at once (a recreated
 * instance or a null config) or styles the status bar, runs the onPreCreate hook, calls
 * super.onCreate and then the subclass's initPage, in that order. Subclasses supply initPage and
 * may override onPreCreate to act before the framework's onCreate.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;

public abstract class BaseActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Replacing the saved fragment state with null before super.onCreate leaves the support
      // library no old fragments to restore into an activity that is about to finish.
      savedInstanceState.putParcelable("android:support:fragments", null);
      // super.onCreate still runs on each exit path, because the framework requires every onCreate
      // to call it, even one that finishes at once.
      super.onCreate(savedInstanceState);
      AccountLogger.warn("XAccountBaseActivity", "activity recreate,exit");
      finish();
      return;
    }
    // 获取不到 ui config 直接返回
    LoginPageConfig uiConfig = getUiConfig();
    if (uiConfig == null) {
      super.onCreate(savedInstanceState);
      AccountLogger.warn("XAccountBaseActivity", "ui config is null,exit");
      finish();
      return;
    }

    // Status bar styling and the onPreCreate hook both run before super.onCreate, so subclasses
    // can act before the framework sets up the activity.
    applyStatusBarStyle(uiConfig);
    onPreCreate();

    super.onCreate(savedInstanceState);
    initPage();
  }

  abstract protected void initPage() ;

  protected void onPreCreate() {
  }

  private void applyStatusBarStyle(LoginPageConfig uiConfig) {
    final Window window = getWindow();
    if (window == null) {
      return;
    }

    // Below Lollipop nothing changes; from Lollipop up to just below M nothing changes either,
    // since only the M branch styles the bar.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int statusBarColor = Color.WHITE;
      // A pageBackgroundColor of 0 counts as unset, so white is used instead; fully transparent
      // black cannot be chosen.
      if (uiConfig != null
          && uiConfig.pageConfig != null
          && uiConfig.pageConfig.colorConfig != null
          && uiConfig.pageConfig.colorConfig.pageBackgroundColor != 0) {
        statusBarColor = uiConfig.pageConfig.colorConfig.pageBackgroundColor;
      }
      window.setStatusBarColor(statusBarColor);

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int flag = window.getDecorView().getSystemUiVisibility();
      // Asks for dark status bar icons; ORing keeps any visibility flags already set on the decor
      // view.
      window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

  /**
   * final, so every subclass reads the same process-wide config from LoginManager.
   */
  final protected LoginPageConfig getUiConfig() {
    return LoginManager.getInstance().getUiConfig();
  }
}
