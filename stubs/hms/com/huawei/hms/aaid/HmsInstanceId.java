// Stand-in for Huawei HMS's HmsInstanceId (com.huawei.hms:opendevice): there is no HMS here, so no token is issued.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("Huawei Mobile Services are not available");
    }
}
