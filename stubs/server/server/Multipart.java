// Stand-in server (see StandInServer): reads a multipart/form-data body (the app's picture uploads).
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {

    static void parse(StandInServer.Req req, byte[] body, String contentType) {
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            if (name != null) {
                if (attribute(head, "filename") != null) {
                    req.files.put(name, content);
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        // Only quoted name and filename values are read here; a part whose name is an unquoted
        // token, which form-data allows, is dropped.
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
