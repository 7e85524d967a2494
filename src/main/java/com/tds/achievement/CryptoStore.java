/*
 * Holds one AES key under a fixed alias and uses it to encrypt and decrypt strings in CBC mode
 * with PKCS7 padding. From API 23 the key lives in the Android keystore. Below that, it is
 * generated locally and kept in a default-type keystore saved to a file in the app's files
 * directory. getInstance loads the store, creates the key if the alias is absent and wraps the
 * store, while encrypt and decrypt look the key up again on every call. Results travel as
 * EncryptedPayload, whose string form joins the Base64 ciphertext and the IV with a [i] marker.
 */
package com.tds.achievement;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.log.Logger;
import app.sdk.common.log.LogManager;

/**
 * Instances come only from getInstance, and each holds a loaded keystore that already contains the
 * key alias.
 */
public class CryptoStore {
    private static final Logger LOG;
    private static final String TAG;

    /**
     * The keystore file is read and written only below API 23.
     */
    public static final String CRYPTO_FILE_NAME = "crypto";

    /**
     * Generation and lookup both use this alias. If the alias changes, the stored key is no longer
     * found, a new one is generated, and earlier ciphertext can no longer be decrypted.
     */
    public static final String KEY_ALIAS = "default_secretkey_name";
    private KeyStore keyStore;
    static {
        TAG = "f";
        LOG = LogManager.getLogger("achievement_log");
    }

    private CryptoStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    private static KeyGenerator createKeyGenerator() throws Exception {
        KeyGenerator keyGenerator;
        // On API 23 and up, the key is generated inside the Android keystore and limited to CBC
        // with PKCS7 padding, matching the transformation that encrypt and decrypt request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(KEY_ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
        } else {
            keyGenerator = KeyGenerator.getInstance("AES");
            // Without the Android keystore the key is generated locally; the extra seed
            // only supplements the system-seeded generator.
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.setSeed(createSeed());
            // Generates a 128-bit key.
            keyGenerator.init(128, secureRandom);
        }

