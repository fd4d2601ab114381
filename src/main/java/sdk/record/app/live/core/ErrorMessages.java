/*
 * Fills, once when the class is first loaded, a map from server result codes written as strings to
 * messages read from string resources. Keys 5000 and 5030 are general codes, and each other key
 * carries text for one specific code. Lookups must use the string form, for example "408", not the
 * int 408.
 */
package sdk.record.app.live.core;

import app.sdk.resource.AppResHelper;

import com.netease.ccrecordlivesdk.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    /**
     * Public and mutable, filled only by the static block. A code with no entry gets null from
     * get.
     */
    public static Map<String, String> errorMessages = new HashMap<>();
    static {
        //---------------以下为通用code---------------//

        errorMessages.put("5000", AppResHelper.getString(R.string.ccrlsdk_server_code_result_error, new Object[0]));
        // Like every entry, this string is read with an empty argument array, so no placeholders
        // are filled.
        errorMessages.put("5030", AppResHelper.getString(R.string.ccrlsdk_server_code_result_maintain, new Object[0]));

        //---------------以上为通用code---------------//

        //以下并不是通用code，是特定code的特定文案
        errorMessages.put("408", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_408, new Object[0]));
        errorMessages.put("412", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_412, new Object[0]));
        errorMessages.put("416", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_416, new Object[0]));
        errorMessages.put("420", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_420, new Object[0]));
        errorMessages.put("422", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_422, new Object[0]));
        errorMessages.put("423", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_423, new Object[0]));
        errorMessages.put("460", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_460, new Object[0]));
        errorMessages.put("1537", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_1537, new Object[0]));
        errorMessages.put("1554", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_1554, new Object[0]));
        // 返回值未被使用
        Arrays.asList(new String[]{"408", "412", "416"});
    }
}
