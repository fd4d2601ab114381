// Stand-in for the MPay SDK's reader of its application meta-data; the SDK names each entry by an
// index. Entry 20 is the XianLiao app id.
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
    public static final String XIANLIAO_APP_ID = "com.netease.mpay.xianliao.app_id";

    public static Object read(Context context, int index) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData == null) {
            return null;
        }
        switch (index) {
            case 20:
                return metaData.get(XIANLIAO_APP_ID);
            default:
                throw new IllegalArgumentException("meta-data " + index);
        }
    }
}
