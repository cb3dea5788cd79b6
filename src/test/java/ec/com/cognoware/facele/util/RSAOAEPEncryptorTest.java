package ec.com.cognoware.facele.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ec.com.cognoware.facele.exception.JAFException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class RSAOAEPEncryptorTest {

    @Test
    void decryptReadsServiceBodyUnderItsKeyOnly() throws Exception {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 3);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal("{\"token\":\"abc\"}".getBytes(StandardCharsets.UTF_8));
        // One buffer holds the IV, then the ciphertext, sized 16 plus the ciphertext length,
        // before Base64 encoding.
        String body = Base64.getEncoder().encodeToString(ByteBuffer.allocate(16 + encrypted.length).put(iv).put(encrypted).array());

        // The body is passed wrapped in double quotes, as a JSON string, and still decrypts. The
        // key is Base64 text, in the same form Utils.generateAES256KeyBase64 returns.
        assertEquals("{\"token\":\"abc\"}", RSAOAEPEncryptor.decrypt("\"" + body + "\"", Base64.getEncoder().encodeToString(key)));
        // With these fixed bytes, the wrong key gives a bad padding.
        Arrays.fill(key, (byte) 8);
        String wrongKey = Base64.getEncoder().encodeToString(key);
        // A decryption failure comes out as JAFException, not as the cipher's own exception.
        assertThrows(JAFException.class, () -> RSAOAEPEncryptor.decrypt(body, wrongKey));
    }
}
