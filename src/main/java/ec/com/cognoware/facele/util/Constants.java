/*
 * Holds shared constants: AES decryption settings, a date pattern, and JSON templates that callers
 * fill positionally with String.format.
 */
package ec.com.cognoware.facele.util;

public class Constants {

	private Constants() {
        throw new IllegalStateException("Utility class");
    }
	
	/**
	 * CBC needs a separate IV per message, and PKCS5 padding makes the ciphertext a whole number
	 * of 16-byte blocks.
	 */
	public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";	
	/**
	 * 32 bytes makes this AES-256.
	 */
	public static final int KEY_SIZE = 32;
    public static final int IV_SIZE  = 16;
    /**
     * Placeholders without quotes, such as %1$s, %3$s, %6$s and %7$s, are inserted raw, so the
     * caller must pass text that is already valid JSON there.
     */
    public static final String INVOICE_DATA_FORMAT = "{\"factura\": %1$s,"
            + "\"usuario\": \"%2$s\","
            + "\"codigoSucursal\": %3$s,"
            + "\"identificacion\": \"%4$s\","
            + "\"tipoIdentificacion\": \"%5$s\","
            + "\"comision\": %6$s,"
            + "\"codigoTrx\": %7$s,"
            + "\"idComprobanteFactura\": \"%8$s\","
            + "\"llave\":\"%9$s\","
            + "\"fechaIngreso\":\"%10$s\"}";
    public static final String PERSON_DATA_FORMAT = "{\"tipoIdentificacion\": %1$s,"
            + "\"identificacion\": \"%2$s\","
            + "\"llave\":\"%3$s\","
            + "\"fechaIngreso\":\"%4$s\"}";
    
    public static final String LOGIN_FORMAT = "{\"usuario\": \"%1$s\","
            + "\"clave\": \"%2$s\","
            + "\"llave\":\"%3$s\","
            + "\"fechaIngreso\":\"%4$s\"}";
    
    public static final String DATA_CASH_FORMAT = "{\"usuario\": \"%1$s\","
            + "\"codigoSucursal\": \"%2$s\","
            + "\"llave\":\"%3$s\","
            + "\"fechaIngreso\":\"%4$s\"}";
}
