package ixrevel.util.map;

import java.util.regex.Pattern;

/**
 * Helpers of the maps in this package.
 */
public final class Utilities
    {
    private Utilities()
        {
        }

    /**
     * Turns a key into a regular expression that matches the key's text literally.
     *
     * @param key The key, such as "Mül*er".
     * @param wildcards Whether '*' stands for any text and '+' for any text of at least one
     * character; otherwise they are matched literally too.
     *
     * @return The regular expression, such as "\QMül\E.*\Qer\E".
     */
    public static String regexFor(final String key, final boolean wildcards)
        {
        // Without wildcards the whole key is one quoted literal, so '*' and '+' match only
        // themselves.
        if (!wildcards) return Pattern.quote(key);

        final StringBuilder regex = new StringBuilder();
        final StringBuilder literal = new StringBuilder();

        for (final char c: key.toCharArray())
            {
            if (c == '*' || c == '+')
                {
                // Empty runs are skipped, so "**" or a leading wildcard adds no empty quoted part;
                // "*er" gives ".*\Qer\E".
                if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                regex.append(c == '*' ? ".*" : ".+");
                }
            else literal.append(c);
            }
        // Quotes the text after the last wildcard; with wildcards an empty key gives an empty
        // expression.
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));

        return regex.toString();
        }
    }
