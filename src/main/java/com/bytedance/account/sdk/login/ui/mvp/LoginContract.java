/*
 * Declares the contracts for login screens. The view shows toasts, errors and loading states and
 * exposes the host callback and theme colors, while the presenter opens web pages with parameters
 * and loads images.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.widget.ImageView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.ui.HostCallback;

import java.util.Map;

public interface LoginContract {
    interface LoginView extends BaseContract.View {
        void showToast(String message);

        HostCallback getHostCallback();

        void showError(String message);

        void showLoading();

        void hideLoading();

        void showLoadingDialog(String message);

        ColorConfig getThemeStyle();
    }

    interface ImagePresenter<V extends LoginView> extends BaseContract.Presenter<V> {
        void openWebPage(String url, Map<String, ?> params);

        void loadImage(String src, ImageView imageView);
    }
}
