/*
 * Unlike a GraphQL server built to the specification, this checks the document against no schema,
 * so a selected field the object lacks projects to null instead of failing validation, and the
 * reply carries an "errors" entry only when no operation matches.
 */
package com.zennetra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the shop's GraphQL services ("graphql", "reviews/graphql"): a stand-in written
 * from the app's Apollo operations. It parses the operation document the app sends (fields,
 * aliases, arguments, variables, fragment spreads and inline fragments), asks the router for each
 * root field and projects the answer onto the selection sets, so the reply has the exact shape of
 * the query. A fragment applies when its type condition equals the object's "__typename".
 */
final class GraphQl {

    /** Resolves a root field, or a nested field that has arguments (parent is then non-null). */
    interface Resolver {
        JsonElement resolve(JsonObject parent, String field, Map<String, JsonElement> args);
    }

    static final class Selection {
        String alias, name, fragment, typeCondition;
        Map<String, Object> args = new LinkedHashMap<>();   // value: JsonElement or Var
        List<Selection> children;                            // null for leaves and spreads
    }

    static final class Var {
        final String name;
        Var(String name) { this.name = name; }
    }

    private final String src;
    private int pos;
    private final Map<String, Selection> fragments = new HashMap<>();

    private GraphQl(String src) {
        this.src = src;
    }

