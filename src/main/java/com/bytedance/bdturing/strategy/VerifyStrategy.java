package com.bytedance.bdturing.strategy;

import com.bytedance.bdturing.IEditor;
import com.bytedance.bdturing.strategy.verify.VerifyParam;

/** 验证策略
 */
public interface VerifyStrategy {
    /**
     * 业务方能否处理该验证类型
     */
    boolean canHandle(int verifyResultCode);

    /**处理验证结果
     * @param verifyParam 验证参数
     * @param editor  用于回调，onResult(0,null)表示验证成功
     * @return true验证事件已处理
     */
    boolean verify(VerifyParam verifyParam, IEditor editor);
}
