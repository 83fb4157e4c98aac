// Stand-in written for this project for SwiftPass pay's MainApplication: the trade type names.
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wap";
}
