/*
 * Public entry point for payments and order queries. pay validates the arguments, then asks
 * PayService whether a new order may be created. If ServiceFinder finds the Alipay service, pay
 * goes through a lazily created Alipay object at once. If not, it registers an
 * AlipayInstallReceiver on the activity and starts installation, so payment resumes from the
 * install broadcast. query runs PayService.query on a new thread. installReceiver and activity are
 * package-visible because the receiver unregisters itself through them, and releaseReceiver and
 * finalize remove it.
 */
package com.draratro.playnow.android.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Map;

/**
 * 计费业务处理逻辑。
 * 业务处理逻辑，包括：唤起支付宝远程服务，完成支付宝计费；调用PayService完成订单创建和查询。
 */
public class Specification {

  /** 支付宝服务的查询器 */
  private ServiceFinder installer;
  
  /** 支付宝计费处理器 */
  private Alipay payment;

  /** 负责完成订单的创建和查询 */
  PayService orderCreator;
  /** 订单参数验证器 */
  private OrderValidator validator;

  /** 监听支付宝安装广播，安装完成后支付宝计费 */
  BroadcastReceiver installReceiver;
  
  /** 唤起支付宝的Activity */
  Activity activity;
  
  static {
    // Touching BillingLog already runs its own init, so this call only has an effect after close
    // has reset the logger.
    BillingLog.init();
    BillingLog.log("calling Specification.init()");
    BillingLog.log("called Specification.init()");
  }

  /**
   * 构造方法。
   * 完成初始化（包括创建支付宝服务查询器、订单管理器）。
   * @param activity 唤起支付宝的Activity。
   */
  public Specification(Activity activity) {
    BillingLog.log("calling Specification()");

    this.activity = activity;
    
    /** 支付宝服务的查询器 */
    this.installer = new ServiceFinder(activity, this);
    
    // The factory is rebuilt only when a different Context is passed, so Specifications created on
    // the same activity share one PayService.
    this.orderCreator = BillingFactory.getInstance(activity).getOrderCreator();
    
    /** 订单参数验证器 */
    this.validator = OrderValidator.getInstance();
    
    BillingLog.log("called Specification()");
  }

  /**
   * 用支付宝客户端计费。
   * @param cpId 厂商id。
   * @param productId 计费id。
   * @param itemId 商品id，为null时按空串处理。
   * @param subject 商品名。
   * @param body 订单描述。
   * @param amt 订单金额。
   * @param listener ResultListener的实例。
   * @return 支付宝计费处理器的返回值；出现异常时返回false。
   */
  final boolean payWithAlipay(String cpId, String productId, String itemId,
			String subject, String body, double amt, 
			ResultListener listener) {
    BillingLog.log("calling Specification.sePay()");
    
    boolean result = false;
    try {
    	//产品可能没有itemId
    	itemId = itemId == null ? "" : itemId;

    	// Alipay is created on the first payment and reused afterwards, always with the stored
    	// activity.
    	if(payment == null) {
    		payment = new Alipay(activity);
    	}
    	
    	result = payment.pay(cpId, productId, itemId, subject, body, amt, listener);
    } catch (Throwable e) {
      BillingLog.logException(e);
    }

    BillingLog.log("called Specification.sePay()");
    
	return result;
  }

  /**
   * 销毁此类时，注销支付宝安装完成的广播监听器。
   */
  final void releaseReceiver() {
    BillingLog.log("calling Specification.releaseReceiver()");
    if (this.installReceiver != null) {
      try {
        BillingLog.log("will unregister receiver now");
        activity.unregisterReceiver(this.installReceiver);
      } catch (Throwable e) {
        BillingLog.logException(e);
      }
    }
    // Cleared even when unregistering failed, so a later pay registers a new receiver.
    this.installReceiver = null;
    BillingLog.log("called Specification.releaseReceiver()");
  }

  @Override
  protected void finalize() {
    BillingLog.log("calling Specification.finalize()");
    
    BillingLog.log("calling Specification.destory()");
    releaseReceiver();
    BillingLog.log("called Specification.destory()");
    
    // This closes the static BillingLog, so once any Specification is finalized, later log calls
    // from other instances write nothing.
    BillingLog.close();
  }

