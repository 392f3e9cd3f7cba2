/*
 * Holds a base URL prefix, two path fragments and a user-agent string as public, non-final char
 * arrays. Each instance builds its own arrays, so changing one instance's arrays leaves other
 * instances unchanged.
 */
package app.tasks;

public final class BrowserConstants {
    public char[] baseUrlPrefix = {'h', 't', 't', 'p', 's', ':', '/', '/', 'w', 'w', 'w', '.', 'f', 'i', 'l', 't', 'e', 'r', 'h', 'o', 's', 't'};
    public char[] adblockerPath = {'.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'a', 'd', 'b', 'l', 'o', 'c', 'k', 'e', 'r', '_', 'v'};
    public char[] revPath = {'r', 'e', 'v', '/'};
    public char[] userAgent = {'A', 'd', 'a', 'p', 't', 'X', 'H', 't', 't', 'p', ' ', 'M', 'o', 'n', 'u', 'm', 'e', 'n', 't', 'B', 'r', 'o', 'w', 's', 'e', 'r', '/', '2', '.', '1', '.', '0', ' ', '(', 'L', 'i', 'n', 'u', 'x', ';', ' ', 'U', ';', ' ', 'A', 'n', 'd', 'r', 'o', 'i', 'd', ';', ' ', 'U', 'W', 'P', ')'};
}
