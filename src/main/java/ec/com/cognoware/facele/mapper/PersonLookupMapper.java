/*
 * Turns a raw person-lookup response map into a PersonLookupResponseDTO, copying nine keyed values
 * by direct cast.
 */
package ec.com.cognoware.facele.mapper;

import ec.com.cognoware.facele.model.PersonLookupResponseDTO;

import java.util.Map;

public class PersonLookupMapper {

	private PersonLookupMapper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * codigoPersona and tipoIdentificacion must hold Integers and the other seven keys Strings, or
	 * the cast throws ClassCastException; an absent key leaves its field null.
	 */
	public static PersonLookupResponseDTO mapResponseToDTO(Map<String, Object> response) {
		return PersonLookupResponseDTO.builder()
				.personCode((Integer) response.get("codigoPersona"))
				.identificationType((Integer) response.get("tipoIdentificacion"))
				.identificationNumber((String) response.get("identificacion"))
				.firstName((String) response.get("nombre"))
				.lastName((String) response.get("primerApellido"))
				.secondLastName((String) response.get("segundoApellido"))
				.phoneNumber((String) response.get("telefono"))
				.address((String) response.get("direccion"))
				.email((String) response.get("correo"))
				.build();
	}
}
