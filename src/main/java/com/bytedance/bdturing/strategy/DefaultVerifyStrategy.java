/*
 * Default strategy that hands verification to TwiceVerifyManager when a web view handler is
 * registered, and maps the manager's callbacks onto the IEditor. It claims result codes 6 through
 * 11 and 13, but not 12.
 */
package com.bytedance.bdturing.strategy;

import com.bytedance.bdturing.IEditor;
import com.bytedance.bdturing.twiceverify.TwiceVerifyManager;
import com.bytedance.bdturing.strategy.verify.VerifyParam;

/** 默认拉起二次验证弹窗的策略
 */
public class DefaultVerifyStrategy implements VerifyStrategy {

    @Override
    public boolean verify(final VerifyParam verifyParam, final IEditor editor) {
        // Without a registered handler it returns false and starts nothing, leaving the event
        // unhandled.
        if(!TwiceVerifyManager.getInstance().hasWebViewHandler()) {
            return false;
        }
        TwiceVerifyManager.getInstance().startVerify(verifyParam, null, new TwiceVerifyManager.VerifyCallback() {
            @Override
            public void onSuccess() {
                // Success becomes onResult(0, null), which VerifyStrategy documents as the success
                // signal. Errors keep the code but drop the message.
                editor.onResult(0, null);
            }

            @Override
            public void onError(int code, String msg) {
                editor.onError(code, null);
            }
        });
        return true;
    }

    @Override
    public boolean canHandle(int verifyResultCode) {
        switch (verifyResultCode){
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                return true;
            default:
                return false;
        }
    }


}
