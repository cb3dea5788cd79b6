/*
 * Sends three kinds of encrypted requests to a remote billing integration service: a person
 * lookup, an invoice or credit-note submission, and a cash-data check. Each public method passes
 * its input to a private process method, which does its work on an async task. That task first
 * obtains an auth token, then builds an ordered JSON body carrying a fresh per-request key,
 * encrypts it with the configured public key, and posts it with the token. The reply is decrypted
 * with the same per-request key into a map, which a mapper turns into the response DTO. Each
 * failure path shown ends as a JAFException, and HTTP error bodies are inspected to pull out a
 * readable message.
 */
package ec.com.cognoware.facele.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import ec.com.cognoware.facele.exception.JAFException;
import ec.com.cognoware.facele.mapper.DataCashMapper;
import ec.com.cognoware.facele.mapper.InvoiceSubmissionMapper;
import ec.com.cognoware.facele.mapper.PersonLookupMapper;
import ec.com.cognoware.facele.model.DataCashRequestDTO;
import ec.com.cognoware.facele.model.DataCashResponseDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionRequestDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionResponseDTO;
import ec.com.cognoware.facele.model.PersonLookupRequestDTO;
import ec.com.cognoware.facele.model.PersonLookupResponseDTO;
import ec.com.cognoware.facele.util.RSAOAEPEncryptor;
import ec.com.cognoware.facele.util.Utils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.UnknownHttpStatusCodeException;

/**
 * Clase de servicio encargada de realizar el consumo de los web services REST
 * de integración de facturación.
 */
@Component
public class JAFProviderImpl implements JAFProvider {
    private static final Logger log = LoggerFactory.getLogger(JAFProviderImpl.class);
    /**
     * Used both as the field name looked up in the decrypted token reply and as the service name
     * in the "Error parseando" message.
     */
    public static final String TOKEN = "token";

    /**
     * Location of the public key that every outgoing body is encrypted with before posting.
     */
    @Value("${billing.integration.public-key-location}")
    private String publicKeyLocation;

    @Value("${billing.integration.auth.username}")
    private String username;

    @Value("${billing.integration.auth.password}")
    private String password;

    /**
     * Prefixed by plain string concatenation to each endpoint path below, so any separating slash
     * must already be part of one of the two values.
     */
    @Value("${billing.integration.base-url}")
    private String urlBase;

    @Value("${billing.integration.endpoints.token-auth}")
    private String tokenService;

    @Value("${billing.integration.endpoints.person-lookup}")
    private String personDataService;

    @Value("${billing.integration.endpoints.invoice-generate}")
    private String generateInvoiceService;

    /**
     * Applied as a number of milliseconds to every get() wait in this class, both the outer waits
     * and the nested token wait.
     */
    @Value("${billing.integration.http.connect-timeout-ms}")
    private Integer timeoutMillis;

    @Value("${billing.integration.endpoints.verify-data-cash}")
    private String verifyDataCashService;

    /**
     * Client whose post and execBody methods return a ResponseEntity holding the raw encrypted
     * body as a String.
     */
    private final RestClient restClient;
    /**
     * Used both to serialise request field maps and to parse decrypted replies and error bodies
     * into maps.
     */
    private final ObjectMapper objectMapper;

    public JAFProviderImpl(RestClient restClient, ObjectMapper objectMapper) {
        this.restClient = restClient;
        this.objectMapper = objectMapper;
    }

    /**
     * Runs token generation asynchronously and waits at most timeoutMillis for it. JAFException is
     * unchecked because it is thrown from inside the supplier, so get() reports it as the cause of
     * an ExecutionException. The generic catch rethrows that cause unchanged, so callers see the
     * original message. Any other failure, such as a non-String token value, is wrapped as "Error
     * en proceso de token".
     */
    private String getGeneratedToken() {
        try {
            return CompletableFuture.supplyAsync(this::executeTokenGeneration)
                    .get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new JAFException("Timeout: El servicio de autenticación tardó más de " + timeoutMillis + "ms", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new JAFException("El proceso fue interrumpido", e);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof JAFException jafException) {
                throw jafException;
            }
            throw new JAFException("Error en proceso de token", e);
        }
    }

