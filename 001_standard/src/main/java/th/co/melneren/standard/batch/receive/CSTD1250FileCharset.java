package th.co.melneren.standard.batch.receive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Guesses the charset of an inbound file from its first bytes: a byte order mark gives UTF-8 or
 * UTF-16, bytes below 0x80 only give US-ASCII, valid UTF-8 sequences give UTF-8, and anything else
 * ISO-8859-1, which passes every byte through unchanged.
 */
public class CSTD1250FileCharset {

    public static Charset guessEncoding(File f, int bufferLength) throws IOException {
        byte[] buffer = new byte[Math.max(bufferLength, 0)];
        int length = 0;
        InputStream is = new FileInputStream(f);
        try {
            int read;
            while (length < buffer.length && (read = is.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        } finally {
            is.close();
        }
        if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
            return Charset.forName("UTF-8");
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
            return Charset.forName("UTF-16LE");
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
            return Charset.forName("UTF-16BE");
        }
        boolean ascii = true;
        int i = 0;
        while (i < length) {
            int b = buffer[i] & 0xFF;
            if (b < 0x80) {
                i++;
                continue;
            }
            ascii = false;
            int follow = (b >= 0xC2 && b <= 0xDF) ? 1 : (b >= 0xE0 && b <= 0xEF) ? 2 : (b >= 0xF0 && b <= 0xF4) ? 3 : -1;
            if (follow < 0) {
                return Charset.forName("ISO-8859-1");
            }
            for (int j = 1; j <= follow; j++) {
                // a sequence cut by the end of the sample still counts as UTF-8
                if (i + j < length && (buffer[i + j] & 0xC0) != 0x80) {
                    return Charset.forName("ISO-8859-1");
                }
            }
            i += follow + 1;
        }
        return Charset.forName(ascii ? "US-ASCII" : "UTF-8");
    }
}
