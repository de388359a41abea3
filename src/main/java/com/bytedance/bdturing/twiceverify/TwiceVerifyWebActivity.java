/*
 * Bottom-anchored web screen that runs a verification launched by TwiceVerifyManager. onCreate
 * attaches the manager's WebViewHandler, takes the pending VerifyParam and loads its URL in a
 * JavaScript-enabled VerifyWebView wired to a VerifyBridge. onAttachedToWindow sizes the window
 * from layoutInfo or the param type. Back press reports error 2 through the manager's callback,
 * and onDestroy frees the web view and resets the manager.
 */
package com.bytedance.bdturing.twiceverify;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.bdturing.VerifyReporter;
import com.bytedance.bdturing.VerifyWebCallback;
import com.bytedance.bdturing.VerifyWebView;
import com.bytedance.bdturing.bridge.MediaEditorViewModel;
import com.bytedance.bdturing.bridge.VerifyBridge;
import com.bytedance.bdturing.strategy.verify.InlineVerifyParam;
import com.bytedance.bdturing.strategy.verify.PopupVerifyParam;
import com.bytedance.bdturing.strategy.verify.SubscriberMethodMap;
import com.bytedance.bdturing.strategy.verify.VerifyParam;
import com.bytedance.common.utility.n;
import com.bytedance.heycan.R;

import java.util.HashMap;

public class TwiceVerifyWebActivity extends AppCompatActivity {
    private VerifyWebView webView;

    private VerifyParam verifyStrategy;
    private VerifyBridge verifyWebController;
    private View backgroundView;
    /**
     * Web-view outcomes go only to VerifyReporter, with success as code 0. This object does not
     * call TwiceVerifyManager's callback.
     */
    private VerifyWebCallback verifyCallback = new VerifyWebCallback() {
        @Override
        public void onSuccess() {
            VerifyReporter.report(0, "success");
        }

        @Override
        public void onError(int i, String msg) {
            VerifyReporter.report(i, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.bytedance.helios.sdk.utils.a_2.a(this, savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdturing_twice_verify_activity_web);
        // The manager's currentStrategy must already be set by startVerify, because loadWebView
        // calls getUrl on it right after.
        TwiceVerifyManager.getInstance().webViewHandler.attach(this,"");
        verifyStrategy = TwiceVerifyManager.getInstance().currentStrategy;
        this.loadWebView();
        backgroundView = findViewById(R.id.tob_bg_view);
        LayoutInfo layoutInfo = TwiceVerifyManager.getInstance().layoutInfo;
        // The background tint is applied only when layoutInfo exists, and to a wrapped copy of the
        // rounded-top drawable.
        if (layoutInfo != null) {
            Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.bdturing_twice_verify_top_radius_bg));
            DrawableCompat.setTint(drawable, TwiceVerifyManager.getInstance().layoutInfo.color);
            backgroundView.setBackgroundDrawable(drawable);
        }
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onCreate", false);
    }


    void loadWebView() {
        // The view is looked up and given the callback only on the first call, so repeated calls
        // reuse it.
        if (webView == null) {
            webView = findViewById(R.id.bdturing_webview);
            webView.setCallback(verifyCallback);
        }

        if (webView != null) {
            webView.setParentActivity(this);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A new bridge is built over the current web view on each call. The URL is loaded with an
        // empty header map.
        verifyWebController = new VerifyBridge(new MediaEditorViewModel(this), webView);
        HashMap<String, String> headers = new HashMap<>();
        webView.loadUrl(verifyStrategy.getUrl(), headers);
    }


    @Override
    protected void onDestroy() {
        com.bytedance.helios.sdk.utils.a_2.e(this);
        super.onDestroy();
        // After super.onDestroy, the web view is destroyed and the references are dropped. The
        // manager is then reset, so the next startVerify starts without a stale param or callback.
        if (webView != null) {
            webView.destroy();
        }
        verifyWebController = null;
        webView = null;
        TwiceVerifyManager.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before the error is sent. Through DefaultVerifyStrategy this arrives
        // at the editor as onError(2, null).
        finish();
        TwiceVerifyManager.VerifyCallback callback = TwiceVerifyManager.getInstance().callback;
        if (callback != null) {
            callback.onError(2, "user close");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // Touches outside the window do not finish the screen.
        setFinishOnTouchOutside(false);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // The window is pinned to the bottom edge, and its width comes from n.a(this).
        params.gravity = Gravity.BOTTOM;
        params.width = n.a(this);
        // A positive layoutInfo.height wins. Otherwise the height is n.a(this, 304) by default,
        // replaced by param type: PopupVerifyParam 290, InlineVerifyParam 272, SubscriberMethodMap
        // 304. For example, an InlineVerifyParam with no layoutInfo gets n.a(this, 272) cast to
        // int.
        if (TwiceVerifyManager.getInstance().layoutInfo != null && TwiceVerifyManager.getInstance().layoutInfo.height > 0) {
            params.height = TwiceVerifyManager.getInstance().layoutInfo.height;
        } else {
            params.height = (int)n.a(this, 304.0F);
            if (verifyStrategy instanceof PopupVerifyParam) {
                params.height = (int)n.a(this, 290.0F);
            } else if (verifyStrategy instanceof SubscriberMethodMap) {
                params.height = (int)n.a(this, 304.0F);
            } else if (verifyStrategy instanceof InlineVerifyParam) {
                params.height = (int)n.a(this, 272.0F);
            }
        }
        getWindowManager().updateViewLayout(decorView, params);
    }

    public void showError(int code) {
        // Shows the code in a long toast over a white background. The web view is hidden with
        // INVISIBLE, which keeps its space in the layout.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.twice_verify_white));
        Toast.makeText(this, "ERROR:" + code, Toast.LENGTH_LONG).show();
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Each lifecycle override calls the matching a_2 method before its super call. Several
        // also wrap the super call in ActivityAgent.onTrace, with true before and false after.
        com.bytedance.helios.sdk.utils.a_2.c(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        com.bytedance.helios.sdk.utils.a_2.b(this);
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        com.bytedance.helios.sdk.utils.a_2.a(this);
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        com.bytedance.helios.sdk.utils.a_2.d(this);
        super.onStop();
    }
}
