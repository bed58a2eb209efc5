package son.music.Help;

import java.text.Normalizer;

public class VNCharacterUtils {
    /**
     * Turns Vietnamese letters with marks into plain Latin letters, upper and lower case:
     * "Đường Về Quê" gives "Duong Ve Que". The marks are split off the letters by NFD and
     * dropped; đ and Đ have no split form, so they are replaced by d and D.
     */
    public static String removeAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        temp = temp.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return temp.replace('đ', 'd').replace('Đ', 'D');
    }
}
