/*
 * Answer of the cash-register check: a numeric status and the service's message.
 */
package ec.com.cognoware.facele.model;

import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Data
@Builder
public class DataCashResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer status;
	private String message;
}
