/*
 * Stand-in of the electronic invoicing integration service, for the tests and the example only: it
 * is not that service. It keeps its tokens and receipts in memory and reads its people and cash
 * registers from stubs/stub-data.json. Run: mvn -q test-compile exec:java@stub
 * [-Dexec.args="port keyFile user password"].
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class InvoicingServiceStub {

    public static final String DEFAULT_USER = "integrador";
    public static final String DEFAULT_PASSWORD = "clave-demo";

    private record Answer(int status, Object body) {
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    private final String user;
    private final String password;
    private final JsonNode data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> invoices = ConcurrentHashMap.newKeySet();
    private final AtomicLong receipts = new AtomicLong();

    private InvoicingServiceStub(KeyPair keys, String user, String password) throws IOException {
        this.keys = keys;
        this.user = user;
        this.password = password;
        this.data = mapper.readTree(Path.of("stubs", "stub-data.json").toFile());
    }

    public static void main(String[] args) throws Exception {
        Path keyFile = Path.of(args.length > 1 ? args[1] : "target/stub-public-key.pem");
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, keyFile,
                args.length > 2 ? args[2] : DEFAULT_USER, args.length > 3 ? args[3] : DEFAULT_PASSWORD);
        System.out.println("Invoicing service stand-in on http://localhost:" + server.getAddress().getPort()
                + ", public key in " + keyFile);
    }

    /**
     * Makes a new RSA key pair, binds the port on localhost, writes the public key as PEM to keyFile
     * and serves. The port is bound first, so a start on a busy port leaves the key file alone.
     */
    public static HttpServer start(int port, Path keyFile, String user, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        InvoicingServiceStub stub = new InvoicingServiceStub(generator.generateKeyPair(), user, password);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(stub.keys.getPublic().getEncoded());
        Files.createDirectories(keyFile.toAbsolutePath().getParent());
        Files.writeString(keyFile, "-----BEGIN PUBLIC KEY-----\n" + pem + "\n-----END PUBLIC KEY-----\n");

        server.createContext("/api/autenticacion/token", exchange -> stub.handle(exchange, false, stub::token));
        server.createContext("/api/caja/verificar", exchange -> stub.handle(exchange, true, stub::verifyDataCash));
        server.createContext("/api/factura/generar", exchange -> stub.handle(exchange, true, stub::invoice));
        server.createContext("/api/persona/consultar", exchange -> stub.handle(exchange, true, stub::person));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, boolean needsToken, Function<JsonNode, Answer> service) throws IOException {
        try (exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (needsToken && (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", "")))) {
                send(exchange, 401, mapper.writeValueAsString(error(401, "Token inválido o ausente").body()));
                return;
            }
            try {
                JWEObject jwe = JWEObject.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                jwe.decrypt(new RSADecrypter(keys.getPrivate()));
                JsonNode request = mapper.readTree(jwe.getPayload().toString());
                Answer answer = service.apply(request);
                send(exchange, answer.status(), encrypt(mapper.writeValueAsString(answer.body()), request.get("llave").asText()));
            } catch (Exception e) {
                send(exchange, 400, mapper.writeValueAsString(error(400, "Solicitud inválida: " + e.getMessage()).body()));
            }
        }
    }

    private Answer token(JsonNode request) {
        if (!user.equals(request.path("usuario").asText()) || !password.equals(request.path("clave").asText())) {
            return error(401, "Usuario o clave incorrectos");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new Answer(200, Map.of("token", token));
    }

    private Answer verifyDataCash(JsonNode request) {
        String cashier = request.path("usuario").asText();
        String branch = request.path("codigoSucursal").asText();
        for (JsonNode register : data.path("cajas")) {
            if (register.path("usuario").asText().equals(cashier) && register.path("codigoSucursal").asText().equals(branch)) {
                return new Answer(200, Map.of("estado", 1, "mensaje",
                        "El usuario " + cashier + " tiene la caja " + register.path("caja").asText() + " en la sucursal " + branch));
            }
        }
        return new Answer(200, Map.of("estado", 0, "mensaje",
                "El usuario " + cashier + " no tiene caja registrada en la sucursal " + branch));
    }

    private Answer invoice(JsonNode request) {
        boolean isInvoice = request.path("factura").asBoolean();
        String related = request.path("idComprobanteFactura").asText();
        if (!isInvoice && !invoices.contains(related)) {
            return error(404, "No existe la factura " + related);
        }
        String id = (isInvoice ? "" : "NC-")
                + String.format("%03d-%09d", request.path("codigoSucursal").asInt(), receipts.incrementAndGet());
        if (isInvoice) {
            invoices.add(id);
        }
        return new Answer(200, Map.of("idComprobanteFactura", id, "estado", 1, "mensaje",
                isInvoice ? "Factura " + id + " registrada" : "Nota de crédito " + id + " registrada para la factura " + related));
    }

    private Answer person(JsonNode request) {
        String identification = request.path("identificacion").asText();
        for (JsonNode person : data.path("personas")) {
            if (person.path("identificacion").asText().equals(identification)
                    && person.path("tipoIdentificacion").asText().equals(request.path("tipoIdentificacion").asText())) {
                return new Answer(200, person);
            }
        }
        return error(404, "No se encontró la persona con identificación " + identification);
    }

    private static Answer error(int status, String message) {
        return new Answer(status, Map.of("estado", status, "mensaje", message));
    }

    /**
     * Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext under the request's key.
     */
    private String encrypt(String json, String base64Key) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
