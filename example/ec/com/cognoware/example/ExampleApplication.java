/*
 * Example of a Spring Boot application that uses the library, run against the stand-in of stubs/:
 * start the stand-in (mvn -q test-compile exec:java@stub), then run mvn -q exec:java@example.
 */
package ec.com.cognoware.example;

import ec.com.cognoware.facele.enums.DocumentType;
import ec.com.cognoware.facele.model.DataCashRequestDTO;
import ec.com.cognoware.facele.model.DataCashResponseDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionRequestDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionResponseDTO;
import ec.com.cognoware.facele.model.PersonLookupRequestDTO;
import ec.com.cognoware.facele.model.PersonLookupResponseDTO;
import ec.com.cognoware.facele.processor.JAFProvider;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Scanning ec.com.cognoware.facele, not this class's own package, is what registers the library's
 * beans in this context, JAFProvider among them.
 */
@SpringBootApplication(scanBasePackages = "ec.com.cognoware.facele")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Spring calls the returned runner once the context is up, so the four calls below run in
     * order against the service set in the library's properties.
     */
    @Bean
    CommandLineRunner run(JAFProvider provider) {
        return args -> {
            // A user without a register at the branch still comes back as an answer, with status 0
            // and a message, not as an exception.
            DataCashResponseDTO cash = provider.verifyDataCash(DataCashRequestDTO.builder().user("cajero1").branchCode("12").build());
            System.out.println("Data cash: " + cash.getStatus() + " - " + cash.getMessage());

            // The builder is kept unbuilt so the credit note below reuses the same user, branch,
            // identification and amounts, changing only the document type and the related invoice.
            InvoiceSubmissionRequestDTO.InvoiceSubmissionRequestDTOBuilder request = InvoiceSubmissionRequestDTO.builder()
                    .user("cajero1").branchCode("12").identificationNumber("1712345678").identificationType("1")
                    .commissionAmount("1.50").transactionCode("5001");
            InvoiceSubmissionResponseDTO invoice = provider.submitInvoiceRequest(request.documentType(DocumentType.INVOICE).build());
            System.out.println("Invoice: " + invoice.getInvoiceReceiptId() + " - " + invoice.getMessage());

            // A credit note needs the id of an invoice already issued, so this call relies on the
            // invoice call above having succeeded and uses the id it returned.
            InvoiceSubmissionResponseDTO creditNote = provider.submitInvoiceRequest(request.documentType(DocumentType.CREDIT_NOTE)
                    .relatedInvoiceId(invoice.getInvoiceReceiptId()).build());
            System.out.println("Credit note: " + creditNote.getInvoiceReceiptId() + " - " + creditNote.getMessage());

            // An unknown identification ends in a JAFException, which this runner does not catch,
            // so the application start fails.
            PersonLookupResponseDTO person = provider.lookupPerson(PersonLookupRequestDTO.builder().identification("1712345678").idType("1").build());
            System.out.println("Person: " + person.getPersonCode() + " " + person.getFirstName() + " " + person.getLastName() + " "
                    + person.getSecondLastName() + ", " + person.getPhoneNumber() + ", " + person.getAddress() + ", " + person.getEmail());
        };
    }
}
