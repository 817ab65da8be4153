/*
 * Exception that carries a numeric billing error code. Its message text comes from a static table,
 * built once from the property keys error.<code>. Codes not in the table fall back to the text for
 * 500. Specification.pay passes getCode() and getMessage() straight to a ResultListener.
 */
package com.draratro.playnow.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务异常参数表。
 * 将错误代码映射为错误信息。
 */
final class BillingException extends Exception {

    /**
     * 错误代码。
     */
    private int code;

    /**
     * 详细错误信息。
     */
    private String detail = null;

    /**
     * 应用程序错误信息表。
     */
    private static Map messages = null;

    static {
        // Nine codes are registered as boxed Integer keys, so the int lookups below match by
        // value.
        messages = new HashMap(10);

        //处理Map中需要提示的内容
        messages.put(400,
            PropertyLoader.getValue("error.400"));
        messages.put(401, PropertyLoader.getValue("error.401"));
        messages.put(402, PropertyLoader.getValue("error.402"));
        messages.put(405,
            PropertyLoader.getValue("error.405"));
        messages.put(410,
            PropertyLoader.getValue("error.410"));
        messages.put(420,
            PropertyLoader.getValue("error.420"));
        messages.put(440,
            PropertyLoader.getValue("error.440"));
        messages.put(470,
            PropertyLoader.getValue("error.470"));
        messages.put(500, PropertyLoader.getValue("error.500"));
    }

    /**
     * 获取错误代码对应的错误信息。
     * @param messageCode - 错误代码。
     * @return 获取表中错误代码对应的错误描述，如果代码不存在，则返回默认错误（500）。
     */
    static String messageForCode(int messageCode) {
        //添加对属性文件没有提供属性的提示
        if (messages.containsKey(messageCode)) {
            // Example: messageForCode(999) is not in the table, so it returns the error.500 text.
            return (String) messages.get(messageCode);
        } else {
            return (String) messages.get(500);
        }
    }

    /**
     * 构造方法。
     * @param errorCode - 指定错误代码，错误信息取决于该错误代码。
     */
    BillingException(int errorCode) {
        this.code = errorCode;
        // Because detail starts as null, getMessage for a code outside the table falls through to
        // the 500 text.
        this.detail = null;
    }

    /**
     * 获取异常代码。
     * @return 返回异常代码。
     */
    final int getCode() {
        return this.code;
    }

    /**
     * 获取异常信息。
     * @return 当错误代码不存在时，返回详细的错误信息。
     */
    public final String getMessage() {
        if (messages.containsKey(this.code)) {
            return (String) messages.get(this.code);
        } else if ((this.detail != null) && (this.detail.length() > 0)) {
            return detail;
        } else {
            return (String) messages.get(500);
        }
    }
}
