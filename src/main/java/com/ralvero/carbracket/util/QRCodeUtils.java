/*
 * Pulls a numeric id out of a scanned string of the form CODOON_CLUB_HOST + "/" + digits, and
 * returns -1 whenever the text does not match.
 */
package com.ralvero.carbracket.util;

public class QRCodeUtils {
    private static final String CODOON_CLUB_HOST = "http://codoonclub";

    /**
     * 解析QRCode
     * py: http://codoonclub/{clubID}
     *
     * @param str
     * @return 1. -1 无法解析 2. clubId
     */
    public static int onParseQRCode(String str) {
        int clubId = -1;
        // The str argument must be non-null. For the host followed by "/42", the last slash sits
        // just after the host, the prefix matches, and 42 is returned.
        int slashIdx = str.lastIndexOf("/");
        // A slash at index 0 or a trailing slash, such as the host followed by "/", leaves an
        // empty part, so the method returns -1.
        if (slashIdx > 0 && slashIdx < str.length() - 1) {
            String prefix = str.substring(0, slashIdx);
            String suffix = str.substring(slashIdx + 1);
            if (prefix.equals(CODOON_CLUB_HOST)) {
                try {
                    // A suffix that is not numeric, such as "abc", throws a NumberFormatException,
                    // which is swallowed, so clubId stays -1.
                    clubId = Integer.valueOf(suffix);
                } catch (Exception ignore) {
                }
            }
        }

        return clubId;
    }
}
