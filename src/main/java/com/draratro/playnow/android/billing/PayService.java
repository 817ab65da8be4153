/*
 * Reconciles locally cached orders with the billing server and reports settled ones to a result
 * listener. canCreateNewOrder and query take the same path: they load orders from the OrderDao
 * cache and ask the ServerApi for the status of every order still at status 0. They write the
 * answered statuses back to the cache and into the loaded array, hand orders at status 1 or 2 to
 * the listener, and mark those orders 3. Every status-3 order then goes to notifyOrders, which
 * reports the orders to the server in one comma-joined call and deletes from the cache the ids the
 * server sends back. Both fields are set once in the constructor from the BillingFactory and are
 * shared by all methods.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class process the action to the order information.
 * 
 */
final class PayService
{
	/**
	 * Remote side: queryOrders resolves orders at status 0, and notifyServer reports delivered
	 * trade numbers; its reply decides which cached orders get deleted.
	 */
	private ServerApi	server;
	/**
	 * Local order store. It is read by item or in full, updated with new statuses, and pruned
	 * through delete and batchDelete once the server's reply confirms an order.
	 */
	private OrderDao	cache;

    /**
	 * <p>
	 * Create instance for PayService
	 * </p>
	 * 
	 * @param cx
	 *            the context provide by Android framework for current running.
	 */
	PayService(final Context cx)
	{
        BillingLog.log("calling PayService()"); 
	    
		// Both collaborators come from the factory for this context, and neither is checked for
		// null, so every later method depends on the factory supplying them.
		final BillingFactory factory = BillingFactory.getInstance(cx);

		cache = factory.getOrderDao();
		server = factory.getBillingService();
        BillingLog.log("called PayService()"); 
	}

	/**
	 * <p>
	 * Update the status of srcOrder to the status of orderWithStatus,
	 * when their trade-number are same 
	 * </p>
	 * 
	 * @param srcOrders the order list to be update.
	 * @param orderWithStatus the new status used to update. 
	 * 
	 * */
	private static void updateStatus(final Order[] srcOrders, final Order orderWithStatus)
	{
	    // A null update is ignored. Every entry whose trade number equals the update's is changed,
	    // so duplicates all receive the status: srcOrders A(0), B(0), A(0) with update A(1)
	    // becomes A(1), B(0), A(1). The comparison calls equals on each source entry's trade
	    // number, so those must be non-null.
	    if(null != orderWithStatus)
	    {
	        for(Order tmp:srcOrders)
	        {
	            if(tmp.getTradeNo().equals(orderWithStatus.getTradeNo()))
	            {
	                tmp.setStatus(orderWithStatus.getStatus());
	            }
	        }
	    }
	}

    /**
     * <p>
     * Delete local cache when cp notify sucessfully
     * </p>
     *  
     * @param orderId the id of local order to be deleted  
     */
    final void notifyOrder(final String orderId)
    {
        // A null id makes the whole call a no-op, with nothing logged.
        if(null != orderId)
        {
            if(BillingLog.isDebugMode())
            {
                BillingLog.log("calling PayService.notify()"); 
                BillingLog.log("calling notify() for:"+orderId); 
            }
            try
            {
                if(BillingLog.isDebugMode())
                {
                    BillingLog.log("will notify server for:"+orderId);
                }
                // The cache entry is removed only when the reply equals the id that was sent; a
                // null or different reply leaves the order cached.
                String result = server.notifyServer(orderId);
                if(BillingLog.isDebugMode())
                {
                    BillingLog.log("notified server for:"+orderId+","+"result="+result);
                }
                if(orderId.equals(result))
                {
                    if(BillingLog.isDebugMode())
                    {
                        BillingLog.log("will delete cache for :"+orderId);
                    }
                    cache.delete(orderId);
                    if(BillingLog.isDebugMode())
                    {
                        BillingLog.log("succeed in deleting  for :"+orderId);
                    }
                }
                else
                {
                    BillingLog.log("notified & return dismatched for:"+orderId);
                }
            }
            catch(Exception e)
            {
                // Any failure from the server call or the delete is logged and swallowed, so the
                // caller gets no signal of it.
                if(BillingLog.isDebugMode())
                {
                    BillingLog.log("call cpNotifyOrder failed for:"+orderId);
                }
                BillingLog.logException(e);
            }
            if(BillingLog.isDebugMode())
            {
                BillingLog.log("notified :"+orderId);
            }
            BillingLog.log("called PayService.notify()"); 
        }
    }
	
