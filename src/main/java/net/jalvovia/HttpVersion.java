/*
 * Holds an HTTP version as two integers and prints it as "HTTP/major.minor".
 */
package net.jalvovia;

/**
 *
 * Represents HTTP protocol version like 1.0
 */
public class HttpVersion {

    public int major;
    public int minor;

    public HttpVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public HttpVersion(String versionTxt) {

        // Reads the single digit right after the slash and the one two places after it, so
        // "HTTP/1.1" gives 1 and 1; strings of 7 characters or fewer leave both at 0.
        if (versionTxt.startsWith("HTTP/") && versionTxt.length() > 7) {

            int major = Integer.parseInt(versionTxt.substring(versionTxt.indexOf('/') + 1, versionTxt.indexOf('/') + 2));
            int minor = Integer.parseInt(versionTxt.substring(versionTxt.indexOf('/') + 3, versionTxt.indexOf('/') + 4));
            this.major = major;
            this.minor = minor;
        }
    }

    @Override
    public String toString() {

        String out = "HTTP/";

        out += major + "." + minor;
        return out;
    }
}
