/*
 * Process-wide singleton that starts a second verification and holds the state the verification
 * activity reads back. startVerify stores the callback. For ParamInfo and EmbeddedVerifyParam it
 * then passes the map to the WebViewHandler; for any other param it records currentStrategy and
 * launches TwiceVerifyWebActivity from the param's activity. That activity reads currentStrategy,
 * layoutInfo and callback, and calls reset when destroyed.
 */
package com.bytedance.bdturing.twiceverify;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.bdturing.strategy.verify.EmbeddedVerifyParam;
import com.bytedance.bdturing.strategy.verify.ParamInfo;
import com.bytedance.bdturing.strategy.verify.VerifyParam;

import java.util.HashMap;

public class TwiceVerifyManager {

    /**
     * volatile plus the double-checked lock in getInstance ensures only one instance is created
     * across threads.
     */
    private static volatile TwiceVerifyManager instance = null;
    public WebViewHandler webViewHandler;
    public LayoutInfo layoutInfo;

    private WebViewHandler.Listener defaultCallback = new WebViewHandler.Listener() {
    };

    public static TwiceVerifyManager getInstance() {
        if (null == instance) {
            synchronized (TwiceVerifyManager.class) {
                if (null == instance) {
                    instance = new TwiceVerifyManager();
                }
            }
        }
        return instance;
    }

    public VerifyParam currentStrategy;


    /**
     * 发起验证
     */
    public void startVerify(VerifyParam verifyStrategy, HashMap<String ,String > map, VerifyCallback callback) {
        // The callback is stored before branching, so handler-driven flows keep it too.
        // webViewHandler must be non-null here, as DefaultVerifyStrategy checks first.
        this.callback = callback;
        if(verifyStrategy instanceof ParamInfo) {
            webViewHandler.startParamInfo(map, defaultCallback);
            return;
        }else if(verifyStrategy instanceof EmbeddedVerifyParam){
            webViewHandler.startEmbedded(map,defaultCallback);
            return;
        }
        this.currentStrategy = verifyStrategy;
        Intent intent = new Intent();
        Activity activity = verifyStrategy.activity;
        intent.setClass(activity, TwiceVerifyWebActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 返回是否有注册管理类
     */
    public boolean hasWebViewHandler() {
        return null != webViewHandler;
    }

    /**
     * 重设参数
     */
    public void reset(){
        this.callback = null;
        this.currentStrategy = null;
    }


    public VerifyCallback callback;

    public interface VerifyCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

}
