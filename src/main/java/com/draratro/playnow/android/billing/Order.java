/*
 * Parcelable value object for one billing order: trade number, vendor, product, item, subject,
 * body, amount, status and a security code. Public getters serve outside callers, while the
 * setters and the Bundle constructor are package-private. writeToParcel wraps the fields in a
 * single Bundle, and the Bundle constructor reads that Bundle shape back by key. CREATOR is an
 * OrderParcelCreator. A status of 1 means paid.
 */
package com.draratro.playnow.android.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示订单。
 */
public class Order implements Parcelable {

	/** 订单id */
    private String tradeNo;
    
    /** 厂商id */
    private String cpId;
    /** 计费id */
    private String productId;
    /** 商品id */
    private String itemId;
    /** 商品名 */
    private String subject;
    /** 订单描述 */
    private String body;
    /** 订单金额 */
    private double amt;
    
    /** 订单状态 */
    private int status = 0;
    
    //小区计费
    private String securityCode;


    /**
     * A null Bundle leaves every field at its default: null strings, amount 0 and status 0.
     */
    Order(Bundle orderBundle) {
    	if (null != orderBundle) {
	        this.cpId = orderBundle.getString("");
	        this.productId = orderBundle.getString("productId");
	        this.itemId = orderBundle.getString("itemId");
	        this.subject = orderBundle.getString("subject");
	        this.body = orderBundle.getString("body");
	        this.amt = orderBundle.getFloat("", 0.0F);
	        this.tradeNo = orderBundle.getString("tradeNo");
	        // A missing status key yields 0, the unpaid value.
	        this.status = orderBundle.getInt("status", 0);
	        //小区计费
	        this.securityCode = orderBundle.getString("securityCode");
    	}
    }
    
    /**
     * 构造方法。
     */
    public Order(){
    }

    /**
     * 获得订单编号。
     */
    final String getTradeNo() {
        return this.tradeNo;
    }
    
    /**
     * 获得订单金额。
     */
    public double getAmt() {
        return this.amt;
    }

    /**
     * 获得订单描述。
     */
    public String getBody() {
        return this.body;
    }

    /**
     * 获得厂商Id。
     */
    public String getCpId() {
        return this.cpId;
    }

    /**
     * 获得商品id。
     */
    public String getItemId() {
      BillingLog.log("called Order.getItemId()");
      return this.itemId;
    }

    /**
     * 获得计费id。
     */
    public String getProductId() {
    	return this.productId;
    }

    /**
     * 获得订单状态。
     * @return 成功支付返回1。
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * 获得商品名。
     */
    public String getSubject() {
        return this.subject;
    }
    
    /**
     * 判断订单是否成功付款。
     * @return 成功支付返回true;否则false。
     */
    public boolean isPaid() {
        BillingLog.log("called Order.isPaid()");
        // Only status 1 counts as paid; the default 0 and any other value return false.
        return (status == 1);
    }
    
    final void setAmt(double amt) {
        this.amt = amt;
    }

    final void setBody(String body) {
        this.body = body;
    }
    
    final void setCpId(String cpId) {
        this.cpId = cpId;
    }
    
    final void setItemId(String itemId) {
        this.itemId = itemId;
    }

    final void setProductId(String productId) {
        this.productId = productId;
    }
    
    final void setStatus(int status) {
        this.status = status;
    }

    final void setSubject(String subject) {
        this.subject = subject;
    }
    
    final void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
 
    @Override
    public boolean equals(Object o){
    	if(o != null && o instanceof Order){
    		Order other = (Order)o;
    		// Every field except status and securityCode is compared, and amount uses exact double
    		// equality. A null string field on this order throws NullPointerException.
    		return this.tradeNo.equals(other.tradeNo) &&
    		this.cpId.equals(other.cpId) &&
    		this.productId.equals(other.productId) &&
	        this.itemId.equals(other.itemId) &&
	        this.subject.equals(other.subject) &&
	        this.body.equals(other.body) &&
	        this.amt == other.amt;
    	}
    	return false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Format: tradeNo[status|cpId|productId|itemId|subject|body|amt], for example
        // T1[1|c|p|i|s|b|6.0]. Going through getItemId also writes a log line.
        buffer.append(this.tradeNo).append("[").append(this.getStatus()).append("|").append(this.getCpId())
        .append("|").append(this.getProductId()).append("|").append(this.getItemId()).append("|").append(this.getSubject())
        .append("|").append(this.getBody()).append("|").append(this.getAmt()).append("]");
        return buffer.toString();
    }

	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The key names here must match the ones read in the Bundle constructor, or fields come
		// back null or zero.
		Bundle orderBundle = new Bundle();
		orderBundle.putString("", this.cpId);
		orderBundle.putString("productId", this.productId);
		orderBundle.putString("itemId", this.itemId);
		orderBundle.putString("subject", this.subject);
		orderBundle.putString("body", this.body);
		orderBundle.putDouble("", this.amt);
		orderBundle.putString("tradeNo", this.tradeNo);
	    orderBundle.putInt("status", this.status);
	    //小区计费
	    orderBundle.putString("securityCode", this.securityCode);
		dest.writeBundle(orderBundle);
	}

	/**
	 * Parcelable requires this public static CREATOR field; Android looks it up by reflection when
	 * unparceling an Order.
	 */
	public static final Parcelable.Creator CREATOR = new OrderParcelCreator();
}
