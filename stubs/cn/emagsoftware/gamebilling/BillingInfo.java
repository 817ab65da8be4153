/*
 * Stand-in for the China Mobile SDK's billing point description: it only holds what it is given.
 */
package cn.emagsoftware.gamebilling;

public class BillingInfo {
	final String mIndex;
	final String mName;
	final String mDescription;
	final int mPrice;

	public BillingInfo(String index, String name, String description, int price) {
		mIndex = index;
		mName = name;
		mDescription = description;
		mPrice = price;
	}
}
