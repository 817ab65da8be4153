package com.draratro.playnow.android.billing;

import android.content.Context;

/**
 * 计费组建对象创建工厂。
 * 根据Context生产计费组建对象。
 */
final class BillingFactory {

    /**
     * 工厂类的当前实例。
     */
    private static BillingFactory instance = null;

    /**
     * 关联的Context对象。
     */
    private Context context;

    /**
     * 订单配置类的实例。
     * @see OrderDao
     */
    private OrderDao orderDao = null;

    /**
     * 订单创建类的实例。
     * @see PayService
     */
    private PayService orderCreator = null;

    /**
     * 服务API代理的实例。
     * @see ServerProxy
     */
    private ServerApi billingService = null;

    /**
     * 终端识别码存储类的实例。
     * @see DeviceIdentity
     */
    private DeviceIdentity deviceIdentity = null;

    /**
     * 构造方法。
     * @param context 必须提供。
     */
    private BillingFactory(Context context) {
        this.context = context;
    }

    /**
     * 静态方法，获取工厂类的实例。Context不同时重新创建。
     * @param context 必须提供。后续的工厂就通过这个Context获取各种服务类。
     * @return BillingFactory 类型的实例。
     */
    static BillingFactory getInstance(Context context) {
        if ((instance == null) || (instance.context != context)) {
            instance = new BillingFactory(context);
        }

        return instance;
    }

    /**
     * 获取订单操作组建对象。
     * @return 返回OrderDao对象。
     * @see OrderDao
     */
    final OrderDao getOrderDao() {
        if (orderDao == null) {
            orderDao = new OrderDao(context);
        }

        return orderDao;
    }

    /**
     * 获取订单创建组建对象。
     * @return 返回PayService对象。
     * @see PayService
     */
    final PayService getOrderCreator() {
        if (orderCreator == null) {
            orderCreator = new PayService(context);
        }

        return orderCreator;
    }

    /**
     * 获取服务API代理组建对象。
     * @return 返回ServerProxy对象。
     * @see ServerProxy
     */
    final ServerApi getBillingService() {
        if (billingService == null) {
            billingService = new ServerProxy(context);
        }

        return billingService;
    }

    /**
     * 获取终端识别码存储组建对象。
     * @return DeviceIdentity的一个实例。
     * @see DeviceIdentity
     */
    final DeviceIdentity getDeviceIdentity() {
        if (deviceIdentity == null) {
            deviceIdentity = new DeviceIdentity(context);
        }

        return deviceIdentity;
    }
}
