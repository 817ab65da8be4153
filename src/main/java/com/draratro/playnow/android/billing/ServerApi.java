/*
 * Declares the remote calls the billing code relies on: creating an order, fetching existing
 * orders' statuses by trade number, and reporting delivered orders.
 */
package com.draratro.playnow.android.billing;

/**
 * <p>
 * This interface provides all methods to access billing server.
 */
interface ServerApi
{
	/**
	 * <p>
	 * create order to server.
	 * 
	 * @param cpId
	 *            the CP's unique identity,never is <code>null</code>.
	 * @param productId
	 *            the product's unique identity.
	 * @param itemId
	 *            the item's unique identity,never is <code>null</code>.
	 * @param subject
	 *            the order's subjection,never is <code>null</code>.
	 * @param body
	 *            the order's description,never is <code>null</code>.
	 * @param amt
	 *            the order price.
	 * @param payment
	 *            the payment method's id.
	 * @return the order text, holding the orderId.
	 * @throws BillingException
	 *             if the remote call fails.
	 */
	String createOrder(final String cpId, final String productId, final String itemId,
                       final String subject, final String body, double amt,final String payment)
			throws BillingException;

	/**
	 * <p>
	 * Query given orders from server.
	 * 
	 * @param orderIds
	 *            orders' identitys need query.
	 * @return {@link Order} array got from server.
	 * @throws BillingException
	 *             if the remote call fails.
	 */
	Order[] queryOrders(final String[] orderIds) throws BillingException;

    /**
     * PayService sends one trade number or several joined by commas, and treats the reply as the
     * comma-joined trade numbers to delete from its cache. It declares no checked exception.
     */
    String notifyServer(String orderId);
}
