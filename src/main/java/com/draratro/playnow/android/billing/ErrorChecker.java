/*
 * Throws BillingException when a response contains ERROR:, using the number after it as the code;
 * null or empty responses pass.
 */
package com.draratro.playnow.android.billing;

final class ErrorChecker {
	private ErrorChecker() {
	}

	static void checkError(String response) throws BillingException {
		if (response == null || response.equals("") || !response.contains("ERROR:"))
			return;
		// Always cuts the first six characters: "ERROR:410" gives 410, but " ERROR:410" leaves
		// ":410", which fails to parse and gives 0.
		String part = response.substring("ERROR:".length());
		int errorCode = parseCode(part);
		throw new BillingException(errorCode);
	}

	private static int parseCode(String str) {
		int i;
		try {
			i = Integer.parseInt(str);
		} catch (Exception ex) {
			i = 0;
		}
		return i;
	}
}