    /**
     * Logs in with the configured credentials and returns the token string. The "llave" field
     * carries a newly generated key, and the reply is decrypted with that same key, so the key
     * must not change between building the body and decrypting the answer.
     */
    private String executeTokenGeneration() {
        String requestKey = Utils.generateAES256KeyBase64();
        String currentDate = Utils.currentDate();
        // LinkedHashMap keeps insertion order, so the JSON fields are serialised in exactly the
        // order they are put. String.valueOf sends a null username or password as the text "null".
        Map<String, Object> loginFields = new LinkedHashMap<>();
        loginFields.put("usuario", String.valueOf(username));
        loginFields.put("clave", String.valueOf(password));
        loginFields.put("llave", requestKey);
        loginFields.put("fechaIngreso", currentDate);
        String login = toJson(loginFields);

        try {
            // Built separately from the real body so the log shows the username and date while the
            // password and key are masked.
            String loginForLog = String.format(
                    "{\"usuario\": \"%1$s\",\"clave\": \"%2$s\",\"llave\":\"%3$s\",\"fechaIngreso\":\"%4$s\"}",
                    username,
                    "****",
                    "****",
                    currentDate);
            log.info("Request to send for token generation: {}", loginForLog);

            String encryptedLogin = RSAOAEPEncryptor.encrypt(login, publicKeyLocation);
            ParameterizedTypeReference<String> typeRef = new ParameterizedTypeReference<>() {
            };
            ResponseEntity<String> response = restClient.post(
                    urlBase + tokenService,
                    encryptedLogin,
                    typeRef);
            log.info("Response received for token generation");

            // A null response is handled before the status is read, so a client that returns null
            // fails with a clear message.
            if (response == null) {
                throw new JAFException("Se ha generado una respuesta nula al solicitar el autenticación externa",
                        "Response nula del servicio de autenticación");
            }

            if (Utils.is2xxSuccessful(response)) {
                Map<String, Object> responseMap = decryptAndParseResponse(response.getBody(), requestKey, TOKEN);
                // The token is returned only when the reply is 2xx, decrypts and parses into a
                // map, and contains the token key. A key mapped to JSON null passes the check and
                // yields a null token. Any other outcome falls through to the status-code
                // exception below.
                if (isTokenExists(responseMap)) return (String) responseMap.get(TOKEN);
            }
            throw new JAFException("Respuesta no exitosa al generar token: " + Utils.getStatusCodeValue(response));
        } catch (HttpStatusCodeException e) {
            // Reached when the client raises an HTTP status exception. The request key is passed
            // along so an encrypted error body can still be decrypted into a message.
            String errorMessage = buildErrorMessage(e, requestKey, "autenticación");
            throw new JAFException(errorMessage, e);
        } catch (UnknownHttpStatusCodeException e) {
            throw new JAFException("Error desconocido en autenticación. Status code desconocido", e);
        }
    }

    /**
     * Null-safe: a reply that could not produce a map counts as having no token.
     */
    private static boolean isTokenExists(Map<String, Object> responseMap) {
        return responseMap != null && responseMap.containsKey(TOKEN);
    }

    /**
     * Turns Jackson's checked serialisation error into the unchecked JAFException, so it can be
     * thrown from inside the async suppliers.
     */
    private String toJson(Map<String, Object> fields) {
        try {
            return objectMapper.writeValueAsString(fields);
        } catch (JsonProcessingException e) {
            throw new JAFException("Error construyendo la solicitud", e);
        }
    }

