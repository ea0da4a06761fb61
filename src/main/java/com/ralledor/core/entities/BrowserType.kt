package com.ralledor.core.entities

enum class BrowserType(type: Int) {
    /**
     * 默认的系统浏览器
     */
    Browser(2),

    /**
     * 自定义的界面浏览器
     */
    Customer(1);

    companion object {
        /**
         * 根据类型的值返回类型的枚举实例。
         *
         * @param type 类型值。
         * @return 该类型值对应的枚举实例。
         */
        fun getEnumByValue(type: Int): BrowserType {
            // Only 1 maps to Customer; any other value, including 2 or unknown, gives Browser.
            return if (type == 1) {
                Customer
            } else Browser
            //int 类型时，不要遗漏 default 情况
        }
    }
}
