package th.co.melneren.standard.util;

import java.security.SecureRandom;

/**
 * Random strings, such as the name of an upload list file.
 */
public class CSTD0199RandomUtil {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String NUMBERS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns count random characters taken from the letters, the digits, or both.
     * With neither chosen, both are used.
     */
    public static String random(int count, boolean letters, boolean numbers) {
        String chars = (letters ? LETTERS : "") + (numbers ? NUMBERS : "");
        if (chars.length() == 0) {
            chars = LETTERS + NUMBERS;
        }
        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
