/*
 * Holds one event read from JSON: a type, a parent, a parent state and two string maps named
 * methods and fields. fromJSON builds it from an "event" object whose "methods" and "fields" are
 * arrays of objects, merging every name/value pair in each array into one map, and the getters and
 * setters then expose the parts.
 */
package org.galsario.talk.ws;

import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * jtapievent represents an event with its content.
 *
 */
class jtapievent {
    private String parent = "";
    /**
     * Until fromJSON or a setter replaces them, parentState starts as "0" and parent and type as
     * empty strings.
     */
    private String parentState = "0";
    private String type = "";
    private HashMap<String, String> methods = new HashMap<String, String>();
    private HashMap<String, String> fields = new HashMap<String, String>();

    public jtapievent() {
    }
    /**
     *
     * @param json ObjectNode
     * @return jtapievent or null
     */
    public static jtapievent fromJSON(ObjectNode json) {
        // Null comes back only when the top-level "event" key is absent, while the keys inside it
        // are read without checks.
        if (json.has("event")) {
            jtapievent ev = new jtapievent();
            ev.setType(json.get("event").get("type").getTextValue());
            ev.setParent(json.get("event").get("parent").getTextValue());
            ev.setParentState(json.get("event").get("parentState").
                    getTextValue());
            HashMap<String, String> methods = new HashMap<String, String>();
            Iterator<JsonNode> entryIterator = json.get("event").get("methods").
                    iterator();
            while (entryIterator.hasNext()) {
                JsonNode entry = entryIterator.next();
                Iterator<String> names = entry.getFieldNames();
                while (names.hasNext()) {
                    String name = names.next();
                    // Pairs from every array element go into one map, so a repeated name keeps the
                    // last value, e.g. [{"a":"1"},{"a":"2"}] gives a=2.
                    methods.put(name, entry.get(name).getTextValue());
                }
            }
            ev.setMethods(methods);
            HashMap<String, String> fields = new HashMap<String, String>();
            // Fields are merged the same way as methods, last duplicate winning.
            entryIterator = json.get("event").get("fields").iterator();
            while (entryIterator.hasNext()) {
                JsonNode entry = entryIterator.next();
                Iterator<String> names = entry.getFieldNames();
                while (names.hasNext()) {
                    String name = names.next();
                    fields.put(name, entry.get(name).getTextValue());
                }
            }
            ev.setFields(fields);
            return ev;
        } else {
            return null;
        }
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return this.parent;
    }

    public void setParentState(String parentState) {
        this.parentState = parentState;
    }

    public String getParentState() {
        return parentState;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The given map is stored as is, not copied, so later changes the caller makes to it show up
     * in this event.
     */
    public void setMethods(HashMap<String, String> methods) {
        this.methods = methods;
    }

    /**
     * The internal map itself is returned, so changes made through it alter the event.
     */
    public HashMap<String, String> getMethods() {
        return methods;
    }

    public void setFields(HashMap<String, String> fields) {
        this.fields = fields;
    }

    public HashMap<String, String> getFields() {
        return this.fields;
    }
}
