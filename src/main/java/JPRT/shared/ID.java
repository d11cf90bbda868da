package JPRT.shared;

import java.util.Arrays;
import java.util.Objects;

/**
 * Base of the identifier and status types. An ID is known by its unique string: it prints as
 * that string, and equality, hash and natural order all follow it.
 */
public abstract class ID implements Comparable<ID> {

    /**
     * Return a string unique to this object.
     */
    public abstract String toUniqueString();

    @Override
    public String toString() {
        return toUniqueString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.equals(toUniqueString(), ((ID) o).toUniqueString());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(toUniqueString());
    }

    public int compareTo(ID o) {
        String a = toUniqueString();
        String b = o.toUniqueString();
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /**
     * Split s at the regular expression sep into exactly count words: the last word keeps any
     * further separators, and missing words are empty strings.
     */
    protected static String[] splitID(String s, String sep, int count) {
        String[] words = new String[count];
        Arrays.fill(words, "");
        if (s != null) {
            String[] split = s.split(sep, count);
            System.arraycopy(split, 0, words, 0, Math.min(split.length, count));
        }
        return words;
    }
}
