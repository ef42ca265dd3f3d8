// Stand-in for the maker's connector library (see README.md): a FUN as FUNParser reads it.
package com.telbetix.telbetix.connector.fun;

import java.util.Map;

/**
 * A FUN: its text and its top-level parts, F(component;service;method) 1(type;param;code)
 * 2(...) INPUT(...) P(...), each kept as the text between its brackets.
 */
public class FUN {

    private final String text;
    private final Map<String, String> parts;

    FUN(String text, Map<String, String> parts) {
        this.text = text;
        this.parts = parts;
    }

    /** The text inside the brackets of a top-level part such as "INPUT", or "" when absent. */
    public String getPart(String name) {
        return parts.getOrDefault(name, "");
    }

    public String getComponent() {
        return element("F", 0);
    }

    public String getService() {
        return element("F", 1);
    }

    public String getMethod() {
        return element("F", 2);
    }

    /** Element i (type, parameter, code) of object part 1 or 2. */
    public String getObject(int object, int i) {
        return element(String.valueOf(object), i);
    }

    private String element(String part, int i) {
        String[] elements = getPart(part).split(";", -1);
        return i < elements.length ? elements[i].trim() : "";
    }

    @Override
    public String toString() {
        return text;
    }
}
