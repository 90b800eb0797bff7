// Stand-in for the company's delivery back-end (not the real server): serves the app's 18 SOAP
// operations over the JDK's HTTP server, on the data file stubs/standin/backend/reparto.json,
// and keeps the changes the calls make (payments, incidences, removals, moves, lines,
// containers, client data, route end) while it runs. A fresh start reloads the file.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorReparto {
    public static final String RUTA = "/wsa/wsa1";
    public static final String DATOS = "stubs/standin/backend/reparto.json";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    // Row fields of each reply table; a field the data leaves out gets the default of its type
    // letter (tmpi/tmpd "0", tmpl "false", tmpc/tmpf empty).
    static final String[] REGIS = ("tmpcTip tmpiEje tmpcSer tmpiCen tmpiTer tmpdNum tmpcNum tmpiVto tmpiDev tmplDOS "
            + "tmpcCli tmpiDin tmpcNoF tmpcNoC tmpcRPNum tmpfRPVto tmpdImp tmpdUIC tmpcDENSig tmpcDENDom tmpcDENNum "
            + "tmpcDENCod tmpcDENPob tmpcDENPed tmpcDENPro tmpcDENPai tmpiAge tmpdCob tmpdEfe tmpdPag tmpdTar tmpdMov "
            + "tmpdTal tmpdTra tmpdPic tmpdOtr tmplRPd tmplAlb tmplEntregado tmplCobradoEfe tmplCobradoPag "
            + "tmplCobradoTar tmpiPos tmpiRut tmpiOrd tmpcDIFSig tmpcDIFDom tmpcDIFNum tmpcDIFCod tmpcDIFPob "
            + "tmpcDIFPed tmpcDIFPro tmplVisitado tmpcTelf1 tmpcTelf2 tmpcTelfE1 tmpcTelfE2 tmpcContacto tmpcMail "
            + "tmpcDiasC tmpcDiasR tmpcManIN tmpcManFI tmpcTarIN tmpcTarFI tmpcForPago tmpiLins tmpcFecDoc "
            + "tmplQuitado tmplBorrado tmplBloqueado tmpcObservacion1 tmpcObservacion2 tmpcObservacion3 tmplCobAlb").split(" ");
    static final String[] GASTOS = "tmpcHora tmpiIncCod tmpcIncNom tmpcIncSigno tmpdCobrado tmpdCobEfec".split(" ");
    static final String[] INCI = "tmpiCod tmpcTex tmpcTip tmpcSig tmpcAut".split(" ");
    static final String[] LINVTA = ("tmpiLin tmpiSul tmpiPrs tmpiUni tmpiProm tmpiOfeTip tmpiPrETip tmpiCoeTip tmpdLog "
            + "tmpdCan tmpdPre tmpdDto tmpdMulT tmpdUCom tmpdULog tmpdULoB tmpdCAlB tmpdUALm tmpdPrEExterna tmpdPrEVal "
            + "tmplTrz tmplReserva tmpcArt tmpcDes tmpcDes1 tmpcTip tmpcRecu tmpcTipDto tmpcClaveLP tmpcOfeCla "
            + "tmpcPrECla tmpcClasesArt tmpcClaveAP tmpcPrERefeEsta tmpcProvision tmpcDepoExc").split(" ");
    static final String[] LINENV = ("tmpcAlb tmplEEn tmpiAlm tmpcArt tmpiPrs tmpcEnv tmpiTiV tmplDto tmplDep tmpdEnt "
            + "tmpcEnt tmpdRec tmpdDep tmpdVen tmpdPre tmpdFia tmplImpo tmpdImpo tmpdTarD tmpdTarV tmplRet").split(" ");
    static final String[] CAMIONES = "tmpcCam tmpcRep tmpiCam tmpiRep".split(" ");
    static final String[] ARTS = "tmpcArt tmpiPrs tmpcDes tmpiSit tmplDep tmpdImpVta tmpdImpFia".split(" ");
    static final String[] DESCARGA = ("tmpcArt tmpiPrs tmpcDes tmpcTip tmplGUn tmplEnv tmpcNR tmpdINICsM tmpdINICan "
            + "tmpiINIUni tmpdFINCsM tmpdFINCan tmpiFINUni tmpdCsM tmpdCan tmpiUni tmpiRecuUni tmpdRecuCan").split(" ");
    // Amount fields of a payment request and the document fields they add to.
    static final String[][] COBROS = {{"pdCobrado", "tmpdCob"}, {"pdCobEfe", "tmpdEfe"}, {"pdCobTar", "tmpdTar"},
            {"pdCobMov", "tmpdMov"}, {"pdCobTal", "tmpdTal"}, {"pdCobPag", "tmpdPag"}, {"pdCobTra", "tmpdTra"},
            {"pdCobPic", "tmpdPic"}, {"pdCobOtr", "tmpdOtr"}};

    private final HttpServer server;
    private final JsonObject datos;
    private final String fecha = LocalDate.now().toString();

    private ServidorReparto(int puerto, String ruta) throws IOException {
        datos = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("reparto.datos", DATOS))),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext(ruta, ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            int code = 200;
            String resp;
            try {
                resp = atender(in);
            } catch (Exception e) {
                code = 500;
                resp = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                        + esc(e.getMessage() == null ? e.toString() : e.getMessage()) + "</faultstring></SOAP-ENV:Fault>";
            }
            byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                    + "\"><SOAP-ENV:Body>" + resp + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:puerto (0 = a free port) at ruta, with the data file freshly loaded. */
    public static ServidorReparto iniciar(int puerto, String ruta) throws IOException {
        return new ServidorReparto(puerto, ruta);
    }

    public static ServidorReparto iniciar(int puerto) throws IOException {
        return iniciar(puerto, RUTA);
    }

    public int getPuerto() {
        return server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    /** Arguments: [port (default 8080)] [path (default /wsa/wsa1)]. */
    public static void main(String[] args) throws IOException {
        ServidorReparto s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : RUTA);
        System.out.println("Back-end stand-in on http://127.0.0.1:" + s.getPuerto() + (args.length > 1 ? args[1] : RUTA));
    }

    // ---------------------------------------------------------------- request and reply

    /** A failure the operation reports as a SOAP Fault. */
    static class Fallo extends RuntimeException {
        Fallo(String m) { super(m); }
    }

    private String atender(byte[] in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(in))
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element op = hijos(body).get(0);
        Map<String, Object> p = new LinkedHashMap<>();
        for (Element e : hijos(op)) {
            List<Element> filas = hijos(e);
            if (filas.isEmpty()) {
                p.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                        ? null : e.getTextContent());
            } else {
                List<Map<String, String>> t = new ArrayList<>();
                for (Element fe : filas) {
                    Map<String, String> fila = new LinkedHashMap<>();
                    for (Element c : hijos(fe)) fila.put(c.getLocalName(), c.getTextContent());
                    t.add(fila);
                }
                p.put(e.getLocalName(), t);
            }
        }
        String nombre = op.getLocalName();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", "");
        synchronized (this) {
            if (p.containsKey("piEmp") && (i(p, "piEmp") != datos.get("empresa").getAsInt()
                    || i(p, "piDel") != datos.get("delegacion").getAsInt())) {
                throw new Fallo("Empresa/delegacion no existe");
            }
            operacion(nombre, p, r);
        }
        StringBuilder sb = new StringBuilder("<ns:").append(nombre).append("Response xmlns:ns=\"")
                .append(esc(op.getNamespaceURI())).append("\">");
        for (Map.Entry<String, Object> e : r.entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            if (e.getValue() instanceof Tabla) {
                Tabla t = (Tabla) e.getValue();
                for (JsonObject fila : t.filas) {
                    sb.append('<').append(e.getKey()).append("Row>");
                    for (String c : t.campos) sb.append('<').append(c).append('>').append(esc(valor(fila, c))).append("</").append(c).append('>');
                    sb.append("</").append(e.getKey()).append("Row>");
                }
            } else {
                sb.append(esc(String.valueOf(e.getValue())));
            }
            sb.append("</").append(e.getKey()).append('>');
        }
        return sb.append("</ns:").append(nombre).append("Response>").toString();
    }

    static class Tabla {
        final String[] campos;
        final List<JsonObject> filas = new ArrayList<>();

        Tabla(String[] campos) { this.campos = campos; }
    }

    private static List<Element> hijos(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Field text in dot-decimal form, or the default of its type letter. */
    static String valor(JsonObject o, String campo) {
        JsonElement v = o.get(campo);
        if (v != null && !v.isJsonNull()) {
            return v.getAsJsonPrimitive().isNumber() ? new BigDecimal(v.getAsString()).toPlainString() : v.getAsString();
        }
        char t = campo.charAt(3);
        return t == 'i' || t == 'd' ? "0" : t == 'l' ? "false" : "";
    }

    /** Request text, trimmed; the app echoes empty fields back as "anyType{}". */
    static String s(Map<String, Object> p, String k) {
        Object v = p.get(k);
        String t = v == null ? "" : v.toString().trim();
        return t.equalsIgnoreCase("anyType{}") ? "" : t;
    }

    static int i(Map<String, Object> p, String k) {
        String v = s(p, k);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static BigDecimal d(Map<String, Object> p, String k) {
        String v = s(p, k);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static BigDecimal d(JsonObject o, String k) {
        return new BigDecimal(valor(o, k));
    }

    static JsonObject unido(JsonObject... partes) {
        JsonObject r = new JsonObject();
        for (JsonObject o : partes) if (o != null) for (Map.Entry<String, JsonElement> e : o.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    // ---------------------------------------------------------------- data look-ups

    private Iterable<JsonObject> lista(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject camion(int cam) {
        for (JsonObject c : lista(datos.getAsJsonArray("camiones"))) if (c.get("tmpiCam").getAsInt() == cam) return c;
        return null;
    }

    private boolean iniciado(JsonObject camion) {
        return camion != null && camion.get("iniciado").getAsBoolean();
    }

    private JsonObject usuarioDeRep(int rep) {
        for (JsonObject u : lista(datos.getAsJsonArray("usuarios"))) if (u.get("repartidor").getAsInt() == rep) return u;
        return null;
    }

    private JsonObject cliente(String cli) {
        JsonElement c = datos.getAsJsonObject("clientes").get(cli.trim());
        return c == null ? null : c.getAsJsonObject();
    }

    private JsonObject articulo(String art) {
        JsonElement a = datos.getAsJsonObject("articulos").get(art.trim());
        return a == null ? new JsonObject() : a.getAsJsonObject();
    }

    /** The document with this key (document numbers are unique across types). */
    private JsonObject doc(int eje, String ser, int cen, int ter, String num) {
        long n = num.isEmpty() ? 0 : Math.round(Double.parseDouble(num));
        for (JsonObject d : lista(datos.getAsJsonArray("documentos"))) {
            if (d.get("tmpiEje").getAsInt() == eje && valor(d, "tmpcSer").trim().equals(ser) && d.get("tmpiCen").getAsInt() == cen
                    && d.get("tmpiTer").getAsInt() == ter && d.get("tmpdNum").getAsLong() == n) return d;
        }
        return null;
    }

    private JsonObject doc(Map<String, Object> p, String num) {
        return doc(i(p, "piEje"), s(p, "pcSer"), i(p, "piCen"), i(p, "piTer"), s(p, num));
    }

    private List<JsonObject> docsDe(int cam) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : lista(datos.getAsJsonArray("documentos"))) if (d.get("camion").getAsInt() == cam) l.add(d);
        return l;
    }

    static BigDecimal importe(JsonObject linea) {
        return d(linea, "tmpdCan").multiply(d(linea, "tmpdPre"))
                .multiply(BigDecimal.ONE.subtract(d(linea, "tmpdDto").movePointLeft(2))).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal totalEnvases(JsonArray envases) {
        BigDecimal t = BigDecimal.ZERO;
        for (JsonElement e : envases) {
            JsonObject o = e.getAsJsonObject();
            t = t.add(d(o, "tmpdDep").multiply(d(o, "tmpdFia"))).add(d(o, "tmpdVen").multiply(d(o, "tmpdPre")));
        }
        return t;
    }

    static void suma(JsonObject o, String k, BigDecimal v) {
        o.addProperty(k, d(o, k).add(v).setScale(2, RoundingMode.HALF_UP));
    }

    // ---------------------------------------------------------------- operations

    private void operacion(String op, Map<String, Object> p, Map<String, Object> r) {
        switch (op) {
            case "pWSLeeUsuario": leeUsuario(p, r); break;
            case "pWSRepartoCamion": repartoCamion(p, r); break;
            case "pWSLeeDocu": leeDocu(p, r); break;
            case "pWSLogGrabaEnvases": grabaEnvases(p); break;
            case "pWSGeneraRectificativa": generaRectificativa(p); break;
            case "pWSActuDoc": r.put("pcRes", actuDoc(p)); break;
            case "pWSLogGrabaInci": r.put("pcRes", grabaInci(p)); break;
            case "pWSLogQuitaDoc": r.put("pcRes", quitaDoc(p)); break;
            case "pWSLeeDocPDF": r.put("pcPDF", Base64.getEncoder().encodeToString(pdf(p))); break;
            case "pwsLogLeeCamiones": leeCamiones(p, r); break;
            case "pWSCambiaDocLog": r.put("pcMensaje", cambiaDoc(p)); break;
            case "pWSConsultaEnvases": consultaEnvases(p, r); break;
            case "pWSLogHojaDescarga": hojaDescarga(p, r); break;
            case "pWSFinReparto": finReparto(p); break;
            case "pWSLogCobraCob":
            case "pWSLogCobraDoc": r.put("pcRes", cobra(p)); break;
            case "pWSRecibeTokenFENNERIA": r.put("pcToken", token(p)); break;
            case "pWSLogGrabaModiCli": r.put("pcRes", modiCli(p)); break;
            default: throw new Fallo("Operacion desconocida: " + op);
        }
    }

    private void leeUsuario(Map<String, Object> p, Map<String, Object> r) {
        JsonObject u = null;
        for (JsonObject x : lista(datos.getAsJsonArray("usuarios"))) if (x.get("usuario").getAsString().equalsIgnoreCase(s(p, "pcUsuario"))) u = x;
        if (u == null) u = new JsonObject();
        String[][] campos = {{"pcNomUsu", "nombre", ""}, {"pcPass", "password", ""}, {"piPerfil", "perfil", "0"},
                {"piRepartidor", "repartidor", "0"}, {"pcRepartidor", "nombre", ""}, {"pcCobroRep", "cobroRep", "0"},
                {"pdSaldo", "saldo", "0"}, {"plQuitaDoc", "quitaDoc", "false"}, {"plFinReparto", "finReparto", "false"},
                {"plModCanCob", "modCanCob", "false"}, {"plSupTotal", "supTotal", "false"},
                {"plModificaDoc", "modificaDoc", "false"}, {"plModificaEnv", "modificaEnv", "false"}};
        for (String[] c : campos) r.put(c[0], u.has(c[1]) ? u.get(c[1]).getAsString() : c[2]);
    }

    private void repartoCamion(Map<String, Object> p, Map<String, Object> r) {
        JsonObject cam = null;
        for (JsonObject c : lista(datos.getAsJsonArray("camiones"))) if (iniciado(c) && c.get("tmpiRep").getAsInt() == i(p, "piRep")) cam = c;
        Tabla regis = new Tabla(REGIS), gastos = new Tabla(GASTOS), inci = new Tabla(INCI);
        BigDecimal efe = BigDecimal.ZERO, pag = BigDecimal.ZERO, tar = BigDecimal.ZERO;
        if (cam != null) {
            for (JsonObject d : docsDe(cam.get("tmpiCam").getAsInt())) {
                JsonObject fila = unido(cliente(d.get("tmpcCli").getAsString()), d);
                fila.addProperty("tmpiLins", d.getAsJsonArray("lineas").size());
                fila.addProperty("tmpcFecDoc", LocalDate.now().minusDays(d.get("dias").getAsInt()).toString());
                regis.filas.add(fila);
                efe = efe.add(d(d, "tmpdEfe"));
                pag = pag.add(d(d, "tmpdPag"));
                tar = tar.add(d(d, "tmpdTar"));
            }
            for (JsonObject g : lista(cam.getAsJsonArray("gastos"))) gastos.filas.add(g);
        }
        for (JsonObject t : lista(datos.getAsJsonArray("incidencias"))) inci.filas.add(t);
        r.put("piCamion", cam == null ? 0 : cam.get("tmpiCam").getAsInt());
        r.put("pcFecRep", cam == null ? "" : fecha);
        r.put("piNumRep", regis.filas.size());
        r.put("pdTotCobEFE", efe.toPlainString());
        r.put("pdTotCobPAG", pag.toPlainString());
        r.put("pdTotCobTAR", tar.toPlainString());
        r.put("pcOrden", cam == null ? "1" : cam.get("orden").getAsString());
        r.put("tmpRegis", regis);
        r.put("tmpGastos", gastos);
        r.put("tmpInci", inci);
    }

    private JsonObject docExiste(Map<String, Object> p, String num) {
        JsonObject d = doc(p, num);
        if (d == null) throw new Fallo("Documento no encontrado");
        return d;
    }

    private void leeDocu(Map<String, Object> p, Map<String, Object> r) {
        JsonObject d = docExiste(p, "pdDoc");
        Tabla vta = new Tabla(LINVTA), env = new Tabla(LINENV);
        for (JsonObject l : lista(d.getAsJsonArray("lineas"))) vta.filas.add(unido(articulo(l.get("tmpcArt").getAsString()), l));
        for (JsonObject l : lista(d.getAsJsonArray("envases"))) env.filas.add(l);
        r.put("tmpLinVta", vta);
        r.put("tmpLVTRZ", new Tabla(new String[0]));
        r.put("tmpLinEnv", env);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> filas(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof List ? (List<Map<String, String>>) v : new ArrayList<>();
    }

    /** Replaces the document's container lines; an albarán or note changes its amount with them. */
    private void grabaEnvases(Map<String, Object> p) {
        JsonObject d = docExiste(p, "pdNum");
        JsonArray nuevas = new JsonArray();
        for (Map<String, String> f : filas(p, "tmpLinEnv")) {
            JsonObject o = new JsonObject();
            for (String c : LINENV) if (f.containsKey(c)) o.addProperty(c, f.get(c));
            nuevas.add(o);
        }
        if (!"F".equals(valor(d, "tmpcTip"))) suma(d, "tmpdImp", totalEnvases(nuevas).subtract(totalEnvases(d.getAsJsonArray("envases"))));
        d.add("envases", nuevas);
    }

    /** A credit invoice (series R) for the cancelled lines, on the same route. */
    private void generaRectificativa(Map<String, Object> p) {
        JsonObject d = docExiste(p, "pdNum");
        JsonArray lineas = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> f : filas(p, "tmpLins")) {
            for (JsonObject l : lista(d.getAsJsonArray("lineas"))) {
                if (l.get("tmpiLin").getAsString().equals(f.get("tmpiNLin"))) {
                    JsonObject n = l.deepCopy();
                    n.addProperty("tmpdCan", d(l, "tmpdCan").negate());
                    total = total.add(importe(n));
                    lineas.add(n);
                }
            }
        }
        if (lineas.size() == 0) throw new Fallo("No hay lineas a rectificar");
        long num = 0;
        for (JsonObject x : lista(datos.getAsJsonArray("documentos"))) num = Math.max(num, x.get("tmpdNum").getAsLong());
        JsonObject r = new JsonObject();
        for (String c : new String[]{"camion", "dias", "tmpcTip", "tmpiEje", "tmpiCen", "tmpiTer", "tmpcCli", "tmpiDin", "tmpiDev", "tmpiAge", "tmpcForPago", "tmpiRut", "tmpiOrd", "tmpiPos"}) {
            if (d.has(c)) r.add(c, d.get(c));
        }
        r.addProperty("tmpcSer", "R");
        r.addProperty("tmpdNum", num + 1);
        r.addProperty("tmpcNum", "FR-" + (num + 1));
        r.addProperty("tmpdImp", total);
        r.addProperty("tmpcObservacion1", "RECTIFICA " + valor(d, "tmpcNum"));
        r.add("lineas", lineas);
        r.add("envases", new JsonArray());
        datos.getAsJsonArray("documentos").add(r);
    }

    /** Cancels one sale line: "0" done, "1" no document, "2" no line. */
    private String actuDoc(Map<String, Object> p) {
        JsonObject d = doc(p, "pdNum");
        if (d == null) return "1";
        JsonArray lineas = d.getAsJsonArray("lineas");
        for (int k = 0; k < lineas.size(); k++) {
            JsonObject l = lineas.get(k).getAsJsonObject();
            if (l.get("tmpiLin").getAsInt() == i(p, "piLinea")) {
                suma(d, "tmpdImp", importe(l).negate());
                lineas.remove(k);
                return "0";
            }
        }
        return "2";
    }

    /** "1" truck without route, "2" document not found, "0" unknown incidence, "3" recorded. */
    private String grabaInci(Map<String, Object> p) {
        JsonObject cam = camion(i(p, "piCam"));
        if (!iniciado(cam)) return "1";
        int cod = i(p, "piInc");
        boolean conocida = cod == 998 || cod == 999;
        for (JsonObject t : lista(datos.getAsJsonArray("incidencias"))) conocida |= t.get("tmpiCod").getAsInt() == cod;
        if (!conocida) return "0";
        if (Math.round(Double.parseDouble(s(p, "pdNum").isEmpty() ? "0" : s(p, "pdNum"))) != 0) {
            JsonObject d = doc(p, "pdNum");
            if (d == null) return "2";
            d.addProperty("tmplVisitado", true);
            if (cod == 999) d.addProperty("tmplEntregado", true);
        } else if (!s(p, "pcCliente").isEmpty()) {
            for (JsonObject d : docsDe(cam.get("tmpiCam").getAsInt())) {
                if (d.get("tmpcCli").getAsString().equals(s(p, "pcCliente"))) d.addProperty("tmplVisitado", true);
            }
        } else {
            JsonObject g = new JsonObject();
            g.addProperty("tmpcHora", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
            g.addProperty("tmpiIncCod", cod);
            g.addProperty("tmpcIncNom", s(p, "pcIncNom"));
            g.addProperty("tmpcIncSigno", s(p, "pcIncSig"));
            g.addProperty("tmpdCobrado", d(p, "pdCobrado"));
            g.addProperty("tmpdCobEfec", d(p, "pdCobEfe"));
            cam.getAsJsonArray("gastos").add(g);
        }
        return "3";
    }

    private String quitaDoc(Map<String, Object> p) {
        JsonObject d = doc(p, "pdNum");
        if (d == null || d.get("camion").getAsInt() != i(p, "piCam")) return "2";
        d.addProperty("tmplQuitado", true);
        return "3";
    }

    private void leeCamiones(Map<String, Object> p, Map<String, Object> r) {
        Tabla t = new Tabla(CAMIONES);
        for (JsonObject c : lista(datos.getAsJsonArray("camiones"))) {
            if (iniciado(c) && c.get("tmpiCam").getAsInt() != i(p, "piCam")) {
                JsonObject fila = c.deepCopy();
                JsonObject u = usuarioDeRep(c.get("tmpiRep").getAsInt());
                fila.addProperty("tmpcRep", u == null ? "" : u.get("nombre").getAsString());
                t.filas.add(fila);
            }
        }
        r.put("tmpCamiones", t);
    }

    /** "" when moved; otherwise the reason, shown to the user. */
    private String cambiaDoc(Map<String, Object> p) {
        JsonObject d = doc(p, "pdDoc");
        if (d == null || d.get("camion").getAsInt() != i(p, "piCam")) return "Documento no encontrado en el camion";
        if (!iniciado(camion(i(p, "piCamDes"))) || i(p, "piCamDes") == i(p, "piCam")) return "El camion destino no tiene reparto iniciado";
        d.addProperty("camion", i(p, "piCamDes"));
        return "";
    }

    private void consultaEnvases(Map<String, Object> p, Map<String, Object> r) {
        Tabla t = new Tabla(ARTS);
        JsonObject cli = cliente(s(p, "pcCli"));
        String fil = s(p, "pcFil").toUpperCase();
        if (cli != null) {
            for (JsonObject e : lista(cli.getAsJsonArray("envases"))) {
                JsonObject fila = unido(articulo(e.get("tmpcArt").getAsString()), e);
                if ((valor(fila, "tmpcArt") + " " + valor(fila, "tmpcDes")).toUpperCase().contains(fil)) t.filas.add(fila);
            }
        }
        r.put("tmpArts", t);
    }

    /** Per loaded article: loaded, delivered in delivered documents, left to unload; containers recovered. */
    private void hojaDescarga(Map<String, Object> p, Map<String, Object> r) {
        JsonObject cam = camion(i(p, "piCam"));
        if (cam == null) throw new Fallo("Camion no existe");
        Map<String, BigDecimal[]> arts = new LinkedHashMap<>(); // art -> {inicial, entregado, recuperado}
        for (JsonObject c : lista(cam.getAsJsonArray("carga"))) arts.put(c.get("tmpcArt").getAsString(), new BigDecimal[]{d(c, "tmpdCan"), BigDecimal.ZERO, BigDecimal.ZERO});
        for (JsonObject d : docsDe(cam.get("tmpiCam").getAsInt())) {
            if (!d.has("tmplEntregado") || !d.get("tmplEntregado").getAsBoolean()) continue;
            for (JsonObject l : lista(d.getAsJsonArray("lineas"))) {
                arts.computeIfAbsent(l.get("tmpcArt").getAsString(), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO})[1] =
                        arts.get(l.get("tmpcArt").getAsString())[1].add(d(l, "tmpdCan"));
            }
            for (JsonObject e : lista(d.getAsJsonArray("envases"))) {
                arts.computeIfAbsent(e.get("tmpcArt").getAsString(), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO})[2] =
                        arts.get(e.get("tmpcArt").getAsString())[2].add(d(e, "tmpdRec"));
            }
        }
        Tabla t = new Tabla(DESCARGA);
        for (Map.Entry<String, BigDecimal[]> e : arts.entrySet()) {
            BigDecimal[] v = e.getValue();
            BigDecimal fin = v[0].subtract(v[1]);
            JsonObject fila = articulo(e.getKey()).deepCopy();
            fila.addProperty("tmpcArt", e.getKey());
            for (String[] c : new String[][]{{"INI", v[0].toPlainString()}, {"FIN", fin.toPlainString()}, {"", fin.toPlainString()}}) {
                fila.addProperty("tmpd" + c[0] + "CsM", new BigDecimal(c[1]));
                fila.addProperty("tmpd" + c[0] + "Can", new BigDecimal(c[1]));
                fila.addProperty("tmpi" + c[0] + "Uni", new BigDecimal(c[1]).setScale(0, RoundingMode.HALF_UP).intValue());
            }
            fila.addProperty("tmpdRecuCan", v[2]);
            fila.addProperty("tmpiRecuUni", v[2].setScale(0, RoundingMode.HALF_UP).intValue());
            t.filas.add(fila);
        }
        r.put("tmpLogHojaDescarga", t);
    }

    private void finReparto(Map<String, Object> p) {
        JsonObject cam = camion(i(p, "piCamion"));
        if (!iniciado(cam)) throw new Fallo("El camion no tiene reparto iniciado");
        cam.addProperty("iniciado", false);
        JsonObject liq = new JsonObject();
        for (Map.Entry<String, Object> e : p.entrySet()) liq.addProperty(e.getKey(), String.valueOf(e.getValue()));
        cam.add("liquidacion", liq);
    }

    /** "1" truck without route, "2" document not found, "3" payment recorded. */
    private String cobra(Map<String, Object> p) {
        if (!iniciado(camion(i(p, "piCam")))) return "1";
        JsonObject d = doc(p, "pdNum");
        if (d == null) return "2";
        for (String[] c : COBROS) suma(d, c[1], d(p, c[0]));
        if (d(p, "pdCobEfe").signum() != 0) d.addProperty("tmplCobradoEfe", true);
        if (d(p, "pdCobPag").signum() != 0) d.addProperty("tmplCobradoPag", true);
        if (d(p, "pdCobTar").signum() != 0) d.addProperty("tmplCobradoTar", true);
        if ("true".equals(s(p, "plCobroRP"))) d.addProperty("tmplRPd", true);
        if (!s(p, "pcCobroRPNum").isEmpty()) d.addProperty("tmpcRPNum", s(p, "pcCobroRPNum"));
        if (!s(p, "pfCobroRPVto").isEmpty()) d.addProperty("tmpfRPVto", s(p, "pfCobroRPVto"));
        return "3";
    }

    /** A one-time card-payment token for the device and user. */
    private String token(Map<String, Object> p) {
        if (s(p, "pcDeviceID").isEmpty() || s(p, "pcUserID").isEmpty()) throw new Fallo("Dispositivo o usuario no informado");
        return UUID.nameUUIDFromBytes((s(p, "pcDeviceID") + s(p, "pcUserID")).getBytes(StandardCharsets.UTF_8)) + "-" + UUID.randomUUID();
    }

    private String modiCli(Map<String, Object> p) {
        JsonObject c = cliente(s(p, "pcCli"));
        if (c == null) return "2";
        String[][] campos = {{"pcTlf1", "tmpcTelf1"}, {"pcTlf2", "tmpcTelf2"}, {"pcDiasC", "tmpcDiasC"}, {"pcDiasR", "tmpcDiasR"},
                {"pcManI", "tmpcManIN"}, {"pcManF", "tmpcManFI"}, {"pcTarI", "tmpcTarIN"}, {"pcTarF", "tmpcTarFI"}};
        for (String[] k : campos) c.addProperty(k[1], s(p, k[0]));
        return "3";
    }

    // ---------------------------------------------------------------- PDF

    /** A one-page PDF of the document: header, client, lines and total. */
    private byte[] pdf(Map<String, Object> p) {
        boolean alb = "A".equals(s(p, "pcTipo"));
        JsonObject d = doc(i(p, alb ? "piEjeAlb" : "piEje"), s(p, alb ? "pcSerAlb" : "pcSer"), i(p, alb ? "piCenAlb" : "piCen"),
                i(p, alb ? "piTerAlb" : "piTer"), s(p, alb ? "pdNumAlb" : "pdNum"));
        if (d == null) throw new Fallo("Documento no encontrado");
        JsonObject cli = unido(cliente(d.get("tmpcCli").getAsString()));
        List<String> txt = new ArrayList<>();
        txt.add("DOCUMENTO " + valor(d, "tmpcNum") + "  TIPO " + valor(d, "tmpcTip"));
        txt.add("CLIENTE " + valor(d, "tmpcCli") + " " + valor(cli, "tmpcNoF"));
        txt.add(valor(cli, "tmpcDENDom") + " " + valor(cli, "tmpcDENNum") + " " + valor(cli, "tmpcDENPob"));
        for (JsonObject l : lista(d.getAsJsonArray("lineas"))) {
            txt.add(valor(l, "tmpcArt") + " " + valor(articulo(l.get("tmpcArt").getAsString()), "tmpcDes") + "  "
                    + valor(l, "tmpdCan") + " x " + valor(l, "tmpdPre") + " = " + importe(l).toPlainString());
        }
        txt.add("TOTAL " + valor(d, "tmpdImp"));
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL");
        for (String t : txt) c.append(" (").append(t.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        c.append(" ET");
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + c.length() + ">>\nstream\n" + c + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int k = 0; k < obj.length; k++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(obj[k]).append("\nendobj\n");
        }
        int inicioXref = sb.length();
        sb.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
