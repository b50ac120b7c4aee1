/*
 * Stand-in for the SOAP service (a server that can't be had here): a small HTTP server on
 * 127.0.0.1. It reads the method and its parameters from each SOAP 1.1 envelope, keeps every call
 * so that a run or a test can read it back, and answers the result element's text as JSON:
 * {"ErrorCode":0} when every parameter that the method takes is present and non-empty, otherwise
 * {"ErrorCode":1,"Eksik":"<the missing parameters>"}. An unknown method or a broken envelope
 * gets a SOAP fault (HTTP 500).
 */
package peltevel.conductorlite.Stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Entities;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServisi {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final List<String> CIHAZ = Arrays.asList("TimeZone", "IsletimSistemi", "VersionCode", "Language",
            "Surumu", "DeviceName", "DeviceModel", "DeviceIMEI", "Country");
    /** The parameters that each method takes. */
    private static final Map<String, List<String>> METOTLAR = new HashMap<>();

    static {
        List<String> cihazKaydi = new ArrayList<>(Arrays.asList("mToken", "FirebaseToken"));
        cihazKaydi.addAll(CIHAZ);
        METOTLAR.put("LiteDeviceRecord", cihazKaydi);
        List<String> indirmeKaydi = new ArrayList<>(Arrays.asList("mToken", "Tur", "Name", "UploaderName", "URL",
                "IzlenmeSayisi", "BegeniSayisi", "Duration", "ImageURL"));
        indirmeKaydi.addAll(CIHAZ);
        METOTLAR.put("DownloadRecord", indirmeKaydi);
    }

    /** One call as it came: its SOAPAction, its method and its parameters (null for i:nil). */
    public static class Cagri {
        public final String soapAction;
        public final String metot;
        public final Map<String, String> parametreler;

        Cagri(String soapAction, String metot, Map<String, String> parametreler) {
            this.soapAction = soapAction;
            this.metot = metot;
            this.parametreler = parametreler;
        }

        @Override
        public String toString() {
            return metot + " " + parametreler;
        }
    }

    private final HttpServer server;
    private final List<Cagri> cagrilar = new CopyOnWriteArrayList<>();

    private SoapServisi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::cevapla);
        server.start();
    }

    public static SoapServisi baslat() throws IOException {
        return new SoapServisi();
    }

    /** The address that Constant.URL takes. */
    public String adres() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service1.asmx";
    }

    public void durdur() {
        server.stop(0);
    }

    public List<Cagri> cagrilar() {
        return cagrilar;
    }

    private void cevapla(HttpExchange istek) throws IOException {
        String metot;
        String namespace;
        Map<String, String> parametreler = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory fabrika = DocumentBuilderFactory.newInstance();
            fabrika.setNamespaceAware(true);
            Element govde = (Element) fabrika.newDocumentBuilder().parse(istek.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
            Element cagri = ilkEleman(govde.getFirstChild());
            metot = cagri.getLocalName();
            namespace = cagri.getNamespaceURI();
            for (Element p = ilkEleman(cagri.getFirstChild()); p != null; p = ilkEleman(p.getNextSibling())) {
                parametreler.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
            }
        } catch (Exception e) {
            hata(istek, "Bozuk istek: " + e);
            return;
        }
        cagrilar.add(new Cagri(istek.getRequestHeaders().getFirst("SOAPAction"), metot, parametreler));
        if (!METOTLAR.containsKey(metot)) {
            hata(istek, "Bilinmeyen metot: " + metot);
            return;
        }
        List<String> eksik = new ArrayList<>();
        for (String ad : METOTLAR.get(metot)) {
            String deger = parametreler.get(ad);
            if (deger == null || deger.isEmpty()) eksik.add(ad);
        }
        String json = eksik.isEmpty() ? "{\"ErrorCode\":0}" : "{\"ErrorCode\":1,\"Eksik\":\"" + String.join(",", eksik) + "\"}";
        gonder(istek, 200, "<" + metot + "Response xmlns=\"" + Entities.escape(namespace) + "\"><" + metot + "Result>"
                + Entities.escape(json) + "</" + metot + "Result></" + metot + "Response>");
    }

    private static Element ilkEleman(Node node) {
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static void hata(HttpExchange istek, String mesaj) throws IOException {
        gonder(istek, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Entities.escape(mesaj)
                + "</faultstring></soap:Fault>");
    }

    private static void gonder(HttpExchange istek, int kod, String govde) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + govde + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        istek.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        istek.sendResponseHeaders(kod, xml.length);
        try (OutputStream out = istek.getResponseBody()) {
            out.write(xml);
        }
    }
}