    /**
     * Lets numeric text be serialised as a JSON number while other text passes through unchanged.
     * For example, " 12 " becomes BigDecimal 12 and is written as 12, "abc" stays the string
     * "abc", and null stays null.
     */
    private static Object numericValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }


    /**
     * Any failure, whether in decryption, on a null body, or on JSON that is not an object (for
     * example "[1]"), is reported as "Error parseando " plus the service name.
     */
    private Map<String, Object> decryptAndParseResponse(String responseBody, String decryptKey, String serviceName) {
        try {
            String decryptedBody = RSAOAEPEncryptor.decrypt(responseBody, decryptKey);
            return objectMapper.readValue(decryptedBody, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            throw new JAFException("Error parseando " + serviceName, e);
        }
    }

    /**
     * Builds the message for an HTTP error exception. 204 gets a fixed text. An empty body gives
     * only the status line, and HTML gives the status line without logging the body. JSON is used
     * as is, and anything else is decrypted with the request key. JSON and decrypted bodies then
     * go through extractErrorFromJson. For example, a 400 from the login call with an empty body
     * yields "Error de servicio en autenticación. Status: 400".
     */
    private String buildErrorMessage(HttpStatusCodeException e, String decryptKey, String serviceName) {
        if (e == null) {
            return "Error desconocido en " + serviceName;
        }

        int statusCode = Utils.getExceptionStatusCodeValue(e);

        if (statusCode ==HttpStatus.NO_CONTENT.value()) {
            return "No hay contenido en la respuesta de " + serviceName;
        }

        String statusMessage = "Error de servicio en " + serviceName + ". Status: " + statusCode;
        String responseBody = e.getResponseBodyAsString();

        // getResponseBodyAsString is called without a null check, so the check here is only for an
        // empty body.
        if (responseBody.isEmpty()) {
            log.warn(statusMessage + " - Sin cuerpo de respuesta");
            return statusMessage;
        }

        String bodyToProcess;

        // Intentar identificar el tipo de respuesta
        if (isLikelyJson(responseBody)) {
            // Respuesta JSON sin cifrar
            log.warn(statusMessage + " - Response (sin cifrar): {}", responseBody);
            bodyToProcess = responseBody;
        } else if (isLikelyHTML(responseBody)) {
            // Respuesta HTML
            return statusMessage;
        } else {
            // Intentar descifrar con la llave de la solicitud
            try {
                // Error bodies that are neither JSON nor HTML are assumed to be encrypted with the
                // per-request key sent in "llave".
                bodyToProcess = RSAOAEPEncryptor.decrypt(responseBody, decryptKey);
                log.warn(statusMessage + " - Response (descifrado): {}", bodyToProcess);
            } catch (Exception ex) {
                log.warn(statusMessage + " - No se pudo descifrar. Response: {}", responseBody);
                // When decryption fails, the raw body is appended to the message so the caller
                // still sees what the server sent.
                return statusMessage + ". Response: " + responseBody;
            }
        }

        // Intentar extraer el error del JSON (sea original o descifrado)
        return extractErrorFromJson(statusMessage, bodyToProcess);
    }

    // Helper method para detectar HTML
    private boolean isLikelyHTML(String responseBody) {
        // Detection is case-insensitive and ignores leading whitespace, so "  <HTML>" counts as
        // HTML.
        if (responseBody == null || responseBody.isEmpty()) {
            return false;
        }
        String trimmed = responseBody.trim().toLowerCase();
        return trimmed.startsWith("<!doctype html") || trimmed.startsWith("<html");
    }

    /**
     * Returns the server's "mensaje" text only when both "estado" and "mensaje" are present and
     * non-null. For example, {"estado":"ERROR","mensaje":"Cliente no existe"} yields "Cliente no
     * existe", while {"mensaje":"x"} or an array body falls back to statusMessage.
     */
    private String extractErrorFromJson(String statusMessage, String jsonBody) {
        try {
            Map<String, Object> errorMap = objectMapper.readValue(jsonBody,
                    new TypeReference<Map<String, Object>>() {
                    });

            // Buscar campos específicos de error
            Object estadoObj = errorMap.get("estado");
            Object mensajeObj = errorMap.get("mensaje");

            if (estadoObj != null && mensajeObj != null) {
                return mensajeObj.toString();
            }
            log.debug("El JSON no contiene 'estado' y 'mensaje'");
        } catch (Exception e) {
            // A parse failure is logged at debug level only, so a malformed error body never hides
            // the status message returned below.
            log.debug("No se pudo parsear como estructura de error estándar", e);
        }
        return statusMessage;
    }

    // Helper para detectar JSON
    private boolean isLikelyJson(String body) {
        if (body == null || body.isEmpty()) {
            return false;
        }
        String trimmed = body.trim();
        // Only the first and last characters are checked; the body is not parsed here, so "{bad}"
        // counts as JSON and fails later in extractErrorFromJson.
        return (trimmed.startsWith("{") && trimmed.endsWith("}")) ||
                (trimmed.startsWith("[") && trimmed.endsWith("]"));
    }


    /**
     * The token fetch runs inside this outer task, so a single timeoutMillis budget must cover
     * both the login and the lookup. For example, with 5000 ms and a login taking 3000 ms, the
     * lookup has roughly 2000 ms left before the outer get() times out.
     */
    private Map<String, Object> personDataProcess(String identification, String idType) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                String token = getGeneratedToken();
                // A fresh key per request, separate from the one used for the token, is what the
                // reply to this call is decrypted with.
                String requestKey = Utils.generateAES256KeyBase64();
                String currentDate = Utils.currentDate();
                Map<String, Object> personFields = new LinkedHashMap<>();
                // The identification type goes through numericValue, so "5" is sent as the number
                // 5, while the identification itself is always sent as text.
                personFields.put("tipoIdentificacion", numericValue(idType));
                personFields.put("identificacion", String.valueOf(identification));
                personFields.put("llave", requestKey);
                personFields.put("fechaIngreso", currentDate);
                String personData = toJson(personFields);
                try {
                    // Replacing the key text with "****" masks it in the logged JSON.
                    log.info("Request to send for person data: {}", personData.replace(requestKey, "****"));
                    String encryptedData = RSAOAEPEncryptor.encrypt(personData, publicKeyLocation);
                    ParameterizedTypeReference<String> typeRef = new ParameterizedTypeReference<>() {
                    };
                    // Unlike the login, this call sends the bearer token obtained above along with
                    // the encrypted body.
                    ResponseEntity<String> response = restClient.execBody(
                            HttpMethod.POST,
                            urlBase + personDataService,
                            token,
                            encryptedData,
                            typeRef);
                    if (Utils.is2xxSuccessful(response)) {
                        return decryptAndParseResponse(response.getBody(), requestKey, "datos personales");
                    }
                    throw new JAFException("Error en respuesta de consulta de persona: " + Utils.getStatusCodeValue(response));
                } catch (HttpStatusCodeException e) {
                    String errorMessage = buildErrorMessage(e, requestKey, "consulta de persona");
                    throw new JAFException(errorMessage, e);
                } catch (UnknownHttpStatusCodeException e) {
                    throw new JAFException("Error desconocido en consulta de persona. Status code desconocido", e);
                }
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new JAFException("Timeout: La consulta de persona tardó más de " + timeoutMillis + "ms", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JAFException("El proceso fue interrumpido", e);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Unwraps the ExecutionException from get() so the inner JAFException, including one
            // from the nested token wait, reaches the caller with its own message.
            throw cause instanceof JAFException jafException
                    ? jafException
                    : new JAFException("Error procesando datos personales", cause);
        }
    }

    /**
     * Assumes validateInvoiceRequest has already run, so input and its document type are non-null
     * when the lambda reads them.
     */
    private Map<String, Object> generateInvoiceProcess(InvoiceSubmissionRequestDTO input) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                String token = getGeneratedToken();
                String requestKey = Utils.generateAES256KeyBase64();
                String currentDate = Utils.currentDate();
                // Read before the try because it decides the "factura" flag sent to the server.
                boolean isInvoice = input.getDocumentType().isInvoice();

                try {
                    // Repeats the numeric check made during validation and converts the branch
                    // code to an Integer, so it is serialised as a JSON number.
                    Integer branchCode = convertBranchCode(input.getBranchCode());
                    Map<String, Object> invoiceFields = new LinkedHashMap<>();
                    invoiceFields.put("factura", isInvoice);
                    invoiceFields.put("usuario", String.valueOf(input.getUser()));
                    invoiceFields.put("codigoSucursal", branchCode);
                    invoiceFields.put("identificacion", String.valueOf(input.getIdentificationNumber()));
                    // Sent as text here, whereas the person lookup sends the identification type
                    // through numericValue.
                    invoiceFields.put("tipoIdentificacion", String.valueOf(input.getIdentificationType()));
                    invoiceFields.put("comision", numericValue(input.getCommissionAmount()));
                    invoiceFields.put("codigoTrx", numericValue(input.getTransactionCode()));
                    // For invoices the related id may be absent, and a null is then sent as the
                    // text "null".
                    invoiceFields.put("idComprobanteFactura", String.valueOf(input.getRelatedInvoiceId()));
                    invoiceFields.put("llave", requestKey);
                    invoiceFields.put("fechaIngreso", currentDate);
                    String invoiceData = toJson(invoiceFields);

                    log.info("Request to send for generate invoice: {}", invoiceData.replace(requestKey, "****"));

                    String encryptedInvoiceData = RSAOAEPEncryptor.encrypt(invoiceData, publicKeyLocation);
                    ParameterizedTypeReference<String> typeRef = new ParameterizedTypeReference<>() {
                    };
                    ResponseEntity<String> response = restClient.execBody(
                            HttpMethod.POST,
                            urlBase + generateInvoiceService,
                            token,
                            encryptedInvoiceData,
                            typeRef);

                    if (Utils.is2xxSuccessful(response)) {
                        return decryptAndParseResponse(response.getBody(), requestKey, "respuesta de factura");
                    }
                    throw new JAFException("Error en respuesta de envío de factura: " + Utils.getStatusCodeValue(response));
                } catch (HttpStatusCodeException e) {
                    String errorMessage = buildErrorMessage(e, requestKey, "envío de factura");
                    throw new JAFException(errorMessage, e);
                } catch (UnknownHttpStatusCodeException e) {
                    throw new JAFException("Error desconocido en envío de factura. Status code desconocido", e);
                }
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new JAFException("Timeout: El envío de factura tardó más de " + timeoutMillis + "ms", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JAFException("El proceso fue interrumpido", e);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw cause instanceof JAFException jafException
                    ? jafException
                    : new JAFException("Error procesando factura", cause);
        }
    }

    // Método auxiliar para convertir branchCode
    private Integer convertBranchCode(String branchCode) {
        // "012" parses to 12. " 12" with a space, or a value beyond Integer range, throws
        // NumberFormatException and becomes the numeric-value message.
        if (branchCode == null || branchCode.isEmpty()) {
            throw new JAFException("Código de sucursal es obligatorio. Revise la configuración del sistema");
        }
        try {
            return Integer.parseInt(branchCode);
        } catch (NumberFormatException e) {
            throw new JAFException("Código de sucursal debe ser un valor numérico. Revise la configuración del sistema");
        }
    }

    /**
     * Follows the same token, encrypt, post and decrypt sequence as the other process methods.
     * Here the branch code is sent as text rather than a number, and no field is validated first.
     */
    private Map<String, Object> verifyDataCashProcess(String user, String branchCode) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                String token = getGeneratedToken();
                String requestKey = Utils.generateAES256KeyBase64();
                String currentDate = Utils.currentDate();
                Map<String, Object> dataCashFields = new LinkedHashMap<>();
                dataCashFields.put("usuario", String.valueOf(user));
                // String.valueOf sends a null branch code as the text "null".
                dataCashFields.put("codigoSucursal", String.valueOf(branchCode));
                dataCashFields.put("llave", requestKey);
                dataCashFields.put("fechaIngreso", currentDate);
                String dataCashData = toJson(dataCashFields);

                try {
                    log.info("Request to send for verify data cash: {}", dataCashData.replace(requestKey, "****"));

                    String encryptedDataCash = RSAOAEPEncryptor.encrypt(dataCashData, publicKeyLocation);
                    ParameterizedTypeReference<String> typeRef = new ParameterizedTypeReference<>() {
                    };
                    ResponseEntity<String> response = restClient.execBody(
                            HttpMethod.POST,
                            urlBase + verifyDataCashService,
                            token,
                            encryptedDataCash,
                            typeRef);

                    if (Utils.is2xxSuccessful(response)) {
                        String body = response.getBody();
                        log.info("verifyDataCashProcess body: {}", body);
                        return decryptAndParseResponse(body, requestKey, "verificar data caja");
                    }
                    throw new JAFException("Error en respuesta de consulta de verificar data caja: " + Utils.getStatusCodeValue(response));
                } catch (HttpStatusCodeException e) {
                    String errorMessage = buildErrorMessage(e, requestKey, "verificar data caja");
                    throw new JAFException(errorMessage, e);
                } catch (UnknownHttpStatusCodeException e) {
                    throw new JAFException("Error desconocido en verificar data caja. Status code desconocido", e);
                }
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new JAFException("Timeout: La consulta de verificar data caja tardó más de " + timeoutMillis + "ms", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JAFException("El proceso fue interrumpido", e);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw cause instanceof JAFException jafException
                    ? jafException
                    : new JAFException("Error procesando verificar data caja", cause);
        }
    }

    @Override
    public PersonLookupResponseDTO lookupPerson(PersonLookupRequestDTO input) throws JAFException {
        // The input is not validated or null-checked, so a null request throws a
        // NullPointerException on the getter before any network call.
        return PersonLookupMapper.mapResponseToDTO(
                personDataProcess(input.getIdentification(), input.getIdType())
        );
    }

    @Override
    public InvoiceSubmissionResponseDTO submitInvoiceRequest(InvoiceSubmissionRequestDTO input) throws JAFException {
        // Validation runs first, so bad input fails before any token is requested or any HTTP call
        // is made.
        validateInvoiceRequest(input);
        return InvoiceSubmissionMapper.mapResponseToDTO(
                generateInvoiceProcess(input)
        );
    }

    /**
     * Checks run in a fixed order and the first failure wins. Each numeric check follows its
     * non-empty check, so it never parses a null.
     */
    private void validateInvoiceRequest(InvoiceSubmissionRequestDTO input) {
        if (input == null) {
            throw new JAFException("El objeto de entrada no puede ser nulo.");
        }

        if (input.getDocumentType() == null) {
            throw new JAFException("Tipo de documento es obligatorio. Revise la configuración del sistema");
        }

        // Validación de campos obligatorios
        requireNonEmpty(input.getUser(), "Usuario");
        // requireNonEmpty builds its message as the field name plus a fixed suffix, for example
        // "Usuario. Revise la configuración del sistema".
        requireNonEmpty(input.getBranchCode(), "Código de sucursal");
        // "2147483648" is outside int range and fails here with the same message as non-numeric
        // text.
        requireInteger(input.getBranchCode());
        requireNonEmpty(input.getIdentificationNumber(), "Número de identificación");
        requireNonEmpty(input.getIdentificationType(), "Tipo de identificación");
        requireNonEmpty(input.getCommissionAmount(), "Monto de comisión");
        // "0.00" and "-1" are rejected because compareTo ignores scale and returns ≤ 0. "1e2" is
        // accepted as 100.
        requirePositiveBigDecimal(input.getCommissionAmount());
        requireNonEmpty(input.getTransactionCode(), "Código de transacción");

        // Only non-invoice document types, which the message calls credit notes, require a related
        // invoice id.
        if (!input.getDocumentType().isInvoice()) {
            requireNonEmpty(input.getRelatedInvoiceId(),
                    "Identificador de factura relacionada es obligatorio para notas de crédito");
        }
    }

    /**
     * An empty string fails, but whitespace such as " " passes, because isEmpty checks length
     * only.
     */
    private void requireNonEmpty(String value, String fieldName) {
        if (value == null || value.isEmpty()) {
            throw new JAFException(fieldName + ". Revise la configuración del sistema");
        }
    }

    private void requireInteger(String value) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new JAFException("Código de sucursal debe ser un valor numérico. Revise la configuración del sistema");
        }
    }

    private void requirePositiveBigDecimal(String value) {
        try {
            BigDecimal numericValue = new BigDecimal(value);
            if (numericValue.compareTo(BigDecimal.ZERO) <= 0) {
                throw new JAFException("Monto de comisión debe ser mayor a cero. Revise la configuración del sistema");
            }
        } catch (NumberFormatException e) {
            throw new JAFException("Monto de comisión debe ser un valor numérico válido. Revise la configuración del sistema");
        }
    }

    @Override
    public DataCashResponseDTO verifyDataCash(DataCashRequestDTO input) throws JAFException {
        // No validation is applied, and a null request throws a NullPointerException before any
        // network call.
        return DataCashMapper.mapResponseToDTO(
                verifyDataCashProcess(input.getUser(), input.getBranchCode())
        );
    }

}
