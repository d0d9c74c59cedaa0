/*
 * Checks whether printer margins leave no printable area, comparing opposite-margin sums against
 * the engine size for the given rotation.
 */
package com.melbebex.www.jcprintersdk.util;

public class CommonDraw {
    /**
     * 判断边距设置是否异常
     */
    public static boolean marginError(int currentPrinterRotate, int currentPrinterLeft, int currentPrinterTop, int currentPrinterRight, int currentPrinterBottom
            , int tmpEnineHeight, int tmpEnineWidth) {
        // Any negative margin is an error whatever the rotation.
        if (currentPrinterLeft < 0 || currentPrinterTop < 0 || currentPrinterRight < 0 || currentPrinterBottom < 0) {
            return true;
        }
        if (currentPrinterRotate == 90 || currentPrinterRotate == 270) {
            // 旋转后宽高互换
            if (currentPrinterLeft + currentPrinterRight >= tmpEnineHeight || currentPrinterTop + currentPrinterBottom >= tmpEnineWidth) {
                return true;
            }
        } else if (currentPrinterRotate == 0 || currentPrinterRotate == 180) {
            if (currentPrinterLeft + currentPrinterRight >= tmpEnineWidth || currentPrinterTop + currentPrinterBottom >= tmpEnineHeight) {
                return true;
            }
        }
        // Other rotation values skip both sum checks.
        return false;
    }
}
