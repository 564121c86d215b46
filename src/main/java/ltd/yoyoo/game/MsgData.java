/*
 * Holds a status code, a text value and named extras that MsgHandler reads when it forwards
 * platform results to native code.
 */
package ltd.yoyoo.game;

import java.util.HashMap;
import java.util.Map;

public class MsgData {
    public int value;
    public String str;
    public Map<String, Object> dataMap = new HashMap<String, Object>();
    public MsgData(int value, String str) {
        this.value = value;
        this.str = str;
    }
}
