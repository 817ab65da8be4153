/*
 * Defers an Alipay payment until the Alipay service package is installed or replaced.
 * Specification.pay registers an instance for package-added and package-replaced broadcasts, and
 * the instance holds every order field plus the listener. When a matching broadcast arrives, the
 * receiver unregisters itself through the owning Specification and clears that Specification's
 * reference. It then replays the stored fields into Specification.payWithAlipay. Failures are
 * logged rather than thrown, so handling a broadcast does not propagate an exception.
 */
package com.draratro.playnow.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 支付宝安装结果接收端。
 * 支付宝安装完成后，触发支付宝计费。
 */
final class AlipayInstallReceiver extends BroadcastReceiver {
  /** 支付接口管理器。*/
  private Specification specification;

  /**
   * The order fields are captured at construction and passed unchanged to payWithAlipay; itemId
   * may be null, which payWithAlipay turns into an empty string.
   */
  private final String cpId;

  private final String productId;

  private final String itemId;

  private final String subject;

  private final String body;

  private final double amount;

  @SuppressWarnings("unused")
private final Map extras;

  private final ResultListener listener;

  /**
   * 构造方法。初始化参数。
   * @param specification 必须提供。
   * @param cpId 必须提供。
   * @param productId 必须提供。
   * @param itemId 可以为空。
   * @param subject 必须提供。
   * @param body 必须提供。
   * @param amount 必须提供。
   * @param extras 预留字段，目前可以空。
   * @param resultListener 必须提供。
   */
  AlipayInstallReceiver(Specification specification, String cpId, String productId,
      String itemId, String subject, String body, double amount, Map extras,
      ResultListener resultListener) {
    this.specification = specification;
    this.cpId = cpId;
    this.productId = productId;
    this.itemId = itemId;
    this.subject = subject;
    this.body = body;
    this.amount = amount;
    this.extras = extras;
    this.listener = resultListener;
  }

  @Override
  protected final void finalize() {
    BillingLog.log("finalize BroadcastReceiver");
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    BillingLog.log("enter BroadcastReceiver");

    String intentType = intent.getAction();
    if (intentType.equals(Intent.ACTION_PACKAGE_ADDED)
        || intentType.equals(Intent.ACTION_PACKAGE_REPLACED)) {
      // 去掉"package:"前缀，得到包名
      String pkgName = intent.getDataString().substring(8);
      pkgName = pkgName.toLowerCase();
      if (pkgName.equals(ServiceFinder.getServicePackageName())) {

        try {
          BillingLog.log("installed alipay, unregisterReceiver now");
          
          /*
           * 移除当前广播接收，并移去specification中对Receiver的引用
           */
          try {
            // The null check matters because an update can deliver both the added and the replaced
            // action, and the receiver may already be removed by then. Clearing the field lets a
            // later Specification.pay build a fresh receiver.
            if (this.specification.installReceiver != null) {
              this.specification.activity
                  .unregisterReceiver(this.specification.installReceiver);
              this.specification.installReceiver = null;
            }
          } catch (Exception e) {
            BillingLog.log("Specification failed to unregisterReceiver ");
            BillingLog.logException(e);
          }

          BillingLog.log("installed alipay, will pay now");
          
          // The boolean result is ignored here; the outcome reaches the caller only through the
          // stored listener.
          this.specification.payWithAlipay(this.cpId, this.productId,
              this.itemId, this.subject, this.body, this.amount, this.listener);
          
          BillingLog.log("called alipay");
        } catch (Throwable t) {
          BillingLog.logException(t);
        }
      }
    }
  }
}
