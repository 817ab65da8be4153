/*
 * Stores orders in the app's private SharedPreferences file named after the package, one string
 * per order under the key prefix plus trade number. save joins eight fields with "\n@@\n", and
 * parseOrder splits them back in the same positions, so the two must change together. Writes use
 * commit, so they finish before the method returns, and a false result becomes BillingException
 * 420. The finders scan every key in the file and keep only those with the prefix.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrderDao {
	private Context context;

	/**
	 * Keeps order entries apart from other values in the same preferences file; the finders rely
	 * on it to skip those values.
	 */
	private static String keyPrefix;

	static {
		keyPrefix = "alipay.bill.";
	}

	OrderDao(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * For "T1\n@@\n1\n@@\nc\n@@\np\n@@\ni\n@@\ns\n@@\nb\n@@\n1.5" this gives trade number T1,
	 * status 1 and amount 1.5. A field that contains the separator shifts every later field. Fewer
	 * than eight parts throws ArrayIndexOutOfBoundsException, and a non-numeric status or amount
	 * throws NumberFormatException.
	 */
	private static Order parseOrder(String value) {
		String params[] = value.split("\n@@\n");
		Order order = new Order();
		order.setTradeNo(params[0]);
		order.setStatus(Integer.parseInt(params[1]));
		order.setCpId(params[2]);
		order.setProductId(params[3]);
		order.setItemId(params[4]);
		order.setSubject(params[5]);
		order.setBody(params[6]);
		order.setAmt(Double.parseDouble(params[7]));
		return order;
	}

	/**
	 * Overwrites any entry with the same trade number. Null fields are written as the text "null"
	 * and read back as that string, not as null.
	 */
	final void save(Order order) throws BillingException {
		BillingLog.log("calling ClientDAO.save()");
		SharedPreferences prefs = getPrefs();
		String name = order.getTradeNo();
		StringBuffer buffer = new StringBuffer();
		buffer.append(order.getTradeNo()).append("\n@@\n");
		buffer.append(order.getStatus()).append("\n@@\n");
		buffer.append(order.getCpId()).append("\n@@\n");
		buffer.append(order.getProductId()).append("\n@@\n");
		buffer.append(order.getItemId()).append("\n@@\n");
		buffer.append(order.getSubject()).append("\n@@\n");
		buffer.append(order.getBody()).append("\n@@\n");
		buffer.append(order.getAmt());
		String value = buffer.toString();
		if (BillingLog.isDebugMode()) {
			BillingLog.log("saving order=" + value);
		}
		if (!prefs.edit().putString(keyPrefix + name, value).commit()) {
			if (BillingLog.isDebugMode()) {
				BillingLog.log("failed to save order for:" + name);
			}
			throw new BillingException(420);
		}
		BillingLog.log("called ClientDAO.save()");
	}

	final void delete(String tradeNo) throws BillingException {
		if (BillingLog.isDebugMode()) {
			BillingLog.log("calling ClientDAO.delete()");
			BillingLog.log("deleting order:" + tradeNo);
		}
		SharedPreferences prefs = getPrefs();
		String key = keyPrefix + tradeNo;
		// An absent key is skipped, so deleting an unknown order is not an error.
		if (prefs.contains(key) && !prefs.edit().remove(key).commit()) {
			if (BillingLog.isDebugMode()) {
				BillingLog.log("failed to delete order for:" + tradeNo);
			}
			throw new BillingException(420);
		}
		BillingLog.log("called ClientDAO.delete()");
	}

	/**
	 * Saves one by one and stops at the first failure; orders saved before it stay saved. An empty
	 * array does nothing.
	 */
	final void update(Order[] orders) throws BillingException {
		BillingLog.log("calling ClientDAO.update()");
		for (Order order : orders) {
			save(order);
		}
		BillingLog.log("called ClientDAO.update()");
	}

	/**
	 * Each removal commits separately, so when one fails the earlier removals remain committed.
	 */
	final void batchDelete(String[] tradeNos) throws BillingException {
		BillingLog.log("calling ClientDAO.batchDelete()");
		SharedPreferences prefs = getPrefs();
		for (String tradeNo : tradeNos) {
			String key = keyPrefix + tradeNo;
			if (prefs.contains(key) && !prefs.edit().remove(key).commit()) {
				if (BillingLog.isDebugMode()) {
					BillingLog.log("failed to delete order for:" + tradeNo);
				}
				throw new BillingException(420);
			}
		}
		BillingLog.log("called ClientDAO.batchDelete()");
	}

	/**
	 * Result order follows the map's iteration order, which is unspecified. A prefixed entry that
	 * is not a String throws ClassCastException.
	 */
	final Order[] findAllOrders() {
		BillingLog.log("calling ClientDAO.findOrders()");
		List<Order> orders = new ArrayList<Order>();
		SharedPreferences prefs = getPrefs();
		Map<String, ?> all = prefs.getAll();
		Set<String> keys = all.keySet();
		for (String key : keys) {
			if (key.startsWith(keyPrefix)) {
				orders.add(parseOrder((String) all.get(key)));
			}
		}

		Order[] array = new Order[orders.size()];
		orders.toArray(array);
		BillingLog.log("called ClientDAO.findOrders()");
		return array;
	}

	/**
	 * A null itemId becomes "", which matches orders stored with an empty item. An order saved
	 * with a null item reads back as "null" and matches neither.
	 */
	final Order[] findOrdersByItem(String itemId) {
		if (itemId == null)
			itemId = "";
		if (BillingLog.isDebugMode()) {
			BillingLog.log("calling ClientDAO.findOrdersByItem()");
			BillingLog.log("findOrdersByItem() itemId=" + itemId);
		}
		List<Order> orders = new ArrayList<Order>();
		SharedPreferences prefs = getPrefs();
		Map<String, ?> all = prefs.getAll();
		Set<String> keys = all.keySet();
		for (String key : keys) {
			if (key.startsWith(keyPrefix)) {
				Order order = parseOrder((String) all.get(key));
				if (itemId.equals(order.getItemId())) {
					orders.add(order);
				}
			}
		}
		Order[] array = new Order[orders.size()];
		orders.toArray(array);
		BillingLog.log("called ClientDAO.findOrdersByItem()");
		return array;
	}
}
