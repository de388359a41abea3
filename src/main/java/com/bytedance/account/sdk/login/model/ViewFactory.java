/*
 * Declares one method that creates a BaseFragment for an integer page type.
 */
package com.bytedance.account.sdk.login.model;

import com.bytedance.account.sdk.login.ui.mvp.BaseFragment;

public interface ViewFactory {
    BaseFragment createPage(int pageType);
}
