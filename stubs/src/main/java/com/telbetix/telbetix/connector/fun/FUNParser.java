// Stand-in for the maker's connector library (see README.md): reads the text of a FUN.
package com.telbetix.telbetix.connector.fun;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a FUN text, a sequence of NAME(value) parts whose values may hold further bracketed
 * parts.
 */
public class FUNParser {

    public FUN parse(String text) {
        Map<String, String> parts = parseParameters(text);
        if (!parts.containsKey("F")) {
            throw new IllegalArgumentException("Not a FUN: " + text);
        }
        return new FUN(text, parts);
    }

    /** The NAME(value) parts of a text, in order: "OG(CN) WHR(A = 'x')" gives OG=CN, WHR=A = 'x'. */
    public static Map<String, String> parseParameters(String text) {
        Map<String, String> parts = new LinkedHashMap<>();
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('(', i);
            if (open < 0) {
                if (!text.substring(i).trim().isEmpty()) {
                    throw new IllegalArgumentException("Text outside of a part: " + text.substring(i));
                }
                break;
            }
            int close = closingBracket(text, open);
            String name = text.substring(i, open).trim();
            if (name.isEmpty() || name.contains(" ")) {
                throw new IllegalArgumentException("Bad part name '" + name + "' in: " + text);
            }
            parts.put(name, text.substring(open + 1, close));
            i = close + 1;
        }
        return parts;
    }

    private static int closingBracket(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unbalanced brackets in: " + text);
    }
}
