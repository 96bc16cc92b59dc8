/*
 * Holds one public string constant for other classes to share as a fixed name.
 */
package com.fenvatia.cc.idcard.bean;

public class APPConstants {
    /**识别完成广播*/
    public final static String RECOGNIZED_FINSH = "com.ym.recognized_finsh";

}
