/*
 * Builds a URL-encoded form string, joining name=value pairs with & in the map's iteration order;
 * for example {"q": "a b"} gives "q=a+b".
 */
package com.daldato.library.dnet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RequestHelper {

    /**
     * A null encoding means ISO-8859-1; an unknown charset name is rethrown as
     * IllegalArgumentException.
     */
    private static String encode(String content, String encoding) {
        try {
            return URLEncoder.encode(content, encoding != null ? encoding : "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    public static String format(HashMap<String, String> parameters, String encoding) {
        StringBuilder result = new StringBuilder();
        for (String name : parameters.keySet()) {
            String encodedName = encode(name, encoding);
            String value = parameters.get(name);
            // A null value yields "name=" with nothing after the equals sign.
            String encodedValue = value == null ? "" : encode(value, encoding);
            if (result.length() > 0)
                result.append("&");
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }
}