    /** Runs the document's operation (the named one, or the first) and answers {"data": ...}. */
    static JsonObject execute(String document, String operationName, JsonObject variables, Resolver resolver) {
        GraphQl parser = new GraphQl(document);
        Selection operation = parser.parseDocument(operationName);
        JsonObject reply = new JsonObject();
        if (operation == null) {
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("message", "No operation " + operationName);
            errors.add(error);
            reply.add("errors", errors);
            return reply;
        }
        JsonObject data = new JsonObject();
        for (Selection field : operation.children) {
            JsonElement value = resolver.resolve(null, field.name, parser.bind(field.args, variables));
            data.add(field.alias != null ? field.alias : field.name,
                    parser.project(value, field.children, variables, resolver));
        }
        reply.add("data", data);
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Projection

    private JsonElement project(JsonElement value, List<Selection> selections, JsonObject variables, Resolver resolver) {
        if (value == null || value.isJsonNull()) return JsonNull.INSTANCE;
        if (selections == null) return value;
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) out.add(project(item, selections, variables, resolver));
            return out;
        }
        if (!value.isJsonObject()) return value;
        JsonObject object = value.getAsJsonObject();
        JsonObject out = new JsonObject();
        collect(object, selections, out, variables, resolver);
        return out;
    }

    private void collect(JsonObject object, List<Selection> selections, JsonObject out, JsonObject variables, Resolver resolver) {
        String typename = object.has("__typename") ? object.get("__typename").getAsString() : "Object";
        for (Selection selection : selections) {
            if (selection.name == null) {
                Selection fragment = selection.fragment != null ? fragments.get(selection.fragment) : selection;
                if (fragment == null) continue;
                // When the object has no "__typename", a fragment applies whatever its type
                // condition says, and otherwise only on exact equality, whereas a GraphQL server
                // applies it when the object's type is that type or belongs to that interface or
                // union.
                if (fragment.typeCondition == null || !object.has("__typename") || fragment.typeCondition.equals(typename)) {
                    collect(object, fragment.children, out, variables, resolver);
                }
                continue;
            }
            String key = selection.alias != null ? selection.alias : selection.name;
            if (selection.name.equals("__typename")) {
                out.addProperty(key, typename);
                continue;
            }
            JsonElement child = selection.args.isEmpty() ? object.get(selection.name)
                    : resolver.resolve(object, selection.name, bind(selection.args, variables));
            out.add(key, project(child, selection.children, variables, resolver));
        }
    }

    private Map<String, JsonElement> bind(Map<String, Object> args, JsonObject variables) {
        Map<String, JsonElement> bound = new LinkedHashMap<>();
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            bound.put(arg.getKey(), bindValue(arg.getValue(), variables));
        }
        return bound;
    }

    private JsonElement bindValue(Object value, JsonObject variables) {
        if (value instanceof Var) {
            JsonElement bound = variables != null ? variables.get(((Var) value).name) : null;
            return bound != null ? bound : JsonNull.INSTANCE;
        }
        return (JsonElement) value;
    }

    // ---------------------------------------------------------------------------------------
    // Parsing

    private Selection parseDocument(String operationName) {
        Selection chosen = null;
        skip();
        while (pos < src.length()) {
            if (peek('{')) {
                Selection operation = new Selection();
                operation.children = parseSelectionSet();
                if (chosen == null) chosen = operation;
            } else {
                String keyword = name();
                if (keyword.equals("fragment")) {
                    Selection fragment = new Selection();
                    String fragmentName = name();
                    expectName("on");
                    fragment.typeCondition = name();
                    skipDirectives();
                    fragment.children = parseSelectionSet();
                    fragments.put(fragmentName, fragment);
                } else {
                    String name = peekName() ? name() : null;
                    // Variable definitions are skipped, so their default values are never used and
                    // a variable the request leaves out binds to null, while a GraphQL server
                    // falls back to the declared default.
                    if (peek('(')) skipBalanced('(', ')');
                    skipDirectives();
                    Selection operation = new Selection();
                    operation.children = parseSelectionSet();
                    if (chosen == null && (operationName == null || operationName.equals(name))) chosen = operation;
                }
            }
            skip();
        }
        return chosen;
    }

    private List<Selection> parseSelectionSet() {
        expect('{');
        List<Selection> selections = new ArrayList<>();
        while (!peek('}')) {
            Selection selection = new Selection();
            if (src.startsWith("...", pos)) {
                pos += 3;
                skip();
                if (peekName()) {
                    String word = name();
                    if (word.equals("on")) {
                        selection.typeCondition = name();
                        skipDirectives();
                        selection.children = parseSelectionSet();
                    } else {
                        selection.fragment = word;
                        skipDirectives();
                    }
                } else {
                    skipDirectives();
                    selection.children = parseSelectionSet();
                }
            } else {
                String first = name();
                if (peek(':')) {
                    pos++;
                    skip();
                    selection.alias = first;
                    selection.name = name();
                } else {
                    selection.name = first;
                }
                if (peek('(')) {
                    pos++;
                    skip();
                    while (!peek(')')) {
                        String argName = name();
                        expect(':');
                        selection.args.put(argName, value());
                    }
                    pos++;
                    skip();
                }
                skipDirectives();
                if (peek('{')) selection.children = parseSelectionSet();
            }
            selections.add(selection);
        }
        pos++;
        skip();
        return selections;
    }

    private Object value() {
        char c = src.charAt(pos);
        if (c == '$') {
            pos++;
            return new Var(name());
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (src.charAt(pos) != '"') {
                char ch = src.charAt(pos++);
                if (ch == '\\') {
                    char esc = src.charAt(pos++);
                    switch (esc) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'u': sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: sb.append(esc);
                    }
                } else {
                    sb.append(ch);
                }
            }
            pos++;
            skip();
            return new JsonPrimitive(sb.toString());
        }
        if (c == '[') {
            pos++;
            skip();
            List<Object> items = new ArrayList<>();
            while (!peek(']')) items.add(value());
            pos++;
            skip();
            JsonArray array = new JsonArray();
            // A variable inside a list literal, and likewise inside an input-object literal below,
            // becomes null here, whereas a GraphQL server substitutes the variable's value.
            for (Object item : items) array.add(item instanceof Var ? JsonNull.INSTANCE : (JsonElement) item);
            return array;
        }
        if (c == '{') {
            pos++;
            skip();
            JsonObject object = new JsonObject();
            while (!peek('}')) {
                String key = name();
                expect(':');
                Object item = value();
                object.add(key, item instanceof Var ? JsonNull.INSTANCE : (JsonElement) item);
            }
            pos++;
            skip();
            return object;
        }
        if (c == '-' || Character.isDigit(c)) {
            int start = pos;
            pos++;
            while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || ".eE+-".indexOf(src.charAt(pos)) >= 0)) pos++;
            String number = src.substring(start, pos);
            skip();
            return number.contains(".") || number.contains("e") || number.contains("E")
                    ? new JsonPrimitive(Double.parseDouble(number)) : new JsonPrimitive(Long.parseLong(number));
        }
        String word = name();
        if (word.equals("true") || word.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(word));
        if (word.equals("null")) return JsonNull.INSTANCE;
        return new JsonPrimitive(word);   // enum value
    }

    private void skipDirectives() {
        while (peek('@')) {
            pos++;
            name();
            if (peek('(')) skipBalanced('(', ')');
        }
    }

    private void skipBalanced(char open, char close) {
        int depth = 0;
        do {
            char c = src.charAt(pos++);
            if (c == open) depth++;
            else if (c == close) depth--;
        } while (depth > 0);
        skip();
    }

    private boolean peekName() {
        return pos < src.length() && (Character.isLetter(src.charAt(pos)) || src.charAt(pos) == '_');
    }

    private String name() {
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
        if (start == pos) throw new IllegalArgumentException("GraphQL: name expected at " + pos);
        String name = src.substring(start, pos);
        skip();
        return name;
    }

    private void expectName(String expected) {
        String got = name();
        if (!got.equals(expected)) throw new IllegalArgumentException("GraphQL: '" + expected + "' expected at " + pos);
    }

    private boolean peek(char c) {
        return pos < src.length() && src.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) throw new IllegalArgumentException("GraphQL: '" + c + "' expected at " + pos);
        pos++;
        skip();
    }

    /** Skips white space, commas and comments. */
    private void skip() {
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (Character.isWhitespace(c) || c == ',') {
                pos++;
            } else if (c == '#') {
                while (pos < src.length() && src.charAt(pos) != '\n') pos++;
            } else {
                break;
            }
        }
    }
}
