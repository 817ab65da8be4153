/*
 * Checks payment arguments in a fixed order: cpId, productId, itemId, subject, body, amt. The
 * do/while(false) block lets each check break out at the first invalid argument, which is reported
 * to the listener as code 400 with "Invalid Param:" and its name, and then false is returned. When
 * every check passes it returns true without calling the listener. The singleton holds no state.
 */
package com.draratro.playnow.android.billing;

import android.util.Log;

final class OrderValidator {
	private static OrderValidator instance = new OrderValidator();

	private OrderValidator() {
	}

	/**
	 * Length is counted in UTF-16 char units; null and empty both give 0.
	 */
	private static int textLength(String value) {
		int len;
		if (value == null || value.isEmpty())
			len = 0;
		else
			len = value.length();
		return len;
	}

	static OrderValidator getInstance() {
		return instance;
	}

	/**
	 * Listener exceptions are logged and not propagated, so validate still returns false.
	 */
	private static void reportInvalid(String key, ResultListener resultListener) {
		try {
			resultListener.handleResult(400,
					"Invalid Param:" + key, null);
		} catch (Exception ex) {
			BillingLog.logException(ex);
		}
	}

	static boolean validate(String cpId, String productId, String itemId,
			String subject, String body, double amt,
			ResultListener resultListener) {
		boolean result = true;
		boolean valid = false;
		// The limit is inclusive: 10 characters pass and 11 fail. The same holds for productId.
		if (cpId != null && !cpId.isEmpty() && cpId.length() <= 10) {
			valid = true;
		} else {
			Log.d("Sony", "cpId must not be null or empty & it's length should be less than 10");
			BillingLog.log("cpId must be valid");
		}

		do {
			if (!valid) {
				reportInvalid("cpId", resultListener);
				result = false;
				break;
			}

			valid = false;
			if (productId != null && !productId.isEmpty()
					&& productId.length() <= 10) {
				valid = true;
			} else {
				Log.d("Sony", "productId must not be null or empty & it's length should be less than 10");
				BillingLog.log("productId must be valid");
			}

			if (!valid) {
				reportInvalid("productId", resultListener);
				result = false;
				break;
			}

			// itemId is optional: null and empty pass, and only a length above 10 fails.
			valid = true;
			if (itemId != null && itemId.length() > 10) {
				Log.d("Sony", "itemId's length should be less than 10");
				BillingLog.log("itemId must be valid");
				valid = false;
			}

			if (!valid) {
				reportInvalid("itemId", resultListener);
				result = false;
				break;
			}

			valid = false;
			// At most 32 chars for subject; the body check below allows at most 255.
			if (subject != null && !subject.isEmpty()
					&& textLength(subject) <= 32) {
				valid = true;
			} else {
				Log.d("Sony",
						"subject must not be null or empty & it's length should be less than 32");
				BillingLog.log("subject must be valid");
			}

			if (!valid) {
				reportInvalid("subject", resultListener);
				result = false;
				break;
			}

			valid = false;
			if (body != null && !body.isEmpty() && textLength(body) <= 255) {
				valid = true;
			} else {
				Log.d("Sony", "body must not be null or empty & it's length should be less than 255");
				BillingLog.log("body must be valid");
			}

			if (!valid) {
				reportInvalid("body", resultListener);
				result = false;
				break;
			}

			valid = false;
			// Only strictly positive amounts pass; 0 fails, and NaN fails because the comparison
			// is false.
			if (amt > 0) {
				valid = true;
			} else {
				Log.d("Sony", "amt must be bigger than 0");
				BillingLog.log("amt must be bigger than 0");
			}
			if (!valid) {
				reportInvalid("amt", resultListener);
				result = false;
				break;
			}
		} while (false);
		return result;
	}
}