    /**
	 * <p>
	 * Check the cached orders of the given item and decide whether a new
	 * order may be created.<br/>
	 * Paid orders are delivered to the listener first.
	 * </p>
	 * 
	 * @param itemId 
	 *            the item whose cached orders are checked.
	 * @param listener 
	 * 			  the callback listener for delivering result.
	 * @return boolean whether a new order may be created.
	 */
	final boolean canCreateNewOrder(String itemId, final ResultListener listener)
	{
	    if(null == itemId)
	    {
	        itemId = "";
	    }
	    if(BillingLog.isDebugMode())
	    {
            BillingLog.log("calling PayService.canCreateNewOrder() for item:"+itemId); 
	    }
		//query all existed orders from cache.
		if(BillingLog.isDebugMode())
		{
			BillingLog.log("3.1 try to get all orders for itemId:"+itemId); 
		}
		Order[] orders = null;
		boolean hasUnknownOrders = false;
		try
		{
			// A null or empty result means nothing is pending for this item, so a new order is
			// allowed at once without contacting the server.
			orders = cache.findOrdersByItem(itemId);
			if(null == orders || orders.length <= 0)
			{
			    //no any order:return.
			    BillingLog.log("3.2 no order cached,return directly");
			    return true;
			}
			//has order:0.query all order to find unknown orders.
			if(BillingLog.isDebugMode())
			{
				BillingLog.log("3.3 will pick out unknown orders:"+orders.length); 
			}
			// Collects the trade numbers of status-0 orders; only these are sent to the server,
			// and orders with a known status are never queried again.
			List<String> tmpUnknownOrderList = new ArrayList<String>(orders.length);
			for(Order order:orders)
			{
				// status 0: unknown
				if(0 == order.getStatus())
				{
					final String tid =order.getTradeNo();
					tmpUnknownOrderList.add(tid);
					if(BillingLog.isDebugMode())
					{
						BillingLog.log("3.3.1 added unknown order:"+tid); 
					}
				}
			}
			if(tmpUnknownOrderList.size() > 0)
			{
				//get unknown orders from server.
				String[] unknownOrders = new String[tmpUnknownOrderList.size()];
				tmpUnknownOrderList.toArray(unknownOrders);
				//1.query from server.
				BillingLog.log("3.4 will query server now");
				// The server may answer for fewer orders than were asked, or for none; unanswered
				// orders keep status 0 and count as unknown below.
				Order[] queriedOrders = server.queryOrders(unknownOrders);
				if(null != queriedOrders && queriedOrders.length > 0)
				{
					//2.classify queried order by status.
					BillingLog.log("3.5 got some orders' status, will classify it now"); 
					List<Order> tmp = new ArrayList<Order>(queriedOrders.length);
					for(Order order:queriedOrders)
					{
						final int status = order.getStatus();
						final String tid = order.getTradeNo();
						// Replies still at status 0 carry nothing new, so they are neither cached
						// nor copied into orders.
						if(0 == status)
						{
							if(BillingLog.isDebugMode())
							{
								BillingLog.log("3.5.1 FATAL!!! order still unknown:"+tid); 
							}
						}
						else
						{
							if(BillingLog.isDebugMode())
							{
								BillingLog.log("3.5.1 order status got:"+tid+","+status); 
							}
							tmp.add(order);
						}
					}
					//3.update classified order list to cache.
					BillingLog.log("3.6 save order's status to client now"); 
					if(tmp.size() <= 0)
					{
						BillingLog.log("3.7 FATAL!!! Not get status");
					}
					else
					{
						Order[] tmpArray = new Order[tmp.size()];
						tmp.toArray(tmpArray);
						BillingLog.log("3.8 will save order's status in client.");
						// The cache is written first with the server's Order objects, then their
						// statuses are copied into the loaded array so the classification below
						// sees fresh values. For example, cached A(0), B(2) with server reply A(1)
						// leaves orders as A(1), B(2).
						cache.update(tmpArray);
						BillingLog.log("3.9 saved order in client.");
						//4.modify status by tmp order list;
						BillingLog.log("3.10 update status by queried result.");
						for(Order order:tmpArray)
						{
						    updateStatus(orders, order);
						}
						BillingLog.log("3.11 updated status by queried result."); 
					}
				}
				else
				{
					BillingLog.log("3.5 FATAL!!! didn't get any result!"); 
				}
			}
			//4.classify order by status.
			BillingLog.log("3.12 pick known orders from all.");
			int length = orders.length;
			boolean hasPaidOrders = false;
			Order[] knownOrders = null;
			List<Order> tmp = new ArrayList<Order>(orders.length);
			// Status 0 sets hasUnknownOrders, status 1 sets hasPaidOrders and is kept, status 2 is
			// kept without a flag, and any other status, such as 3, is skipped here.
			for(int i=0;i<length;i++)
			{
				Order order = orders[i];
				int status = order.getStatus();
				if(0 == status)
				{
					hasUnknownOrders = true;
				}
				else if(1 == status)
				{
					// status 1: paid
					hasPaidOrders = true;
					tmp.add(order);
				}
				else if(2 == status)
				{
					tmp.add(order);
				}
			}
			//4.1 save knwon orders to list.
			knownOrders = new Order[tmp.size()];
			tmp.toArray(knownOrders);
			BillingLog.log("3.13 got known orders now."); 
			if(BillingLog.isDebugMode())
			{
				BillingLog.log("hasPaidOrders="+hasPaidOrders); 
				BillingLog.log("hasUnknownOrders="+hasUnknownOrders); 
				BillingLog.log("known orders.size()="+tmp.size()); 
			}
			// Without a paid order, the answer depends only on unknowns: any status-0 order blocks
			// a new order, otherwise one is allowed. With a paid order, the known orders are
			// delivered and control falls through to return false. Continuing the example, A(1),
			// B(2) delivers both orders and returns false.
			if(hasPaidOrders)
			{
			    BillingLog.log("3.14 has paid order,need notify CP");
			}
			else
			{
			    if(hasUnknownOrders)
			    {
			    	//4.3: has unknown orders
			    	BillingLog.log("some orders unknown & no paid, not create new"); 
			    	return false;
			    }
			    else
			    {
			    	//4.4: no unknown & no paid, permit new order
			    	BillingLog.log("Orders all known & no paid,permit new"); 
			    	return true;
			    }
			}
			try
			{
				//5.has paid order:need notify cp listener first.
				//5.1 inform know orders to cp listener.
				BillingLog.log("3.15 will call listener now");
				// The listener gets code 200, a null message and all status-1 and status-2 orders
				// before any status changes. If it throws, the inner catch logs the error and no
				// order is marked 3.
				listener.handleResult(200,null, knownOrders);
				BillingLog.log("3.16 called listener ");
				//5.2 update the status to notified_cp.
				BillingLog.log("3.17 will update status to NOTIFIED_CP now"); 
				// knownOrders holds the same objects as orders, so setStatus already changes the
				// loaded array. updateStatus additionally moves every other entry with the same
				// trade number to 3, for example a duplicate still at status 0.
				for(Order order : knownOrders)
				{
					// status 3: notified to CP
					order.setStatus(3);
	                //Modify the input order when its duplicate order-number is found in local.order list.
					updateStatus(orders, order);
				}
				// Saving status 3 before notifying the server means a failed notification leaves
				// these orders cached at 3. Later passes then no longer hand them to the listener
				// and only include them in the server notification.
				cache.update(knownOrders);
				BillingLog.log("3.18 updated orders' status to NOTIFIED_CP");
				//5.3 pick out need_notify_cp orders and give their status back to server.
				BillingLog.log("3.19 pick out orders need cpnotify ");
				tmp.clear();
				// Scans the whole loaded array, not just knownOrders, so orders already at status
				// 3 from an earlier pass are notified again together with the new ones.
				for(Order order:orders)
				{
					if(3 == order.getStatus())
					{
						tmp.add(order);
						if(BillingLog.isDebugMode())
						{
							BillingLog.log("order need cp notify:"+order.getTradeNo()); 
						}
					}
				}
				if(tmp.size() > 0)
				{
				    //6.1 pick out all need cp-notify & cached items...
					Order[] tmpOrder = new Order[tmp.size()];
					tmp.toArray(tmpOrder);
					tmp.clear();
					BillingLog.log("3.20 will notify server now");
	                notifyOrders(tmpOrder);			    
					BillingLog.log("3.21 notified server");
				}
				BillingLog.log("called PayService.canCreateNewOrder()");
			}
			catch (BillingException e)
			{
			    BillingLog.log("call canCreateNewOrder() failed");
			    BillingLog.logException(e);
			}
			catch (Throwable e)
			{
			    BillingLog.log("call canCreateNewOrder() failed");
			    BillingLog.logException(e);
			}
		}
		catch (BillingException e)
		{
		    // A failure before the delivery stage (cache read, server query or cache update) is
		    // reported to the listener. A BillingException passes its own code and message; any
		    // other failure sends code 500 with its standard message. The method then returns
		    // false.
		    BillingLog.logException(e);
		    listener.handleResult(e.getCode(), e.getMessage(), null);
		}
		catch (Throwable e)
		{
		    BillingLog.logException(e);
		    listener.handleResult(500,BillingException.messageForCode(500), null);
		}
		// Reached after the paid-order path and after any caught failure; only the empty-cache
		// branch and the all-known, none-paid branch return true.
		return false;
	}

