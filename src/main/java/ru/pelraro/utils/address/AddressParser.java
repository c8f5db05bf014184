package ru.pelraro.utils.address;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses address lists such as {@code "Name" <a@b.c>, d@e.f; Other <g@h.i>} into entries.
 * Commas and semicolons inside quotes or angle brackets do not split entries.
 */
public final class AddressParser {

    private AddressParser() {
    }

    public static AddressEntry[] parse(String text) {
        List<AddressEntry> entries = new ArrayList<>();
        if (text != null) {
            for (String token : split(text)) {
                AddressEntry entry = parseToken(token.trim());
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        return entries.toArray(new AddressEntry[entries.size()]);
    }

    private static List<String> split(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean bracketed = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && quoted && i + 1 < text.length()) {
                current.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '<') {
                bracketed = true;
            } else if (!quoted && c == '>') {
                bracketed = false;
            } else if (!quoted && !bracketed && (c == ',' || c == ';')) {
                tokens.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        tokens.add(current.toString());
        return tokens;
    }

    private static AddressEntry parseToken(String token) {
        if (token.isEmpty()) {
            return null;
        }
        String name;
        String email;
        int open = token.lastIndexOf('<');
        int close = token.lastIndexOf('>');
        if (open >= 0 && close > open) {
            email = token.substring(open + 1, close).trim();
            name = unquote(token.substring(0, open).trim());
        } else {
            int paren = token.indexOf('(');
            if (paren > 0 && token.endsWith(")")) {
                email = token.substring(0, paren).trim();
                name = token.substring(paren + 1, token.length() - 1).trim();
            } else {
                email = token;
                name = null;
            }
        }
        if (name != null && name.isEmpty()) {
            name = null;
        }
        return new AddressEntry(name, email, token);
    }

    private static String unquote(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return name;
    }
}
