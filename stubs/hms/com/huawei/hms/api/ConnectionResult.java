// Stand-in for Huawei HMS's ConnectionResult codes (com.huawei.hms:base).
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
