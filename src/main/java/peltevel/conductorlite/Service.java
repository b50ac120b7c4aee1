/*
 * Makes one blocking SOAP 1.1 call to Constant.URL and returns the reply as text, so callers run
 * it off the main thread, as the Methods report helpers do.
 */
package peltevel.conductorlite;

import peltevel.conductorlite.Model.KSoapParameters;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Service {

    /**
     * Each parameter becomes a request property in list order, and the action is SOAP_ACTION
     * followed by the method name. Transport errors and SOAP faults, which ksoap2 raises as
     * IOException, return text starting with "ERROR", while runtime exceptions propagate.
     */
    public static String ServiceConnection(String METHOD_NAME, List<KSoapParameters> Parametreler) {
        // Each call keeps its own reply, so callers on other threads cannot overwrite it.
        String response;

        SoapObject request = new SoapObject(Constant.NAMESPACE, METHOD_NAME);

        for (int i = 0; i < Parametreler.size(); i++) {
            request.addProperty(Parametreler.get(i).getKey(), Parametreler.get(i).getValue());
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transportSE = new HttpTransportSE(Constant.URL, Constant.TimeOut);
        transportSE.debug = true;

        try {
            transportSE.call(Constant.SOAP_ACTION + METHOD_NAME, envelope);
            response = envelope.getResponse().toString();
        } catch (IOException e) {
            e.printStackTrace();
            response = "ERROR" + e.toString();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            response = "ERROR" + e.toString();
        }
        return response;
    }
}
