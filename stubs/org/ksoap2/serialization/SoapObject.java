// Stand-in for the ksoap2 library (not the real library): a named element with ordered, named
// properties. Values are String (leaf text), SoapObject (nested, or an empty element), Integer,
// Boolean or null.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() { return values.size(); }

    public Object getProperty(int index) {
        if (index < 0 || index >= values.size()) {
            throw new RuntimeException("illegal property: " + index);
        }
        return values.get(index);
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    /** Property name at index (used by the envelope writer). */
    public String getPropertyName(int index) { return names.get(index); }

    /** name{prop=value; ...}; an empty parsed element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
