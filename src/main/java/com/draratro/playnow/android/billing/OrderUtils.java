/*
 * Fetches orders over HTTP and turns the XML reply into Order objects. getOrders appends the
 * query string to the endpoint and opens the connection through ConnectionUtils. On HTTP 200 it
 * hands the response stream to parseOrderList, and it closes the stream and the connection in
 * finally. Failures reach callers as BillingException codes.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * It provide some tools to get orders from server. All method
 * is static.
 * 
 */
final class OrderUtils
{

	/**
	 * <p>
	 * All method of {@link OrderUtils} is static,
	 * it's impossible to create its instance.
	 * 
	 */
	private OrderUtils()
	{

	}

	/**
	 * <p>
	 * Execute "get orders" remote call:get order array from server.
	 * </p>
	 * 
	 * @param urlString
	 *            server end point URL.
	 * @param orderIds
	 *            query parameters appended to the URL.
	 * @param cx
	 *            the context used to open the connection.
	 * @return result order array.
	 * @throws BillingException
	 *             if the request fails or the server reports an error.
	 */
	static Order[] getOrders(final String urlString,final String orderIds,
                              Context cx) throws BillingException
	{
		// A null endpoint returns null without making any request.
		if(null == urlString)
		{
		    return null;
		}
        if (BillingLog.isDebugMode())
        {
            BillingLog.log("calling OrderUtils.getOrders()");
            BillingLog.log("getOrders() for url=" + urlString + ",params="+ orderIds);
        }
        
		//build the final url string to access server.
        String urlWithParams = null;
        // orderIds is appended unchanged: a base x/orders becomes x/orders?ids, while x/orders?a=1
        // becomes x/orders?a=1&ids.
        if(urlString.contains("?"))
        {
            //url has param section
            urlWithParams = urlString + "&" + orderIds;
        }
        else
        {
            urlWithParams = urlString + "?" + orderIds;
        }

		Order[] list = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try
		{
		    conn = ConnectionUtils.openConnection(urlWithParams,cx);
			// Only two response codes are handled: 200 is parsed and 500 becomes BillingException
			// 405. Any other code falls through and returns null, the same as an empty reply.
			final int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode)
			{
				in = conn.getInputStream();
				final List<Order> orderList = parseOrderList(in);
				// An empty or null parsed list leaves the result null rather than a zero-length
				// array.
				if (orderList != null && orderList.size() > 0)
				{
					list = new Order[orderList.size()];
					orderList.toArray(list);
				}
				BillingLog.log("got orders from server");
			}
			else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode)
			{
				if (BillingLog.isDebugMode())
				{
					BillingLog.log("server doesn't work now,response:" + responseCode);
				}
				throw new BillingException(405);
			}
		}
		catch (IOException e)
		{
			// I/O failures map to code 410, a BillingException passes through unchanged, and any
			// other exception becomes code 500.
			BillingLog.logException(e);
			throw new BillingException(410);
		}
		catch (BillingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new BillingException(500);
		}
		finally
		{
			// Runs on every path, including the throws above, so the stream and the connection are
			// released even when the request fails.
			ConnectionUtils.closeStream(in);
			ConnectionUtils.closeConnection(conn);
		}
		BillingLog.log("called OrderUtils.getOrders()");
		return list;
	}

    /**
     * <p>
     * Transform string from server to order list.
     * </p>
     * 
     * @param in stream to be parsed into order list
     * @return parsed order list
     */
    private static List<Order> parseOrderList(final InputStream in) throws IOException, BillingException
    {
        BillingLog.log("calling OrderUtils.getOrderList()");
        List<Order> orderList = null;
        try
        {
            Order order = null;
            //2.start parsing document.
            XmlPullParser xmlPullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            xmlPullParser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式

            int eventType = xmlPullParser.getEventType();

            // Each order element starts a new Order. The recognised child tags fill its fields,
            // and the closing order tag appends it to the list and clears it. Tags outside an
            // order element, or unrecognised ones inside it, are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created at the first event, so a document with no order
                        // elements yields an empty list, not null.
                        orderList = new ArrayList<Order>();
                        break;

                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if ("order".equals(name))
                        {
                            //start order element.
                            order = new Order();
                        }
                        if (order != null)
                        {
                            if ("outTradeNo".equals(name))
                            {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the following next() moves on to the next sibling.
                                order.setTradeNo(xmlPullParser.nextText());
                            }
                            else if ("itemId".equals(name))
                            {
                                order.setItemId(xmlPullParser.nextText());
                            }
                            else if ("notifyStatus".equals(name))
                            {
                                // A non-numeric notifyStatus or fee throws NumberFormatException.
                                // The generic catch turns it into BillingException 500, and the
                                // orders parsed so far are discarded.
                                order.setStatus(Integer.parseInt(xmlPullParser.nextText()));
                            }
                            else if ("cpId".equals(name))
                            {
                                order.setCpId(xmlPullParser.nextText());
                            }
                            else if ("productId".equals(name))
                            {
                                order.setProductId(xmlPullParser.nextText());
                            }
                            else if ("subject".equals(name))
                            {
                                order.setSubject(xmlPullParser.nextText());
                            }
                            else if ("orderBody".equals(name))
                            {
                                order.setBody(xmlPullParser.nextText());
                            }
                            else if ("fee".equals(name))
                            {
                                order.setAmt(Double.parseDouble(xmlPullParser.nextText()));
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("order".equals(xmlPullParser.getName()))
                        {
                            orderList.add(order);
                            order = null;
                        }
                        break;

                }
                eventType = xmlPullParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // A malformed document is only logged, and the orders completed before the error are
            // returned.
            BillingLog.logException(e);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new BillingException(500);
        }
        BillingLog.log("called OrderUtils.getOrderList()");
        return orderList;
    }
}
