/*
 * Reads a whole byte stream as UTF-8 text into a String, 1024 chars at a time, and closes the
 * reader, and with it the stream, when done.
 */
package tallatro.coloring.codes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class InputStreamConverter {

    public static String slurp(InputStream is) {
        final char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        try {
            Reader in = new InputStreamReader(is, "UTF-8");
            try {
                int rsz;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((rsz = in.read(buffer, 0, buffer.length)) >= 0) {
                    out.append(buffer, 0, rsz);
                }
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (UnsupportedEncodingException ex) {
        } catch (IOException ex) {
            // return whatever was read before the error
        }
        // An empty stream, or one that fails on its first read, gives an empty string.
        return out.toString();
    }
}
