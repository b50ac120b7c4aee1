/* Stand-in for ksoap2 (not served by any registry): a working SOAP 1.1 client, only what the app calls. */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/** Writes the request into a SOAP 1.1 envelope and reads the result element's text from the reply. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Whether the parameters are written in the method's namespace, as .NET services read them. */
    protected boolean qualifiedParameters() {
        return false;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.startDocument("UTF-8", null);
        writer.setPrefix("i", XSI);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        ((SoapObject) bodyOut).write(writer, qualifiedParameters());
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /** A fault in the reply is an IOException carrying its faultstring. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !(ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())))
            skip(parser);
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            String faultString = "";
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultstring".equals(parser.getName())) faultString = parser.nextText();
                else skip(parser);
            }
            // A plain IOException here, while ksoap2 gives a SoapFault.
            throw new IOException("SOAP fault: " + faultString);
        }
        // Only the first child element's text is read, so a result with nested elements fails
        // here, while ksoap2 builds an object from it.
        bodyIn = parser.nextTag() == XmlPullParser.START_TAG ? parser.nextText() : "";
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}
