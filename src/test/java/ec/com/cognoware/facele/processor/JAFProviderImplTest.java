/*
 * Checks that JAFProvider.submitInvoiceRequest rejects bad input with an exact JAFException
 * message before it sends anything. The properties name a key file that does not exist and port 1
 * on localhost. Any request that got past validation would therefore fail with a different
 * message, and the equality check would catch it.
 */
package ec.com.cognoware.facele.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ec.com.cognoware.facele.enums.DocumentType;
import ec.com.cognoware.facele.exception.JAFException;
import ec.com.cognoware.facele.model.InvoiceSubmissionRequestDTO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = {
        "billing.integration.public-key-location=target/no-such-key.pem",
        "billing.integration.auth.username=u",
        "billing.integration.auth.password=p",
        "billing.integration.base-url=http://localhost:1",
        "billing.integration.endpoints.token-auth=/token",
        "billing.integration.endpoints.person-lookup=/person",
        "billing.integration.endpoints.invoice-generate=/invoice",
        "billing.integration.endpoints.verify-data-cash=/cash",
        "billing.integration.http.connect-timeout-ms=10"})
class JAFProviderImplTest {

    // A nested boot configuration that scans the library package gives this test a context without
    // the example application. JAFProviderJobsTest reuses it as its configuration class.
    @SpringBootApplication(scanBasePackages = "ec.com.cognoware.facele")
    static class Library {
    }

    @Autowired
    private JAFProvider provider;

    // Builds a request that passes every check, so each case below changes a single field and the
    // message names that field. JAFProviderJobsTest imports it too.
    static InvoiceSubmissionRequestDTO.InvoiceSubmissionRequestDTOBuilder invoice() {
        return InvoiceSubmissionRequestDTO.builder().documentType(DocumentType.INVOICE).user("cajero1")
                .branchCode("12").identificationNumber("1712345678").identificationType("1")
                .commissionAmount("1.50").transactionCode("100");
    }

    private void assertRejected(String message, InvoiceSubmissionRequestDTO input) {
        // The key file does not exist, so any request would fail with another message.
        assertEquals(message, assertThrows(JAFException.class, () -> provider.submitInvoiceRequest(input)).getMessage());
    }

    @Test
    void submitInvoiceRequestRejectsInvalidInputBeforeAnyRequest() {
        // Every message except the one for a null input ends with this suffix.
        String check = ". Revise la configuración del sistema";
        // A null request is refused before any field is read, with a message that has no suffix.
        assertRejected("El objeto de entrada no puede ser nulo.", null);
        assertRejected("Tipo de documento es obligatorio" + check, invoice().documentType(null).build());
        assertRejected("Usuario" + check, invoice().user("").build());
        assertRejected("Código de sucursal debe ser un valor numérico" + check, invoice().branchCode("A1").build());
        // "0.00" fails the greater-than-zero check, and "1,50" on the next line fails the numeric
        // one, so a comma as decimal separator is not accepted.
        assertRejected("Monto de comisión debe ser mayor a cero" + check, invoice().commissionAmount("0.00").build());
        assertRejected("Monto de comisión debe ser un valor numérico válido" + check, invoice().commissionAmount("1,50").build());
        // The shared builder sets no related invoice, so switching it to a credit note alone is
        // enough to trip this rule.
        assertRejected("Identificador de factura relacionada es obligatorio para notas de crédito" + check,
                invoice().documentType(DocumentType.CREDIT_NOTE).build());
    }
}
