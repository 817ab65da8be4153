/*
 * Lets Specification.query run PayService.query on a background thread. run reads
 * owner.orderCreator when the thread executes, not at construction, and hands it the listener.
 */
package com.draratro.playnow.android.billing;

/**
 * 订单查询任务,后台线程。
 */
final class OrderQueryTask implements Runnable {
	
	  /** 发起查询的计费业务处理对象。 */
	  private Specification owner;

	  /** 计费回调。*/
	  private final ResultListener resultListener;

	  /**
	   * 构造方法。初始化参数。
	   * @param owner 必须提供。
	   * @param resultListener 必须提供。
	   */
	  OrderQueryTask(Specification owner, ResultListener resultListener) {
	    this.owner = owner;
	    this.resultListener = resultListener;
	  }

	  public final void run() {
	    owner.orderCreator.query(resultListener);
	  }
}
