/*
 * Starts a new StringBuilder that holds the given text.
 */
package app.strings;

public final class StringBuilders {

    public static StringBuilder startingWith(String text) {
        return new StringBuilder().append(text);
    }
}
