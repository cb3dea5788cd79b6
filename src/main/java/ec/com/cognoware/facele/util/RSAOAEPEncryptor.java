/*
 * Handles two separate directions of protection. Outgoing text is encrypted into a compact JWE:
 * the RSA public key read from a PEM file wraps a random content key with RSA-OAEP-256, and that
 * content key encrypts the payload with A256GCM. Incoming data is decrypted with AES-CBC. It
 * arrives as base64 of a 16-byte IV followed by ciphertext, and the key is a separate base64
 * 32-byte value. Failures in every public operation are rethrown as JAFException.
 */
package ec.com.cognoware.facele.util;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSAEncrypter;

import ec.com.cognoware.facele.exception.JAFException;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.io.pem.PemReader;

public class RSAOAEPEncryptor {

	private RSAOAEPEncryptor() {		
	}

    private static String encrypt(String payload, RSAPublicKey publicKey) {
        JWEHeader header = new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM);
        JWEObject jweObject = new JWEObject(header, new Payload(payload));
        RSAEncrypter encrypter = new RSAEncrypter(publicKey);
        try {
            jweObject.encrypt(encrypter);
        } catch (JOSEException e) {
            throw new JAFException("Error cifrando con RSA-OAEP", e);
        }
        // Serialization needs the object to be in the encrypted state, so it must come after a
        // successful encrypt.
        return jweObject.serialize();
    }

    /**
     * Only the first PEM block is read, and its content must be X.509 SubjectPublicKeyInfo, as in
     * a "PUBLIC KEY" block. A PKCS#1 "RSA PUBLIC KEY" block fails as an invalid key spec.
     */
    public static RSAPublicKey loadPublicKey(String filename) {
        try (PemReader pemReader = new PemReader(new FileReader(filename))) {
            byte[] keyBytes = pemReader.readPemObject().getContent();
            X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPublicKey) keyFactory.generatePublic(keySpecX509);
        } catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new JAFException("Error cargando la clave pública", e);
        }
    }
    
    private static SecretKeySpec decodeKey(String base64Key) {
        // For example, a 44-character base64 string ending in one '=' decodes to 32 bytes and
        // passes. Malformed base64 makes the decoder throw IllegalArgumentException.
        byte[] keyBytes = Base64.getDecoder().decode(base64Key);

        if (keyBytes.length != Constants.KEY_SIZE) {
            throw new IllegalArgumentException("La clave AES debe tener 32 bytes exactos");
        }

        return new SecretKeySpec(keyBytes, "AES");
    }
    
    /**
     * publicKeyLocation is a PEM file path, not key text, and the file is read again on every call.
     */
    public static String encrypt(String data,  String publicKeyLocation) {
		RSAPublicKey key = loadPublicKey(publicKeyLocation);
		return encrypt(data, key);
	}
    
    public static String decrypt(String encryptedBase64, String base64Key) {

        try {

            // A null or empty input returns "" before the key is decoded, so an invalid key goes
            // unnoticed here.
            if (encryptedBase64 == null || encryptedBase64.isEmpty()) {
                return "";
            }

            // Quita comillas y espacios sobrantes
            String cleanedBase64 = encryptedBase64
                    .replace("\"", "")
                    .trim();

            byte[] combined = Base64.getDecoder().decode(cleanedBase64);

            // Los primeros bytes son el IV, el resto el texto cifrado
            byte[] iv = Arrays.copyOfRange(combined, 0, Constants.IV_SIZE);
            byte[] encrypted = Arrays.copyOfRange(
                    combined,
                    Constants.IV_SIZE,
                    combined.length
            );

            Cipher cipher = Cipher.getInstance(Constants.AES_ALGORITHM);
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    decodeKey(base64Key),
                    new IvParameterSpec(iv)
            );

            // doFinal also strips the PKCS5 padding. A wrong key or IV usually shows up here as a
            // padding error.
            byte[] decrypted = cipher.doFinal(encrypted);

            return new String(decrypted, StandardCharsets.UTF_8);

        } catch (Exception e) {
            // This also catches the key-length IllegalArgumentException from decodeKey, so callers
            // only ever see JAFException.
            throw new JAFException("Error descifrando datos", e);
        }
    }
}
