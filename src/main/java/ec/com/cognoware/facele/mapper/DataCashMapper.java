/*
 * Turns a raw response map into a DataCashResponseDTO.
 */
package ec.com.cognoware.facele.mapper;

import ec.com.cognoware.facele.model.DataCashResponseDTO;

import java.util.Map;

public class DataCashMapper {

	private DataCashMapper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A missing key yields null; a value of another type throws ClassCastException.
	 */
	public static DataCashResponseDTO mapResponseToDTO(Map<String, Object> response) {
		return DataCashResponseDTO.builder()
				.status((Integer) response.get("estado"))
				.message((String) response.get("mensaje"))
				.build();
	}
}