        return keyGenerator;
    }

    /**
     * Packs wall-clock time, the nanosecond counter, the process and user ids (8, 8, 4 and 4
     * bytes) and then the board name's bytes into one array.
     */
    private static byte[] createSeed() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(System.currentTimeMillis());
            dos.writeLong(System.nanoTime());
            dos.writeInt(android.os.Process.myPid());
            dos.writeInt(android.os.Process.myUid());
            // getBytes without a charset uses the platform default.
            dos.write(Build.BOARD.getBytes());

            return baos.toByteArray();
        } catch (IOException e) {
            throw new SecurityException("Failed to generate seed", e);
        }
    }

    /**
     * Synchronized, so two concurrent first calls cannot both find the alias missing and each
     * generate a key. Returns null on any failure, so callers must check the result.
     */
    public synchronized static CryptoStore getInstance(Context context) {
        File tdsSafeFile = new File(context.getFilesDir(), CRYPTO_FILE_NAME);
        try {
            KeyStore keyStore = loadKeyStore(tdsSafeFile);
            ensureKey(keyStore, tdsSafeFile);
            return new CryptoStore(keyStore);
        } catch (Exception e) {
            LOG.error(TAG, e);
        }
        return null;
    }

    /**
     * Below API 23, a missing file is created and an empty store is used. An empty or unreadable
     * file also yields an empty store, whose new key is then written over it. No password is used
     * for loading.
     */
    private static KeyStore loadKeyStore(File tdsFile) throws Exception {
        KeyStore keyStore;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } else {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (!tdsFile.exists()) {
                boolean created = tdsFile.createNewFile();
                if (!created) {
                    throw new SecurityException("创建内部存储文件失败");
                }
                keyStore.load(null, null);
            } else if (tdsFile.length() > 0) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(tdsFile);
                    keyStore.load(inputStream, null);
                    inputStream.close();
                } catch (Exception e) {
                    LOG.error(TAG, e);
                    // A store that fails to load is replaced by an empty one. ensureKey then finds
                    // no alias and generates a fresh key, and data encrypted with the old key
                    // becomes unreadable.
                    keyStore.load(null, null);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                keyStore.load(null, null);
            }

        }
        return keyStore;
    }

    /**
     * When the lookup throws, the error is logged and null is returned instead of a key.
     */
    private static SecretKey loadKey(KeyStore keyStore) {
        try {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        } catch (Exception e) {
            LOG.error(TAG, e);
        }
        return null;

    }

    /**
     * Generates only when the alias is absent, so an existing key is reused across instances and
     * restarts.
     */
    private static void ensureKey(KeyStore keyStore, File tdsFile) throws Exception {
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            SecretKey secretKey = createKeyGenerator().generateKey();
            saveKey(keyStore, tdsFile, secretKey);
        }
    }

    private static void saveKey(KeyStore keyStore, File tdsFile, SecretKey secretKey)
            throws Exception {
        // Null password and null certificate chain; a secret key entry takes no chain.
        keyStore.setKeyEntry(KEY_ALIAS, secretKey, null, null);
        // The Android keystore persists entries itself; the file-based store must be written out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(tdsFile);
                // Rewrites the whole file with the store's current contents.
                keyStore.store(outputStream, null);
                outputStream.close();
            } catch (Exception e) {
                LOG.error(TAG, e);
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    /**
     * Reverses encrypt: the IV comes from the payload, the Base64 text is decoded to ciphertext,
     * and the unpadded result is read as UTF-8. Any failure, such as a wrong key or damaged data,
     * is logged and null is returned.
     */
    public String decrypt(EncryptedPayload encryptedPayload) {
        long start = System.currentTimeMillis();
        LOG.debug(TAG, "Decrypt start:" + start);
        try {
            SecretKey secretKey = loadKey(keyStore);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(encryptedPayload.getIv()));
            byte[] encodedBytes = Base64.decode(encryptedPayload.getEncoded(), Base64.NO_WRAP);
            byte[] decodedBytes = cipher.doFinal(encodedBytes);
            long end = System.currentTimeMillis();
            LOG.debug(TAG, "Decrypt end:" + end + "|" + (end - start));
            return CharsetCodec.utf8ToString(decodedBytes);
        } catch (Exception e) {
            LOG.error(TAG, e);
        }
        return null;
    }

    public EncryptedPayload encrypt(String name, String plainText) {
        long start = System.currentTimeMillis();
        LOG.debug(TAG, "Encrypt start:" + start);
        try {
            SecretKey secretKey = loadKey(keyStore);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // No IV is supplied, so the cipher produces one itself. It is read back after
            // encryption and must be stored with the ciphertext, because decrypt needs it.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] rawBytes = CharsetCodec.utf8Bytes(plainText);
            byte[] encodedBytes = cipher.doFinal(rawBytes);
            byte[] iv = cipher.getIV();
            String base64Encoded = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            long end = System.currentTimeMillis();
            LOG.debug(TAG, "Encrypt end:" + end + "|" + (end - start));
            // name is only carried along and plays no part in encryption.
            return new EncryptedPayload(name, base64Encoded, iv);
        } catch (Exception e) {
            LOG.error(TAG, e);
        }
        return null;
    }

    public static class EncryptedPayload {
        String encoded;

        String name;
        byte[] iv;

        /**
         * Parses the form produced by toString: ciphertext, then "[i]", then the IV as Latin-1
         * text. An empty string leaves all fields null, and a string without the marker makes
         * indexOf return -1, so substring throws.
         */
        public EncryptedPayload(String fileName, String encodedStr) {
            if (TextUtils.isEmpty(encodedStr)) {
                return;
            }
            int index = encodedStr.indexOf("[i]");
            this.name = fileName;
            this.encoded = encodedStr.substring(0, index);
            // Skips the three characters of the marker. Base64 text never contains '[', so the
            // first marker found is the separator even if the IV bytes contain one.
            this.iv = CharsetCodec.latin1Bytes(encodedStr.substring(index + 3));
        }

        public EncryptedPayload(String fileName, String encoded, byte[] iv) {
            this.name = fileName;
            this.encoded = encoded;
            this.iv = iv;
        }

        public String getEncoded() {
            return encoded;
        }

        public byte[] getIv() {
            return iv;
        }

        @Override
        public String toString() {
            // Latin-1 maps each byte value from 0 to 255 to exactly one character and back, so the
            // IV passes through the string unchanged, which UTF-8 would not guarantee.
            return encoded + "[i]" + CharsetCodec.latin1ToString(iv);
        }
    }

    /**
     * UTF-8 is used for plaintext, and Latin-1 for IV bytes kept inside strings.
     */
    private static class CharsetCodec {
        public static byte[] latin1Bytes(String string) {
            return string.getBytes(StandardCharsets.ISO_8859_1);
        }

        public static String latin1ToString(byte[] bytes) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }

        public static byte[] utf8Bytes(String string) {
            return string.getBytes(StandardCharsets.UTF_8);
        }

        public static String utf8ToString(byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
