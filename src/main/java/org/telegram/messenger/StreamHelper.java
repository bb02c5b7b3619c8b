/*
 * Reads a whole input stream as UTF-8 text and returns it as one string.
 */
package org.telegram.messenger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class StreamHelper {

    public static String toString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            //InputStreamReader要指定编码，否则跨平台时可能是乱码
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                String line;
                // readLine strips line terminators and none are added back, so the input "a\nb"
                // becomes "ab".
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (Exception e) {
            // A failure, including a null stream, is printed and the text read so far is returned,
            // so the result is never null.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
