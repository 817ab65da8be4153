/*
 * Callback for billing outcomes; the tests record each call as one formatted string.
 */
package com.draratro.playnow.android.billing;

/**
 * 计费结果监听器，由调用方实现。
 * resultCode为200时orders为已知结果的订单；其他代码时orders为null，resultMsg为错误信息。
 */
public interface ResultListener {
  void handleResult(int resultCode, String resultMsg, Order[] orders);
}
