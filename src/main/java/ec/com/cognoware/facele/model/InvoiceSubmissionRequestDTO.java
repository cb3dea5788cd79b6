/*
 * Serializable request for submitting a document: its DocumentType, user and branch,
 * identification number and type, commission amount, transaction code and related invoice id,
 * built through Lombok.
 */
package ec.com.cognoware.facele.model;

import ec.com.cognoware.facele.enums.DocumentType;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Data
@Builder
public class InvoiceSubmissionRequestDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocumentType documentType;
    private String user;
    private String branchCode;
    private String identificationNumber;
    private String identificationType;
    private String commissionAmount;
    private String transactionCode;
    private String relatedInvoiceId;
}