  /**
   * 支付宝计费。
   * @param cpId 必须提供， 不能为空。
   * @param productId 必须提供， 不能为空。
   * @param itemId 可以为空。
   * @param subject 必须提供， 不能为空。
   * @param body 必须提供， 不能为空。
   * @param amt 必须提供， 不能为空。
   * @param extraParams 预留字段，可以传null。
   * @param resultListener 必须提供， 不能为空。从它的handleResult(int resultCode,String resultMsg,Order order)
   *        方法获得计费结果的通知。
   */
  public void pay(final String cpId, final String productId, String itemId,
                  final String subject, final String body, final double amt,
                  Map extraParams, final ResultListener resultListener) {

    BillingLog.log("calling Specification.pay()");

    // With no listener there is no way to report errors, so pay returns without any notice.
    if (null == resultListener) {
      Log.d("Sony", "resultListener=null,return directly.");
      BillingLog.log("resultListener=null,return directly.");
      return;
    }
    
    // On false, pay returns at once; any failure notice is left to validate, which is handed the
    // listener.
    if (!OrderValidator.validate(cpId, productId, itemId, subject, body, amt, 
            resultListener)) {
      Log.d("Sony", "params not valid,return directly.");
      BillingLog.log("params not valid,return directly.");
      return;
    }
    
    StringBuffer sb = new StringBuffer();
    sb.append("").append(cpId).append(",productId=")
      .append(productId).append(",itemId=").append(itemId)
      .append(",subject=").append(subject).append(",body=").append(body)
      .append("").append(amt);
    // params feeds only the debug log lines below.
    final String params = sb.toString();
    
    if (BillingLog.isDebugMode()) {
        BillingLog.log("calling pay() for:" + params);
    }

    // canCreateNewOrder is also handed the listener; when it returns false, pay ends without
    // notifying anything itself.
    boolean canCreateNewOrder = orderCreator.canCreateNewOrder(itemId,resultListener);

    if (BillingLog.isDebugMode()) {
    	BillingLog.log("canCreateNewOrder=" + canCreateNewOrder);
    }

    if (!canCreateNewOrder) {
    	BillingLog.log("will close progress bar now");
    	BillingLog.log("exit pay() for not allowed new order");
    	return;
    }

    if(BillingLog.isDebugMode()) {
    	BillingLog.log("1.0 will check whether has alipay installed for " + params);
    }
    
    if (!installer.exists()) {
      BillingLog.log("1.0.1 no alipay installed,will install now ");
      // A receiver is created only when none is pending. An existing receiver keeps the order
      // fields it was built with and is registered again.
      if (null == installReceiver) {
        installReceiver = new AlipayInstallReceiver(this, cpId, productId,
            itemId, subject, body, amt, extraParams, resultListener);
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
      filter.addDataScheme("package");
      // The filter matches added and replaced broadcasts whose data URI uses the package scheme,
      // which is the prefix the receiver strips.
      activity.registerReceiver(installReceiver, filter);
      
      BillingLog.log("registered alipay installation listener");
      BillingLog.log("will invoke alipay installation");
      
      try {
        installer.get();
        
        BillingLog.log("alipay installation called ");
      } catch (BillingException be) {
        BillingLog.logException(be);
        resultListener.handleResult(be.getCode(), be.getMessage(), null);
      } catch (Throwable t) {
        BillingLog.logException(t);
        resultListener.handleResult(500, BillingException.messageForCode(500),
            null);
      }
      BillingLog.log("called Specification.pay()");
      // Payment is left to AlipayInstallReceiver once the package appears.
      return;
    }

    // paid is only logged; the result reaches the caller through the listener.
    boolean paid = payWithAlipay(cpId, productId, itemId, subject, body,
        amt, resultListener);

    if (BillingLog.isDebugMode()) {
      BillingLog.log("called Specification.pay():" + paid);
    }
  }

  /**
   * 订单查询。
   * 查询在后台线程中进行。
   * @param resultListener 不能为空。从ResultListener的handleResult(int resultCode,String resultMsg,Order order)
   *        方法获得计费结果的通知。
   */
  public void query(ResultListener resultListener) {
	  BillingLog.log("calling Specification.query()");
	  if (null != resultListener) {
		  // Each call starts a new thread, so overlapping queries run concurrently.
		  new Thread(new OrderQueryTask(this, resultListener)).start();
		  BillingLog.log("called Specification.query()");
	  } else {
		  BillingLog.log("resultListener==null,return directly.");
	  }
  }
}
