/*
 * Stand-in for an IBM i host (not project code): the CL command parser of the test host
 * in stubs/ibmi-host. It reads "[LIB/]NAME" followed by positional values and KEYWORD(value)
 * pairs; values may be quoted ('' stands for one quote) or parenthesised lists.
 */
package ibmi.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One parsed CL command. */
final class ClCommand {

    /** A value: an atom (quoted or not) or a parenthesised list of values. */
    static final class Val {
        final String text;
        final boolean quoted;
        final List<Val> list;

        Val(String text, boolean quoted) {
            this.text = text;
            this.quoted = quoted;
            this.list = null;
        }

        Val(List<Val> list) {
            this.text = null;
            this.quoted = false;
            this.list = list;
        }

        boolean isList() {
            return list != null;
        }

        /** The atom's text, or the first atom of a list. */
        String first() {
            if (!isList()) {
                return text;
            }
            return list.isEmpty() ? null : list.get(0).first();
        }

        /** The elements: a list's members, or the atom itself. */
        List<Val> items() {
            return isList() ? list : List.of(this);
        }
    }

    final String name;
    final List<Val> positional = new ArrayList<>();
    final Map<String, Val> keywords = new LinkedHashMap<>();

    /** The command text as given. */
    final String src;
    private int pos;

    private ClCommand(String src) throws Job.Failure {
        this.src = src;
        skipBlanks();
        int start = pos;
        while (pos < src.length() && src.charAt(pos) != ' ' && src.charAt(pos) != '(') {
            pos++;
        }
        String n = src.substring(start, pos).toUpperCase();
        if (n.contains("/")) {
            n = n.substring(n.lastIndexOf('/') + 1);
        }
        name = n;
        if (name.isEmpty()) {
            throw syntax();
        }
        while (true) {
            skipBlanks();
            if (pos >= src.length()) {
                break;
            }
            char c = src.charAt(pos);
            if (c == ')') {
                throw syntax();
            } else if (c == '(' || c == '\'') {
                positional.add(parseValue());
            } else {
                String word = parseWord();
                if (pos < src.length() && src.charAt(pos) == '(') {
                    keywords.put(word, parseValue());
                } else {
                    positional.add(new Val(word, false));
                }
            }
        }
    }

    static ClCommand parse(String command) throws Job.Failure {
        return new ClCommand(command == null ? "" : command.trim());
    }

    /** The value of a keyword, or else the positional value at index pos; null if neither. */
    Val value(String keyword, int position) {
        Val v = keywords.get(keyword);
        if (v != null) {
            return v;
        }
        return position >= 0 && position < positional.size() ? positional.get(position) : null;
    }

    /** The first atom of a keyword or positional value, or null. */
    String arg(String keyword, int position) {
        Val v = value(keyword, position);
        return v == null ? null : v.first();
    }

    /** The first value given, positional or keyword (for commands with one main parameter). */
    String firstArg() {
        if (!positional.isEmpty()) {
            return positional.get(0).first();
        }
        return keywords.isEmpty() ? null : keywords.values().iterator().next().first();
    }

    private Job.Failure syntax() {
        return new Job.Failure(new Job.Msg("CPD0013", "Command " + (name == null ? "" : name) + " is not written correctly: '" + src + "'."),
                new Job.Msg("CPF0006", "Errors occurred in command."));
    }

    private void skipBlanks() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
    }

    private String parseWord() {
        int start = pos;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (Character.isWhitespace(c) || c == '(' || c == ')' || c == '\'') {
                break;
            }
            pos++;
        }
        return src.substring(start, pos).toUpperCase();
    }

    private Val parseQuoted() throws Job.Failure {
        StringBuilder sb = new StringBuilder();
        pos++; // opening quote
        while (true) {
            if (pos >= src.length()) {
                throw syntax();
            }
            char c = src.charAt(pos++);
            if (c == '\'') {
                if (pos < src.length() && src.charAt(pos) == '\'') {
                    sb.append('\'');
                    pos++;
                } else {
                    return new Val(sb.toString(), true);
                }
            } else {
                sb.append(c);
            }
        }
    }

    private List<Val> parseList() throws Job.Failure {
        List<Val> items = new ArrayList<>();
        pos++; // opening parenthesis
        while (true) {
            skipBlanks();
            if (pos >= src.length()) {
                throw syntax();
            }
            char c = src.charAt(pos);
            if (c == ')') {
                pos++;
                return items;
            } else if (c == '(' || c == '\'') {
                items.add(parseValue());
            } else {
                items.add(new Val(parseWord(), false));
            }
        }
    }

    /** A quoted string or a parenthesised list. */
    private Val parseValue() throws Job.Failure {
        return src.charAt(pos) == '(' ? new Val(parseList()) : parseQuoted();
    }
}
