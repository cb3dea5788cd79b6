/*
 * Declares three operations that each take a request object and return a response object, failing
 * with JAFException. JAFProviderImpl in this package implements them by calling remote REST
 * services.
 */
package ec.com.cognoware.facele.processor;

import ec.com.cognoware.facele.exception.JAFException;
import ec.com.cognoware.facele.model.DataCashRequestDTO;
import ec.com.cognoware.facele.model.DataCashResponseDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionRequestDTO;
import ec.com.cognoware.facele.model.InvoiceSubmissionResponseDTO;
import ec.com.cognoware.facele.model.PersonLookupRequestDTO;
import ec.com.cognoware.facele.model.PersonLookupResponseDTO;

public interface JAFProvider {

    DataCashResponseDTO verifyDataCash(DataCashRequestDTO input) throws JAFException;

    InvoiceSubmissionResponseDTO submitInvoiceRequest(InvoiceSubmissionRequestDTO input) throws JAFException;

    PersonLookupResponseDTO lookupPerson(PersonLookupRequestDTO input) throws JAFException;

}