    /**
     * <p>
     * Check wether exist order in local cache waiting for cp notifing
     * </p>
     * 
     * @param listener the callback listener to deliver the known-order to cp
     *  
     * @return query result
     */
    final boolean query(final ResultListener listener)
	{
	    // Runs the same reconciliation as canCreateNewOrder over every cached order, with no item
	    // filter and no decision about new orders. The return value only says whether the pass got
	    // through delivery without an exception.
	    BillingLog.log("calling PayService.query()");

		Order[] orders = null;
		try
		{
			//1.load all orders from cache to check its status.
			BillingLog.log("2.1 begin query now...");
			// No cached orders means nothing to deliver or notify, which counts as success.
			orders = cache.findAllOrders();
			if(null == orders || orders.length <= 0)
			{
			    //no any order:return.
			    BillingLog.log("2.2 no order cached,return directly");
			    return true;
			}
			//has order:0.query all order to find unknown orders.
			if(BillingLog.isDebugMode())
			{
				BillingLog.log("2.3 will pick out unknown orders from:"+orders.length);
			}
			List<String> tmpUnknownOrderList = new ArrayList<String>(orders.length);
			for(Order order:orders)
			{
				// status 0: unknown
				if(0 == order.getStatus())
				{
					final String tid =order.getTradeNo();
					tmpUnknownOrderList.add(tid);
					if(BillingLog.isDebugMode())
					{
						BillingLog.log("2.3.1 added unknown order:"+tid); 
					}
				}
			}

			if(tmpUnknownOrderList.size() > 0)
			{
				Order[] queriedOrders;
				//get unknown orders from server.
				String[] unknownOrders = new String[tmpUnknownOrderList.size()];
				tmpUnknownOrderList.toArray(unknownOrders);
				tmpUnknownOrderList.clear();
				//2.query them from server.
				BillingLog.log("2.4 will query server now");
				queriedOrders = server.queryOrders(unknownOrders);
				
				if(null != queriedOrders && queriedOrders.length > 0)
				{
					//3.classify queried order by status.
					BillingLog.log("2.5 got some orders' status, will classify now"); 
					List<Order> tmp = new ArrayList<Order>(queriedOrders.length);
					for(Order order:queriedOrders)
					{
						final int status = order.getStatus();
						final String tid = order.getTradeNo();
						if(0 == status)
						{
							if(BillingLog.isDebugMode())
							{
								BillingLog.log("2.5.1 FATAL!!! order still unknown:"+tid); 
							}
						}
						else
						{
							if(BillingLog.isDebugMode())
							{
								BillingLog.log("2.5.1 order status got:"+tid+","+status); 
							}
							tmp.add(order);
						}
					}
					//4.update classified order list to cache.
					BillingLog.log("2.6 save order's status to client now"); 
					if(tmp.size() <= 0)
					{
						BillingLog.log("2.7 FATAL!!! Not get status");
					}
					else
					{
						Order[] tmpArray = new Order[tmp.size()];
						tmp.toArray(tmpArray);
						tmp.clear();
						BillingLog.log("2.8 will save order's status in client.");
						cache.update(tmpArray);
						BillingLog.log("2.9 saved order in client.");
						//5.modify status by tmp order list;
						BillingLog.log("2.10 will update status now.");
						for(Order o1:tmpArray)
						{
						    updateStatus(orders, o1);
						}
						BillingLog.log("2.11 updated status by queried result.");
					} 
				}
				else
				{
					BillingLog.log("2.5 FATAL!!! didn't get any result!"); 
				}

			}
			BillingLog.log("2.12 pick known orders from all.");
			Order[] knownOrders = null;
			List<Order> tmp = new ArrayList<Order>(orders.length);
			for(Order order:orders)
			{
				int status = order.getStatus();
				// No flags are kept here: status-1 and status-2 orders are delivered whether or
				// not unknown orders remain, and status-0 orders stay as they are in the cache.
				if(1 == status || 2 == status)
				{
					tmp.add(order);
				}
			}
			//5.1 save knwon orders to list.
			if(BillingLog.isDebugMode())
			{
				BillingLog.log("2.13 got known orders now:"+tmp.size()); 
			}
			knownOrders = new Order[tmp.size()];
			tmp.toArray(knownOrders);
			tmp.clear();

			try
			{
				// The listener is called only when there is something to deliver; with nothing to
				// deliver, the method still notifies orders already at status 3.
				if(knownOrders.length > 0)
				{
					//5.2 inform known orders to cp listener.
					BillingLog.log("2.14 will call listener now");
					listener.handleResult(200,null, knownOrders);
					BillingLog.log("2.15 called listener ");
					BillingLog.log("2.16 will update status to NOTIFIED_CP now"); 
					for(Order order:knownOrders)
					{
						// status 3: notified to CP
						order.setStatus(3);
                        //Modify the input order when its duplicate order-number is found in local.order list.
						updateStatus(orders, order);
					}
					cache.update(knownOrders);
					BillingLog.log("2.17 updated client status to NOTIFIED_CP");
				}
				//5.3 pick out need_notify_cp orders and give their status back to server.
				BillingLog.log("2.18 pick order need cpnotify ");
				tmp.clear();
				for(Order order : orders)
				{
					if(3 == order.getStatus())
					{
						tmp.add(order);
						if(BillingLog.isDebugMode())
						{
							BillingLog.log("2.18.1 order need cpNotify:"+order.getTradeNo()); 
						}
					}
				}
				if(tmp.size() > 0)
				{
					//6.1 pick out all need cp-notify & cached items...
					Order[] tmpOrder = new Order[tmp.size()];
					tmp.toArray(tmpOrder);
					tmp.clear();
					BillingLog.log("2.19 will notify server now");
                    notifyOrders(tmpOrder);			    
				    BillingLog.log("2.20 notified server");
				}
				BillingLog.log("called PayService.query()");
				// True is returned even if the server notification failed, because notifyOrders
				// catches its own errors.
				return true;
			}
			catch (BillingException e)
			{
			    // A listener or cache-update failure skips the server notification and yields
			    // false. Orders marked 3 in memory but not saved keep their old cached status.
			    BillingLog.log("call query() failed");
				BillingLog.logException(e);
			}
			catch (Throwable e)
			{
			    BillingLog.log("call query() failed");
			    BillingLog.logException(e);
			}
		}
		catch (BillingException e)
		{
			// Failures before delivery are only logged. Unlike canCreateNewOrder, the listener is
			// not told, and the caller sees only false.
			BillingLog.logException(e);
		}
		catch (Throwable e)
		{
		    BillingLog.logException(e);
		}
		return false;
	}

