/*
 * Runs an OAuth sign-in page inside a WebView and hands the outcome back to the activity that
 * launched it. start() puts a WebAuthConfig into the intent. initPage() checks that config, keeps
 * the platform, the state, and the host and path of the redirect URL, then builds the screen and
 * loads the authorization URL. Each navigation the WebView asks about is passed to
 * handleRedirect(). That method watches for the redirect host and path, compares the returned
 * state with the configured one, and ends the activity with either a code or an error. The back
 * arrow and the back key both end the flow through cancel(), and onDestroy() detaches and destroys
 * the WebView.
 */
package com.bytedance.account.sdk.login.ui.webauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.WebAuthConfig;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.ui.mvp.BaseActivity;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;
import com.bytedance.heycan.R;

import java.io.Serializable;

public class WebAuthActivity extends BaseActivity {

    private WebView webView;
    public ProgressBar progressBar;

    /**
     * platform and state come from the config and are either returned to the caller or checked on
     * redirect. redirectPath and redirectHost are parsed from the redirect URL in initPage(), and
     * both must be non-empty or the activity finishes before any page loads.
     */
    private String platform;
    private String state;
    private String redirectPath;
    private String redirectHost;

    /**
     * Launches for a result. Every path that calls setResult uses RESULT_OK, so the caller tells
     * code, error and cancel apart by the "code" and "error" extras, not by the result code.
     */
    public static void start(Activity activity, int requestCode, WebAuthConfig config) {
        Intent intent = new Intent(activity, WebAuthActivity.class);
        intent.putExtra("auth_config", config);
        activity.startActivityForResult(intent, requestCode, null);
    }

