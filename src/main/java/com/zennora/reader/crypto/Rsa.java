package com.zennora.reader.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of request bodies and headers with the servers' public keys: NV2 for the app's
 * server, NADV2 for the ad server. The data is cut into blocks that fit the key
 * (RSA/ECB/PKCS1Padding), the encrypted blocks are joined and the result is Base64 text.
 * <p>
 * The keys are the public halves of the key pairs the stand-in backend (stubs/backend-data)
 * decrypts with; the production servers' keys are not part of this source.
 */
public class Rsa {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final String NV2_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApViXsaSmCfX83D6ESswYVB19q9s2wa3ylO1C"
            + "avsWNL0cx/GlHONvM/UE2KJbp9PZL3FVY8nK4aWUZS2MqfYtoUiaRqQw1RQeFMxKA/8ZZrDKx+ciQ34N"
            + "7LldH+8OlgftndSi7BNPrUE6nr2Dxbxs+bgHhzLrXj7gfj9VYq/fJhKTCE7ef7GCg/ME7TDbSWyjA7aa"
            + "M6WChEbfWTyH2GuXR+78Qt7eJx8oT/s4y8bGuqaW01d/l007y66ZqH5+qq8T9EuynnmE+MGd19IJgX6G"
            + "WNi049//nBD/DQfCjk5hYjpADUqC77T8Yc0RF/QuP4VG90xPvDxsDQ+3WX/tdwKnFwIDAQAB";

    private static final String NADV2_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApyVeUTjAQHu5mtd8XWvUIwe9cfA2le0BN3WO"
            + "rUpFPOF5Ov2cDQu/AxH7MftaSmQGZ7QFor2AyOXUmx8FcnvEOvzWqutnAeNtWyouqKiRTfXlS5lHCkEY"
            + "VpZZFK8jktgChkN0sDZTU53JF8go1TF7K3IIkogtcze/1G9RbJgyk3hPnUCfy5VPwE9kSosQQWmI1/8a"
            + "2OApPJ6Jg1I5zkMf46B6kErl+QehdGQrMjbVuyqMTPX599a7gFyjX8nMrioZXA+MYY/lRKNYJ1lEoAK1"
            + "b7sGiT9BfhBNTMOg78Ch8RZd2U7I4HPnkOQ93pS6cmRX8SXdfkI2M1I1a2lyPni7zQIDAQAB";

    public static String encryptNV2(String text) {
        return encrypt(text.getBytes(StandardCharsets.UTF_8), NV2_PUBLIC_KEY);
    }

    public static String encryptNV2(byte[] data) {
        return encrypt(data, NV2_PUBLIC_KEY);
    }

    public static String encryptNADV2(String text) {
        return encrypt(text.getBytes(StandardCharsets.UTF_8), NADV2_PUBLIC_KEY);
    }

    private static String encrypt(byte[] data, String base64Key) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
