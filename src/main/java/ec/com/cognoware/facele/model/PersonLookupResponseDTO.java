/*
 * A person found by identification: a numeric code, the identification, the name in three parts
 * and contact details, with Lombok getters, setters and builder.
 */
package ec.com.cognoware.facele.model;

import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Data
@Builder
public class PersonLookupResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer personCode;
	private Integer identificationType;
	private String identificationNumber;
	private String firstName;
	private String lastName;
	private String secondLastName;
	private String phoneNumber;
	private String address;
	private String email;
}
