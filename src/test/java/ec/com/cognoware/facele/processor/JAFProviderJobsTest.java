package ec.com.cognoware.facele.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ec.com.cognoware.facele.processor.JAFProviderImplTest.invoice;

import com.sun.net.httpserver.HttpServer;

import ec.com.cognoware.facele.enums.DocumentType;
import ec.com.cognoware.facele.exception.JAFException;
import ec.com.cognoware.facele.model.DataCashRequestDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionResponseDTO;
import ec.com.cognoware.facele.model.PersonLookupRequestDTO;
import ec.com.cognoware.facele.model.PersonLookupResponseDTO;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import stub.InvoicingServiceStub;

/**
 * The jobs of JAFProvider against the stand-in of stubs/, with the example's settings.
 */
@SpringBootTest(classes = JAFProviderImplTest.Library.class)
@TestPropertySource(locations = "file:example/application.properties")
class JAFProviderJobsTest {

    private static HttpServer stub;

    @DynamicPropertySource
    static void startStub(DynamicPropertyRegistry registry) throws Exception {
        Path keyFile = Files.createTempFile("stub-public-key", ".pem");
        // Port 0 lets the system pick a free port. Only the port and key file are overridden, so
        // the example's properties must hold these same default credentials.
        stub = InvoicingServiceStub.start(0, keyFile, InvoicingServiceStub.DEFAULT_USER, InvoicingServiceStub.DEFAULT_PASSWORD);
        registry.add("billing.integration.base-url", () -> "http://localhost:" + stub.getAddress().getPort());
        registry.add("billing.integration.public-key-location", keyFile::toString);
    }

    @AfterAll
    static void stopStub() {
        stub.stop(0);
    }

    @Autowired
    private JAFProvider provider;

    @Test
    void verifyDataCashAnswersWhetherUserHasRegisterAtBranch() {
        assertEquals(1, provider.verifyDataCash(DataCashRequestDTO.builder().user("cajero1").branchCode("12").build()).getStatus());
        var missing = provider.verifyDataCash(DataCashRequestDTO.builder().user("cajero1").branchCode("7").build());
        assertEquals(0, missing.getStatus());
        assertEquals("El usuario cajero1 no tiene caja registrada en la sucursal 7", missing.getMessage());
    }

    @Test
    void submitInvoiceReturnsNewReceiptOfBranch() {
        InvoiceSubmissionResponseDTO response = provider.submitInvoiceRequest(invoice().build());
        assertEquals(1, response.getStatus());
        assertEquals("Factura " + response.getInvoiceReceiptId() + " registrada", response.getMessage());
        assertEquals("012-", response.getInvoiceReceiptId().substring(0, 4));
    }

    @Test
    void submitCreditNoteOnlyAgainstIssuedInvoice() {
        String invoiceId = provider.submitInvoiceRequest(invoice().build()).getInvoiceReceiptId();
        InvoiceSubmissionResponseDTO creditNote = provider.submitInvoiceRequest(
                invoice().documentType(DocumentType.CREDIT_NOTE).relatedInvoiceId(invoiceId).build());
        assertEquals(1, creditNote.getStatus());
        // The credit note takes the next value of the same counter, with an NC- prefix, so its id
        // always differs from the invoice's.
        assertNotEquals(invoiceId, creditNote.getInvoiceReceiptId());

        JAFException e = assertThrows(JAFException.class, () -> provider.submitInvoiceRequest(
                invoice().documentType(DocumentType.CREDIT_NOTE).relatedInvoiceId("999-000000999").build()));
        assertEquals("No existe la factura 999-000000999", e.getMessage());
    }

    @Test
    void lookupPersonFindsKnownIdentificationOnly() {
        PersonLookupResponseDTO person = provider.lookupPerson(PersonLookupRequestDTO.builder().identification("1712345678").idType("1").build());
        assertEquals(1001, person.getPersonCode());
        assertEquals("María Andrade Vega", person.getFirstName() + " " + person.getLastName() + " " + person.getSecondLastName());
        assertEquals("maria.andrade@example.com", person.getEmail());

        JAFException e = assertThrows(JAFException.class,
                () -> provider.lookupPerson(PersonLookupRequestDTO.builder().identification("0000000000").idType("1").build()));
        assertEquals("No se encontró la persona con identificación 0000000000", e.getMessage());
    }

    @Test
    void wrongPasswordGivesServiceMessage() {
        // This changes the password on the shared bean, so the finally block must restore it;
        // otherwise every later token request would fail.
        ReflectionTestUtils.setField(provider, "password", "wrong");
        try {
            JAFException e = assertThrows(JAFException.class,
                    () -> provider.verifyDataCash(DataCashRequestDTO.builder().user("cajero1").branchCode("12").build()));
            assertEquals("Usuario o clave incorrectos", e.getMessage());
        } finally {
            ReflectionTestUtils.setField(provider, "password", InvoicingServiceStub.DEFAULT_PASSWORD);
        }
    }

    @Test
    void silentServiceTimesOutAfterConfiguredMilliseconds() throws Exception {
        // Both fields are saved first because they live on the shared bean and must be put back
        // for the other tests.
        Object urlBase = ReflectionTestUtils.getField(provider, "urlBase");
        Object timeout = ReflectionTestUtils.getField(provider, "timeoutMillis");
        // The socket is bound but never accepts or answers, so the call can only end through the
        // provider's timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            ReflectionTestUtils.setField(provider, "urlBase", "http://localhost:" + silent.getLocalPort());
            ReflectionTestUtils.setField(provider, "timeoutMillis", 500);
            // The outer ten-second limit fails the test instead of hanging it if the 500 ms
            // timeout is not applied.
            JAFException e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(JAFException.class,
                    () -> provider.verifyDataCash(DataCashRequestDTO.builder().user("cajero1").branchCode("12").build())));
            // The message ends with the configured value, here "tardó más de 500ms".
            assertTrue(e.getMessage().endsWith("tardó más de 500ms"), e.getMessage());
        } finally {
            ReflectionTestUtils.setField(provider, "urlBase", urlBase);
            ReflectionTestUtils.setField(provider, "timeoutMillis", timeout);
        }
    }
}
