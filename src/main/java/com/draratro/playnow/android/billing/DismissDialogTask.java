/*
 * Dismisses the progress dialog stored on an Alipay object and then nulls the field, so a second
 * run does nothing. Failures are only logged.
 */
package com.draratro.playnow.android.billing;

/**
 * 关闭进度框。
 */
final class DismissDialogTask implements Runnable {

  /** 支付宝计费管理器。 */
  private Alipay owner;

  /**
   * 构造方法。
   * @param alipay 必须提供。
   */
  DismissDialogTask(Alipay alipay) {
    this.owner = alipay;
  }

  public final void run() {
    try {
      if (owner.progressDialog != null) {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }
    } catch (Throwable t) {
      BillingLog.logException(t);
    }
  }
}