    /**
     * <p>
     * Execute batch orders update to CP
     * </p>
     * @param uncachedOrders what to be delieved
     */
    private void notifyOrders(final Order[] uncachedOrders)
    {
        // Null or empty input is ignored.
        if(null != uncachedOrders && uncachedOrders.length > 0)
        {
            BillingLog.log("calling PayService.notify2()"); 
            //join all needNotify orders to one string.
            StringBuffer needNotifyOrders = new StringBuffer(uncachedOrders[0].getTradeNo());
            int length = uncachedOrders.length;
            for(int i=1;i<length;i++)
            {
                needNotifyOrders.append(",").append(uncachedOrders[i].getTradeNo());
            }
            String oids = needNotifyOrders.toString();
            if(BillingLog.isDebugMode())
            {
                BillingLog.log("notify2() for:" + oids);
            }
            //give back all settled orders and clear them from cache.
            try
            {
                String result = server.notifyServer(oids);
                // The reply is read as a comma-separated list of trade numbers; a null or empty
                // reply deletes nothing.
                if(null != result && result.length() > 0)
                {
                    //get result,split it to delete order.
                    final String[] resultOrders = result.split(",");
                    List<String> existedOrders = new ArrayList<String>(resultOrders.length);
                    for(String temp:resultOrders)
                    {
                        // Each returned id is kept only if it occurs within the joined request
                        // string, and only kept ids are deleted. For example, sending A1,B2,C3 and
                        // getting back A1,C3 deletes A1 and C3, while B2 stays cached at status 3.
                        if(oids.contains(temp))
                        {
                            existedOrders.add(temp);
                        }
                    }
                    String[]  needDeleteOrders = new String[existedOrders.size()];
                    existedOrders.toArray(needDeleteOrders);
                    if(BillingLog.isDebugMode())
                    {
                        BillingLog.log("will delete cache for :"+oids);
                    }
                    cache.batchDelete(needDeleteOrders);
                    if(BillingLog.isDebugMode())
                    {
                        BillingLog.log("succeed in deleting  for :" + oids);
                    }
                }
                else
                {
                    BillingLog.log("not get result,return directly");
                    return;
                }
            }
            catch(Exception e)
            {
                // Failures are swallowed and logged only in debug mode, so callers never learn
                // whether the notification or the deletion worked.
                if(BillingLog.isDebugMode())
                {
                    BillingLog.log("call cpNotifyOrder failed for:"+oids);
                    BillingLog.logException(e);
                }
            }
            if(BillingLog.isDebugMode())
            {
                BillingLog.log("notified :"+oids);
            }
            BillingLog.log("called PayService.notify2()"); 
        }
    }
}
