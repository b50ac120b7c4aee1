/* Stand-in for ksoap2 (not served by any registry): a working SOAP 1.1 client, only what the app calls. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A method call: its namespace, its name and its named parameters in order. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** A null value is written as i:nil. */
    public void write(XmlSerializer writer, boolean qualifiedParameters) throws IOException {
        String parameterNamespace = qualifiedParameters ? namespace : "";
        if (qualifiedParameters) writer.setPrefix("", namespace);
        writer.startTag(namespace, name);
        for (int i = 0; i < names.size(); i++) {
            writer.startTag(parameterNamespace, names.get(i));
            if (values.get(i) == null) writer.attribute(SoapEnvelope.XSI, "nil", "true");
            else writer.text(values.get(i).toString());
            writer.endTag(parameterNamespace, names.get(i));
        }
        writer.endTag(namespace, name);
    }
}
