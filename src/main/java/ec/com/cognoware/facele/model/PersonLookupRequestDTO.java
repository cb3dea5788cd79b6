/*
 * Serializable Lombok-built request carrying an identification value and its id type, both as
 * strings.
 */
package ec.com.cognoware.facele.model;

import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Data
@Builder
public class PersonLookupRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identification;
	private String idType;
}
