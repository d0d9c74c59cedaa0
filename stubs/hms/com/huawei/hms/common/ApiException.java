// Stand-in for Huawei HMS's ApiException (com.huawei.hms:base): the error an HMS call reports.
package com.huawei.hms.common;

public class ApiException extends Exception {

    /**
     * Built from a message here; HMS builds it from a Status carrying a status code.
     */
    public ApiException(String message) {
        super(message);
    }
}
