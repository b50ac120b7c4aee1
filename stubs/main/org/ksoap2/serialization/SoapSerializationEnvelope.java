/* Stand-in for ksoap2 (not served by any registry): a working SOAP 1.1 client, only what the app calls. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the parameters in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected boolean qualifiedParameters() {
        return dotNet;
    }

    /** The text of the reply's result element. */
    public Object getResponse() {
        // A String here, while ksoap2 gives a SoapPrimitive or SoapObject.
        return bodyIn;
    }
}
