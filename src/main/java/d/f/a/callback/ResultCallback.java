/*
 * Single-method callback that delivers an integer result code with a map of string key-value data.
 */
package d.f.a.callback;

import java.util.Map;

/**
 * Description : 结果回调
 */

public interface ResultCallback {
    void onResult(int code,Map<String,String> data);
}
