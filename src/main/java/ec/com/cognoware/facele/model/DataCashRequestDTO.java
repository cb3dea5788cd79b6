/*
 * Serializable request holding a user and branch code, with Lombok generating accessors, equality
 * and a builder.
 */
package ec.com.cognoware.facele.model;

import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Data
@Builder
public class DataCashRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private String branchCode;
}
