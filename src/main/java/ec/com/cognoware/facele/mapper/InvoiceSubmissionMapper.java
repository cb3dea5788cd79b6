/*
 * Turns a raw submission response map into an InvoiceSubmissionResponseDTO by casting three keys.
 */
package ec.com.cognoware.facele.mapper;

import ec.com.cognoware.facele.model.InvoiceSubmissionResponseDTO;

import java.util.Map;

public class InvoiceSubmissionMapper {

	private InvoiceSubmissionMapper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * estado must hold an Integer, else the cast throws ClassCastException; absent keys leave
	 * fields null.
	 */
	public static InvoiceSubmissionResponseDTO mapResponseToDTO(Map<String, Object> response) {
		return InvoiceSubmissionResponseDTO.builder()
				.invoiceReceiptId((String) response.get("idComprobanteFactura"))
				.status((Integer) response.get("estado"))
				.message((String) response.get("mensaje"))
				.build();
	}
}
