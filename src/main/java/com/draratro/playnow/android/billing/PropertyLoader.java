/*
 * Loads one configuration resource bundle when the class is first used and serves string values
 * from it by key.
 */
package com.draratro.playnow.android.billing;

import java.util.ResourceBundle;

final class PropertyLoader {
    private static ResourceBundle bundle = null;

    static {
        BillingLog.log("calling PropertyLoader.init()");
        try {
            // A missing bundle is logged and leaves bundle null, after which every lookup returns
            // null.
            bundle = ResourceBundle.getBundle("com.draratro.playnow.android.billing.props.config");
        } catch (Exception e) {
            BillingLog.logException(e);
        }
        BillingLog.log("called PropertyLoader.init()");
    }

    static String getValue(String key) {
        String value = null;
        try {
            if (bundle != null) {
                // A missing key makes getString throw; that is logged and null is returned.
                value = bundle.getString(key);
            }
        } catch (Exception e) {
            BillingLog.logException(e);
        }
        if (BillingLog.isDebugMode()) {
            BillingLog.log("PropertyLoader.getValue(" + key + ")=" + value);
        }
        return value;
    }
}
