// Stand-in for the deep-link (UG) SDK's host callback: whether the user has confirmed the privacy
// policy, which the SDK asks before it reads the clipboard.
package com.bytedance.ug.sdk.deeplink.callback;

public interface CallBackForHost {
    boolean isConfirmedPrivacy();
}
