/*
 * Shared base for login-flow fragments that builds common page chrome from the page config: a back
 * or close button, a top-right link button and the agreement text with clickable links. onCreate
 * caches the LoginManager and its UI config and finishes the activity if the config is null;
 * onViewCreated then looks up optional views by id, configures them from getPageContent and
 * applies theme colors last. Loading, toast and web-page actions are first offered to
 * LoginManager.externalDepend and fall back to built-in helpers when it is absent or declines. The
 * host activity must implement HostCallback, since getHostCallback casts the context.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.config.PageConfig;
import com.bytedance.account.sdk.login.page.config.AgreementConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.CarrierProtocolUrls;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.ui.HostCallback;
import com.bytedance.account.sdk.login.ui.widget.HighlightLinkMovementMethod;
import com.bytedance.account.sdk.login.ui.widget.LoadingDialogHelper;
import com.bytedance.account.sdk.login.ui.widget.ProtocolClickSpan;
import com.bytedance.account.sdk.login.ui.widget.ProtocolView;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.utils.ToastUtils;

/**
 * P is the presenter created by BaseFragment; its openWebPage handles every link click on this
 * page.
 */
public abstract class BaseBusinessFragment<P extends LoginContract.ImagePresenter> extends BaseFragment<P>
    implements LoginContract.LoginView {

  private static final String TAG = "BaseBusinessFragment";

  protected LoginManager loginManager;
  /**
   * Snapshot taken in onCreate; when null the activity is finished and getThemeStyle returns null.
   */
  protected LoginPageConfig uiConfig;
  protected ImageView backButton;
  protected ProtocolView protocolView;
  /**
   * Set in onViewCreated, and updateThemeColors needs it, so theming must come after that
   * assignment.
   */
  private View rootView;
  private TextView topRightButton;
  /**
   * Created lazily on the first showLoadingDialog call that externalDepend does not handle; stays
   * null otherwise.
   */
  private LoadingDialogHelper loadingDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loginManager = LoginManager.getInstance();
    uiConfig = LoginManager.getInstance().getUiConfig();
    // Without a config the page cannot be built, so the activity is closed; onCreate itself still
    // completes and uiConfig stays null.
    if (uiConfig == null) {
      Activity activity = getActivity();
      if (activity != null) {
        activity.finish();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.rootView = view;
    // A tap on any blank area of the page hides the soft keyboard.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KeyboardUtils.hideKeyboard(getContext());
      }
    });

    backButton = view.findViewById(R.id.iv_back);
    if (backButton != null) {
      // The icon and the click action both use hasBackStack. A page that can go back shows a back
      // icon and calls goBack; otherwise it shows a close icon and ends the flow as an exit.
      if (getHostCallback().hasBackStack()) {
        backButton.setImageDrawable(CommonUtils.getBackIcon(getContext(), getPageContent()));
      } else {
        backButton.setImageDrawable(CommonUtils.getCloseIcon(getContext(), getPageContent()));
      }
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          KeyboardUtils.hideKeyboard(getContext());
          // onBackClick is a hook that runs before the navigation call.
          onBackClick();
          if (getHostCallback().hasBackStack()) {
            getHostCallback().goBack();
          } else {
            getHostCallback().finishFlow(true);
          }

        }
      });
    }

    topRightButton = view.findViewById(R.id.tv_top_right);
    if (topRightButton != null) {
      final Pair<String, String> topRightButtonInfo = getTopRightButtonInfo();
      // Both the label (first) and the target URL (second) must be non-empty; otherwise the button
      // is set INVISIBLE, which keeps its layout space.
      if (topRightButtonInfo != null && !TextUtils.isEmpty(topRightButtonInfo.first) && !TextUtils.isEmpty(topRightButtonInfo.second)) {
        topRightButton.setText(topRightButtonInfo.first);
        topRightButton.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onDebouncedClick(View v) {
            // The second value of the pair goes to the presenter's openWebPage, with no parameters.
            presenter.openWebPage(topRightButtonInfo.second, null);
          }
        });
      } else {
        topRightButton.setVisibility(View.INVISIBLE);
        AccountLogger.debug(TAG, "topRightButtonInfo == null or inner value is empty");
      }
    }

    protocolView = view.findViewById(R.id.protocol_view);
    BasePageConfig pageConfig = getPageContent();
    // The agreement block is set up only when the layout has a protocol_view and the page config
    // is an AgreementConfig; otherwise protocolView may be non-null but left unconfigured here.
    if (protocolView != null && pageConfig instanceof AgreementConfig) {
      protocolView.setShouldDisplayCheckBox(((AgreementConfig) pageConfig).shouldDisplayCheckBox());
      protocolView.setCheckProtocolSelector(getCheckSelector((AgreementConfig) pageConfig));
      protocolView.setPopupWindowText(getCheckProtocolHint());
      protocolView.setProtocolHighlightColor(getResources().getColor(android.R.color.transparent));
      // A null carrier means a click on the parenthesised span passes a null URL to openWebPage.
      protocolView.setProtocolText(buildProtocolSpan(getProtocolPrefix(), null));
      protocolView.setProtocolMovementMethod(HighlightLinkMovementMethod.getInstance());
    }
    // Runs last so theme colors override the defaults set above; when a theme exists the protocol
    // movement method is replaced by a themed instance.
    updateThemeColors();
  }

  @Override
  public void showLoadingDialog(String message) {
    // externalDepend.showLoadingDialog gets the first chance. When it returns true, the built-in
    // dialog is not shown.
    boolean handled = false;
    if (loginManager.externalDepend != null) {
      handled = loginManager.externalDepend.showLoadingDialog(getActivity(), message);
    } else {
      AccountLogger.error(TAG, "showLoadingDialog, externalDepend == null");
    }
    if (handled) {
      return;
    }

    // The helper is kept after first use, so hideLoading can dismiss the same dialog.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialogHelper(getActivity());
    }
    // A second call while the built-in dialog is showing is ignored, so the first message stays on
    // screen.
    if (loadingDialog.isLoading()) {
      return;
    }
    loadingDialog.showLoading(message);
  }


  @Override
  public void showLoading() {
    showLoadingDialog(null);
  }

  @Override
  public void hideLoading() {
    // Both dismissals are tried, since either path may have shown a dialog; if the built-in helper
    // was never created only the external one is asked.
    if (loginManager.externalDepend != null){
      loginManager.externalDepend.dismissLoadingDialog();
    } else {
      AccountLogger.error(TAG, "dismissLoadingDialog, externalDepend == null");
    }
    if (loadingDialog != null) {
      loadingDialog.dismissLoading();
    }
  }

  @Override
  public void showError(String message) {
    boolean handled = false;
    if (loginManager.externalDepend != null) {
      // When showToast returns true, the toast is skipped.
      handled = loginManager.externalDepend.showToast(message);
    } else {
      AccountLogger.error(TAG, "showToast, externalDepend == null");
    }
    if (handled) {
      return ;
    }

    // Reached when there is no externalDepend or its showToast returned false.
    ToastUtils.showToast(getContext(), message);
  }


  @Override
  public void showToast(String message) {
    // Plain toasts and errors share one path, so both honour externalDepend's showToast.
    showError(message);
  }

  /**
   * Returns true when externalDepend.isShowingLoading returns true or the built-in dialog is
   * showing.
   */
  public boolean isShowingLoading(){
    boolean showing = false;
    if (loginManager.externalDepend != null){
      showing = loginManager.externalDepend.isShowingLoading();
    } else {
      AccountLogger.error(TAG, "isShowingLoading, externalDepend == null");
    }
    if (showing) {
      return true;
    }

    if (loadingDialog != null && loadingDialog.isLoading()) {
      return true;
    }

    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dismisses any loading indicator when the view is destroyed, so a dialog does not outlive its
    // page.
    hideLoading();
  }

  protected abstract BasePageConfig getPageContent();

  /**
   * A non-empty prefix text from an AgreementConfig replaces the default resource prefix, and the
   * shared protocol-and-privacy string is always appended. With prefixText "A" the result is "A"
   * followed by that string; with a null or empty prefixText the default resource text takes its
   * place.
   */
  public String getProtocolPrefix() {
    BasePageConfig pageConfig = getPageContent();
    String prefix = getResources().getString(R.string.account_x_protocol_prefix_text);
    if (pageConfig instanceof AgreementConfig) {
      String prefixText = ((AgreementConfig) pageConfig).getPrefixText();
      if (!TextUtils.isEmpty(prefixText)) {
        prefix = prefixText;
      }
    }
    prefix = prefix + getString(R.string.account_x_common_protocol_and_privacy_policy);
    return prefix;
  }

  @Override
  public HostCallback getHostCallback() {
    // Casts the fragment's context, so a host that does not implement HostCallback makes this
    // throw ClassCastException.
    return (HostCallback) getContext();
  }

  /**
   * With no theme the layout's own colors stay; rootView must already be set.
   */
  private void updateThemeColors() {
    ColorConfig themeStyle = getThemeStyle();
    if (themeStyle == null) {
      return;
    }

    rootView.setBackgroundColor(themeStyle.pageBackgroundColor);
    if (topRightButton != null) {
      topRightButton.setTextColor(themeStyle.mainTextColor);
    }

    if (protocolView != null) {
      protocolView.setProtocolTextColor(themeStyle.subTextColor);
      protocolView.setProtocolMovementMethod(HighlightLinkMovementMethod.getInstance(themeStyle.clickableTextColor, themeStyle.subTextColor));
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Closes any protocol popup whenever the fragment is hidden or shown again.
    if (protocolView != null) {
      protocolView.dismissPopupWindow();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // buildProtocolSpan attaches listeners that are inner classes of this fragment; removing the
    // clickable spans drops those references from the text object. This only happens when the view
    // hands back a SpannableString.
    if (protocolView != null) {
      CharSequence protocolText = protocolView.getProtocolText();
      if (protocolText instanceof SpannableString) {
        SpannableString span = (SpannableString) protocolText;
        ClickableSpan[] spans = span.getSpans(0, span.length(), ClickableSpan.class);
        for (ClickableSpan clickableSpan : spans) {
          span.removeSpan(clickableSpan);
        }
      }
    }
  }

  /**
   * Builds the protocol text with clickable spans. The parenthesised part opens the
   * protocol of the given carrier ("mobile", "telecom" or "unicom").
   */
  protected SpannableString buildProtocolSpan(String prefix, final String carrier) {

    // Read once; all three listeners use this captured instance rather than calling getPageContent
    // again on click.
    final BasePageConfig pageConfig = getPageContent();

    final DebouncedClickListener onMobileClickListener = new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // The carrier argument picks one of three carrier URLs. Any other value, including null,
        // sends a null URL to openWebPage.
        if (pageConfig instanceof CarrierProtocolUrls) {
          String protocolUrl = null;
          if ("mobile".equals(carrier)) {
            protocolUrl = ((CarrierProtocolUrls) pageConfig).getMobileProtocolUrl();
          } else if ("telecom".equals(carrier)) {
            protocolUrl = ((CarrierProtocolUrls) pageConfig).getTelecomProtocolUrl();
          } else if ("unicom".equals(carrier)) {
            protocolUrl = ((CarrierProtocolUrls) pageConfig).getUnicomProtocolUrl();
          }
          presenter.openWebPage(protocolUrl, null);
        } else {
          AccountLogger.debug(TAG, "pageContent is null or not a ICarrierConfig");
        }
      }
    };

    final DebouncedClickListener onUserProtocolClickListener = new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        if (pageConfig instanceof AgreementConfig) {
          presenter.openWebPage(((AgreementConfig) pageConfig).getUserProtocolUrl(), null);
        } else {
          AccountLogger.debug(TAG, "pageContent is null or not a IProtocolConfig");
        }
      }
    };

    final DebouncedClickListener onPrivacyProtocolClickListener = new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        if (pageConfig instanceof AgreementConfig) {
          presenter.openWebPage(((AgreementConfig) pageConfig).getPrivacyUrl(), null);
        } else {
          AccountLogger.debug(TAG, "pageContent is null or not a IProtocolConfig");
        }
      }
    };

    // Link color is the theme's clickableTextColor when a theme exists, otherwise the resource
    // color.
    int clickSpanColor = getResources().getColor(R.color.account_x_clickable_text_color);
    if (getThemeStyle() != null) {
      clickSpanColor = getThemeStyle().clickableTextColor;
    }
    SpannableString spannableString = new SpannableString(prefix);

    // The carrier span runs from the first left parenthesis through the first right parenthesis
    // inclusive, hence endIndex + 1. For "ab(cd)" start is 2, end is 5, and the span covers
    // indices 2 to 5, "(cd)".
    int startIndex = prefix.indexOf(getResources().getString(R.string.account_x_left_parentheses));
    int endIndex = prefix.indexOf(getResources().getString(R.string.account_x_right_parentheses));
    if (startIndex != -1 && endIndex != -1) {
      spannableString.setSpan(new ProtocolClickSpan(onMobileClickListener), startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(clickSpanColor), startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Only the first occurrence of each link label gets a span, and the label must appear verbatim
    // in prefix; each link gets a click span and a color span over the same range.
    String userProtocol = getResources().getString(R.string.account_x_user_protocol);
    startIndex = prefix.indexOf(userProtocol);
    // When the label is missing, endIndex holds a meaningless value, but the startIndex check
    // below keeps it unused.
    endIndex = startIndex + userProtocol.length();
    if (startIndex != -1) {
      spannableString.setSpan(new ProtocolClickSpan(onUserProtocolClickListener), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(clickSpanColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    String privacyPolicy = getResources().getString(R.string.account_x_privacy_policy);
    startIndex = prefix.indexOf(privacyPolicy);
    endIndex = startIndex + privacyPolicy.length();
    if (startIndex != -1) {
      spannableString.setSpan(new ProtocolClickSpan(onPrivacyProtocolClickListener), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(clickSpanColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableString;
  }

  /**
   * Passed to setPopupWindowText in onViewCreated; subclasses may override it to change the text.
   */
  protected String getCheckProtocolHint() {
    return getResources().getString(R.string.account_x_check_protocol_before_login);
  }

  /**
   * Looks up a drawable by the name the config gives and falls back to the built-in check selector
   * when that lookup returns null.
   */
  protected Drawable getCheckSelector(AgreementConfig config) {
    Drawable checkSelector = CommonUtils.getDrawableByName(getContext(), config.getProtocolCheckBoxName());
    if (checkSelector == null) {
      checkSelector = getResources().getDrawable(R.drawable.account_x_protocol_check_selector);
    }
    return checkSelector;
  }

  /**
   * Hook called by the back button before goBack or finishFlow; empty by default.
   */
  protected void onBackClick(){

  }

  /**
   * Null when there is no page config; otherwise the config's topRightButton pair, which may
   * itself be null.
   */
  private Pair<String, String> getTopRightButtonInfo() {
    BasePageConfig pageConfig = getPageContent();
    if (pageConfig != null) {
      return pageConfig.topRightButton;
    }
    return null;
  }

  /**
   * Builds a two-state tint: disabled states get normalColor with alpha 77 of 255, enabled states
   * get normalColor itself. For 0xFF2A90D7 the disabled color is 0x4D2A90D7. A null drawable is
   * ignored.
   */
  protected void tintDrawable(Drawable drawable, int normalColor) {
    if (drawable == null) {
      return ;
    }
    int[][] state = {
        {-android.R.attr.state_enabled},
        {android.R.attr.state_enabled},
    };
    int disabledColor = ColorUtils.setAlphaComponent(normalColor, 77);
    int[] colors = {disabledColor, normalColor};
    DrawableCompat.setTintList(drawable, new ColorStateList(state, colors));
  }

  /**
   * True when there is no protocol view at all, so pages without an agreement block never count as
   * unchecked.
   */
  public boolean isAgreementChecked(){
    return this.protocolView == null || !this.protocolView.isProtocolUnchecked();
  }

  @Override
  public final ColorConfig getThemeStyle() {
    if (uiConfig == null) {
      return null;
    }
    return  uiConfig.pageConfig != null ? uiConfig.pageConfig.colorConfig : null;
  }

  /**
   * -1 means unset: a page value other than -1 wins, otherwise the global page config value is
   * used, and -1 is returned if neither sets one. A page value of 8 gives 8; a page value of -1
   * with a global 12 gives 12.
   */
  protected float getCornerRadius() {
    BasePageConfig pageContent = getPageContent();
    float radius = -1;
    if (pageContent != null) {
      radius = pageContent.buttonRadius;
    }
    if (radius == -1 && uiConfig != null && uiConfig.pageConfig != null) {
      radius = uiConfig.pageConfig.buttonRadius;
    }
    return radius;
  }

  /**
   * Returns the configured regionType, or "+86" when the config, its page config or regionType is
   * missing or empty.
   */
  protected String getCountryCode() {
    if (uiConfig == null) {
      return "+86";
    }
    PageConfig config = uiConfig.pageConfig;
    if (config == null) {
      return "+86";
    }
    String code = config.regionType;
    if (TextUtils.isEmpty(code))
      return "+86";
    else {
      return code;
    }
  }
}
