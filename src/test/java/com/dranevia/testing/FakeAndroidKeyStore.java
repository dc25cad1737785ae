/*
 * Registers, once per JVM, a JCA provider named "AndroidKeyStore" with a KeyStore and an AES
 * KeyGenerator, both backed by the static KEYS map. Generating a key from a KeyGenParameterSpec
 * stores it under the spec's alias, and the KeyStore then returns it by that alias. Keys live only
 * in memory and are shared by every Store instance. Only secret-key entries are supported:
 * certificate lookups give null or false, and byte or certificate entries throw.
 */
package com.dranevia.testing;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The host JVM has no Android keystore; androidx.security's MasterKey / EncryptedSharedPreferences
 * (the app's SecureSharedPrefs) ask for "AndroidKeyStore". {@link #install()} registers a JCA provider
 * of that name holding AES keys in memory: a KeyStore and an AES KeyGenerator that takes the
 * KeyGenParameterSpec and stores the key under its alias. Encryption itself runs on the JDK's AES.
 */
public final class FakeAndroidKeyStore {
    /**
     * Static and concurrent, so keys outlive a single KeyStore or generator instance and persist
     * across tests in the same class loader.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private FakeAndroidKeyStore() {
    }

    public static synchronized void install() {
        // Makes repeat calls no-ops; the synchronized method stops two callers from both passing
        // this check and adding two providers.
        if (Security.getProvider("AndroidKeyStore") != null) return;
        // An anonymous subclass is used because Provider's constructors are protected.
        Provider p = new Provider("AndroidKeyStore", "1.0", "in-memory Android keystore for tests") {
        };
        // JCA creates these classes by name through reflection, so they must stay public with
        // no-argument constructors.
        p.put("KeyStore.AndroidKeyStore", Store.class.getName());
        p.put("KeyGenerator.AES", AesGenerator.class.getName());
        Security.addProvider(p);
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date is the time of the call, not a stored creation time.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * The cast means a non-secret key fails with ClassCastException.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load do nothing; a KeyStore.load call, which JCA requires before use,
         * therefore succeeds with any stream.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineProbe(InputStream stream) { return false; }
        /**
         * The protection parameter is ignored; an unknown alias gives null.
         */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey k = KEYS.get(alias);
            return k == null ? null : new KeyStore.SecretKeyEntry(k);
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        /**
         * Used when no size is given, for example when only engineInit(SecureRandom) runs.
         */
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        /**
         * A null argument keeps the current SecureRandom.
         */
        @Override protected void engineInit(SecureRandom r) { if (r != null) random = r; }
        @Override protected void engineInit(int keysize, SecureRandom r) { bits = keysize; engineInit(r); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) {
            // Any other parameter spec type fails this cast.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // A size of zero or less keeps the current bits; a spec size of 128 sets bits to 128.
            if (spec.getKeySize() > 0) bits = spec.getKeySize();
            engineInit(r);
        }
        @Override protected SecretKey engineGenerateKey() {
            // Bits are turned into bytes by integer division, for example 256 into 32 bytes.
            byte[] b = new byte[bits / 8];
            random.nextBytes(b);
            SecretKey key = new SecretKeySpec(b, "AES");
            // Without an alias from a spec, the key is returned but not kept in KEYS.
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }
}
