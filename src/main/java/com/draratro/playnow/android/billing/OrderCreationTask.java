/*
 * Runs one payment on a worker thread: it asks the server for a bill, saves an Order locally,
 * waits until the Alipay owner holds a bound payService, then passes the bill to that service and
 * reports the outcome through the ResultListener. Errors reach the listener as a code and message,
 * 500 for anything that is not a BillingException. The finally block closes the progress dialog,
 * resets the paying state, unregisters the callback, unbinds the service and clears payService on
 * every path.
 */
package com.draratro.playnow.android.billing;

final class OrderCreationTask implements Runnable {
    private Alipay owner;
    private final String cpId;
    private final String productId;
    private final String itemId;
    private final String subject;
    private final String body;
    private final double amount;
    private final ResultListener resultListener;

    OrderCreationTask(Alipay owner, String cpId, String productId,	String itemId,
                      String subject, String body, double amount, ResultListener listener) {
        this.owner = owner;
        this.cpId = cpId;
        this.productId = productId;
        this.itemId = itemId;
        this.subject = subject;
        this.body = body;
        this.amount = amount;
        this.resultListener = listener;
    }

    @Override
    public final void run() {
        String tradeNo = null;
        Order order = null;
        RemoteServiceCallback callback = null;
        String content;
        try {
            BillingLog.log("1.2 create order on server");
            content = owner.serverProxy.createOrder(cpId, productId, itemId,
                                                    subject, body, amount, Alipay.alipayMethodId);
            if (BillingLog.isDebugMode()) {
                BillingLog.log("1.2.1 Got bill:" + content);
            }
            // An empty or missing bill is reported as code 401, as is a bill with no trade number
            // below.
            if (content == null || "".equals(content)) {
                throw new BillingException(401);
            }
            ErrorChecker.checkError(content);
            tradeNo = Alipay.extractTradeNo(content);
            if (BillingLog.isDebugMode()) {
                BillingLog.log("1.2.3 Got tradeNo,it's:" + tradeNo);
            }
            if (tradeNo == null || tradeNo.length() <= 0) {
                if (BillingLog.isDebugMode()) {
                    BillingLog.log("1.2.4 die for not getting tradeNo from:" + content);
                }
                throw new BillingException(401);
            }
            order = new Order();
            order.setTradeNo(tradeNo);
            order.setCpId(cpId);
            order.setProductId(productId);
            order.setItemId(itemId);
            order.setSubject(subject);
            order.setBody(body);
            order.setAmt(amount);

            BillingLog.log("1.3 save order in client");
            owner.orderDao.save(order);

            BillingLog.log("1.4 wait for alipay bound result");
            // wait has no timeout, so this thread resumes only once something notifies on
            // pendingCount; if payService is still null then, the call below throws and is
            // reported as 500.
            synchronized (owner.pendingCount) {
                if (owner.payService == null) {
                    BillingLog.log("1.4.1 Wait lock");
                    owner.pendingCount.wait();
                }
            }
            BillingLog.log("1.4.2 got alipay");

            BillingLog.log("1.5 registerCallback to alipay");
            callback = new RemoteServiceCallback(owner);
            owner.payService.registerCallback(callback);

            if (BillingLog.isDebugMode()) {
                BillingLog.log("1.6 paying: " + content);
            }
            // The whole server bill, not just the trade number, is handed to the payment service.
            String strRet = owner.payService.Pay(content);
            if (BillingLog.isDebugMode()) {
                BillingLog.log("1.6.1 Paid result: " + strRet);
            }
            BillingLog.log("1.7 closing progress()");
            // Closed before the result is delivered; the call in finally covers the error paths.
            owner.closeProgress();
            BillingLog.log("1.7.1 closed progress()");
            if (BillingLog.isDebugMode()) {
                BillingLog.log("1.8 set result for" + tradeNo);
            }
            Alipay.setResult(owner, strRet, resultListener, order);
        } catch (BillingException e) {
            BillingLog.logException(e);
            // No order is passed on failure, even when one was already saved.
            resultListener.handleResult(e.getCode(), e.getMessage(), null);
        } catch (Throwable t) {
            BillingLog.logException(t);
            resultListener.handleResult(500, BillingException.messageForCode(500), null);
        } finally {
            owner.closeProgress();
            Alipay.resetPaying(owner);
            try {
                // payService or callback may still be null when failure came early; the resulting
                // exception is only logged.
                owner.payService.unregisterCallback(callback);
            } catch (Throwable e) {
                BillingLog.logException(e);
            }
            try {
                owner.context.unbindService(owner.serviceConnection);
            } catch (Throwable t) {
                BillingLog.logException(t);
            }
            // Cleared last so the next task waits for a fresh binding.
            owner.payService = null;
        }
    }
}
