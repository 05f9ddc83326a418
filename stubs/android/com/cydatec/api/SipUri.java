// Stand-in for the SIP library's SIP URI helper.
package com.cydatec.api;

import java.nio.charset.Charset;

public final class SipUri {

    // Characters a SIP URI user part may hold unescaped (RFC 3261: unreserved and user-unreserved).
    private static final String USER_CHARS = "-_.!~*'()&=+$,;?/";

    private SipUri() {
    }

    public static String encodeUser(String user) {
        if (user == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : user.getBytes(Charset.forName("UTF-8"))) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || USER_CHARS.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
