/*
 * Defines two document kinds, each carrying a string code equal to its constant name and an
 * invoice flag.
 */
package ec.com.cognoware.facele.enums;

public enum DocumentType {

	INVOICE("INVOICE", true), CREDIT_NOTE("CREDIT_NOTE", false);

	private final String code;
	private final boolean isInvoice;

	DocumentType(String code, boolean isInvoice) {
		this.code = code;
		this.isInvoice = isInvoice;
	}

	public String getCode() {
		return code;
	}

	public boolean isInvoice() {
		return isInvoice;
	}
}