    @Override
    protected void initPage() {
        // A missing extra, or one of another type, falls to the last else branch. That branch
        // finishes without setResult, so the caller gets RESULT_CANCELED with no data.
        Serializable configEntity = getIntent().getSerializableExtra("auth_config");
        if (configEntity instanceof WebAuthConfig) {
            WebAuthConfig config = (WebAuthConfig) configEntity;
            platform = config.platform;
            state = config.state;
            String authUrl = config.authUrl;
            String redirectUrl = config.redirectUrl;
            // All three strings must be non-empty. A redirect URL with no host, or with nothing
            // after the host, also ends the activity here, before any layout is set.
            if (!TextUtils.isEmpty(authUrl) && !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(redirectUrl)) {
                Uri redirectUri = Uri.parse(redirectUrl);
                redirectPath = redirectUri.getPath();
                redirectHost = redirectUri.getHost();
                if (TextUtils.isEmpty(redirectPath) || TextUtils.isEmpty(redirectHost)) {
                    AccountLogger.debug("WebAuthActivity", "redirect url invalid");
                    finish();
                    return;
                }
            } else {
                AccountLogger.debug("WebAuthActivity", "config invalid");
                finish();
                return;
            }

            setContentView(R.layout.account_x_activity_web_auth);
            ImageView backImageView = findViewById(R.id.iv_back);
            backImageView.setImageDrawable(CommonUtils.getBackIcon(this, null));
            // The back arrow ends the flow the same way as the back key, through cancel().
            backImageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    cancel();
                }
            });
            findViewById(R.id.tv_top_right).setVisibility(View.GONE);
            TextView title = findViewById(R.id.tv_nav_title);
            title.setText(config.title);

            progressBar = findViewById(R.id.progressbar);
            webView = findViewById(R.id.web_view);
            webView.setWebViewClient(new WebViewClient() {

                // Returning true stops the WebView from loading a URL that handleRedirect()
                // accepted, so the redirect page itself is never shown. Every other URL returns
                // false and loads normally.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleRedirect(url);
                }

                // The bar is shown when each page starts and hidden when it finishes, while
                // onProgressChanged below moves its value in between.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            AccountLogger.warn("WebAuthActivity", "web oauth load url: " + authUrl);
            webView.loadUrl(authUrl);
        } else {
            AccountLogger.debug("WebAuthActivity", "need WebAuthConfigEntity config");
            finish();
        }
    }

    /**
     * Decides whether url is the configured redirect and, if it is, ends the activity with the
     * result. Only http and https URLs whose host equals redirectHost, ignoring case, and whose
     * path matches redirectPath are accepted. Anything else returns false so the WebView keeps
     * navigating. An accepted URL returns true even when it carries neither code nor error; in
     * that case nothing finishes and the activity stays on the current page.
     */
    public boolean handleRedirect(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!uri.getHost().equalsIgnoreCase(redirectHost)) {
            return false;
        }
        // A trailing slash of redirectPath is dropped before the test. For example,
        // redirectPath "/oauth/cb/" gives the base "/oauth/cb", so "/oauth/cb", "/oauth/cb/" and
        // "/oauth/cb/x" pass. A redirectPath of "/" matches only the root path.
        String path = uri.getPath();
        String basePath = redirectPath.endsWith("/")
                ? redirectPath.substring(0, redirectPath.length() - 1) : redirectPath;
        // Without a trailing slash the prefix test still requires a "/" after the base. For
        // example, redirectPath "/oauth/cb" accepts "/oauth/cb/x" but rejects "/oauth/cbx".
        if (!path.equals(redirectPath) && !path.equals(basePath)
                && (basePath.isEmpty() || !path.startsWith(basePath + "/"))) {
            return false;
        }
        // 只记录主机和路径，不记录携带授权码的参数
        AccountLogger.error("WebAuthActivity", "web oauth redirect: " + uri.getHost() + uri.getPath());
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        String errorDescription = uri.getQueryParameter("error_description");
        String state = uri.getQueryParameter("state");
        // When no state was configured, the redirect must also carry none. Otherwise the values
        // must match exactly: configured "abc" passes with "abc", but "ABC" or a missing state
        // goes to the csrf error.
        if (TextUtils.isEmpty(this.state) ? TextUtils.isEmpty(state) : this.state.equals(state)) {
            if (!TextUtils.isEmpty(code)) {
                finishWithCode(code);
            }
            // If the redirect carries both a code and an error, this call's setResult replaces the
            // code result set just before, because the later call wins.
            if (!TextUtils.isEmpty(error)) {
                finishWithError(error, errorDescription);
            }
        } else {
            finishWithError("csrf error", "csrf error");
        }
        return true;
    }

    /**
     * Puts platform and code into the result under the keys the caller reads.
     */
    private void finishWithCode(String code) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("platform", platform);
        resultIntent.putExtra("code", code);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Errors are also reported under RESULT_OK. errorDescription is null when the redirect had no
     * error_description parameter.
     */
    private void finishWithError(String error, String errorDescription) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("platform", platform);
        resultIntent.putExtra("error", error);
        resultIntent.putExtra("error_description", errorDescription);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A user cancel is reported as the error "x_user_cancel" with no description, so the caller
     * receives it through the same error path as a provider error.
     */
    public void cancel() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("platform", platform);
        resultIntent.putExtra("error", "x_user_cancel");
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Resumes the WebView along with the activity, and onPause() pauses it, so the page's pausable
     * work follows the activity's state.
     */
    @Override
    protected void onResume() {
        HeliosActivityUtils.onActivityResume(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onResume", true);
        super.onResume();
        webView.onResume();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onResume", false);
    }

    @Override
    protected void onPause() {
        HeliosActivityUtils.onActivityPause(this);
        super.onPause();
        webView.onPause();
    }
    /**
     * The back key never steps back through the WebView's history; it always ends the whole flow
     * through cancel().
     */
    @Override
    public void onBackPressed(){
        cancel();
    }


    /**
     * Both clients are cleared first so no callback reaches the finishing activity. The WebView is
     * removed from its parent before destroy(), and destroy() runs only when that parent is a
     * ViewGroup. webView is still null when initPage() finished early, which the null check
     * covers.
     */
    @Override
    protected void onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this);
        super.onDestroy();
        if (webView == null) {
            return;
        }
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
            try {
                webView.destroy();
            } catch (Throwable e) {
                AccountLogger.info("WebAuthActivity", e.getMessage());
            }
        }
    }

    /**
     * Each lifecycle hook reports to HeliosActivityUtils before calling super.
     * ActivityAgent.onTrace marks the start of the super call with true and its end with false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onCreate", false);
    }

    @Override
    public void onStart() {
        HeliosActivityUtils.onActivityStart(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        HeliosActivityUtils.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
