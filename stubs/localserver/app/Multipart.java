/*
 * Part of the stand-in for the app's server: reads one part of a multipart/form-data body.
 */
package localserver.app;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {

    private Multipart() {
    }

    /** The bytes of the part with the given name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, mark, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
