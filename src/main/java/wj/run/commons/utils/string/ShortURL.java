/*
 * Converts non-negative ints to and from a positional string whose digits are the characters of
 * ALPHABET, most significant character first.
 */
package wj.run.commons.utils.string;

/**
 * 获得短链接
 */
public class ShortURL {
    private static final String ALPHABET = "23456789bcdfghjkmnpqrstvwxyzBCDFGHJKLMNPQRSTVWXYZ-_";
    private static final int BASE = ALPHABET.length();


    /**
     * Example with BASE 50: the number 50 gives remainder 0, then remainder 1, producing "32".
     * Zero or a negative number yields an empty string.
     */
    public static String encode(int num) {
        StringBuilder str = new StringBuilder();
        while (num > 0) {
            str.insert(0, ALPHABET.charAt(num % BASE));
            num /= BASE;
        }
        return str.toString();
    }

    public static int decode(String str) {
        int num = 0;
        for (int i = 0; i < str.length(); i++) {
            num = num * BASE + ALPHABET.indexOf(str.charAt(i));
        }
        return num;
    }

    public static void main(String[] args) {
    }
}
