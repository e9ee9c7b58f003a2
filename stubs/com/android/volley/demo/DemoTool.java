// Stand-in for the obfuscated string helper, which is not served: the hidden strings stay
// hidden, so the codes are returned as they are, comma-joined. Nothing is decoded.
package com.android.volley.demo;

public class DemoTool {

    public static String socialEIrelia(int[] codes) {
        StringBuilder sb = new StringBuilder();
        if (codes == null) {
            return "";
        }
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(codes[i]);
        }
        return sb.toString();
    }
}
