package com.gallarix.dexloader;

import android.content.Context;

import com.google.gson.Gson;
import com.gallarix.core.shared.model.EncryptionData;
import com.gallarix.io.IoUtils;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

/**
 * Decrypts the bundled "data.dex" asset into private app storage, checks it against an expected
 * SHA-256, and creates a class loader over it.
 */
public class DexLoader implements Serializable {
	private final ConfigPersistenceManager persistenceManager;
	private final Context context;
	private final DexKeyRetriever dexKeyRetriever;
	private final SecurityChecker baseUtils;
	private final Object lock;
	private File dexFile;
	private volatile boolean loaded;

	@Inject
    public DexLoader(Context context,
                     ConfigPersistenceManager persistenceManager,
                     SecurityChecker baseUtils,
                     DexKeyRetriever dexKeyRetriever) {

		this.context = context;
		this.persistenceManager = persistenceManager;
		this.baseUtils = baseUtils;
		this.dexKeyRetriever = dexKeyRetriever;
		loaded = false;
		lock = new Object();
	}

	/**
	 * Uses key data cached in preferences first. If nothing is cached, the cache can't be parsed,
	 * or decryption with it fails, the data is fetched from the retriever. A failure with fetched
	 * data is rethrown and no second fetch happens.
	 */
	private void loadDex() throws Exception {
		Log2.info(LogTag.DEX_LOADER,"loading dex");

		EncryptionData encryptionData;
		boolean fetchAndDecrypt = false;

		try {
			String encryptionDataJSON = persistenceManager.getString(ConfigPersistenceManager.StringConfigKey.DEX_KEYS);
			if (encryptionDataJSON != null) {
				encryptionData = new Gson().fromJson(encryptionDataJSON, EncryptionData.class);
			} else {
				fetchAndDecrypt = true;
				encryptionData = null;
			}
		} catch (Exception e) {
			fetchAndDecrypt = true;
			encryptionData = null;
		}

		// The target path must be set before decryptAndSaveDex, which writes to this.dexFile.
		this.dexFile = getDexFile();
		try {
			decryptAndSaveDex(fetchAndDecrypt ? loadEncryptionData() : encryptionData);
		} catch (Exception e) {
			if (fetchAndDecrypt) {
				throw e;
			}

			decryptAndSaveDex(loadEncryptionData());
		}
	}

	private File getDexFile() {
		return new File(context.getDir("dex", Context.MODE_PRIVATE), "data.dex");
	}

	/**
	 * A match marks the dex as loaded, so later readiness checks skip hashing. The file is read
	 * under lock so hashing never overlaps a write.
	 */
	private boolean isDexUpToDate() {
		String hashFromBuild = getBuildHash();
		File existingDexFile = getDexFile();
		String hashFromExistingDex;
		synchronized (lock) {
			hashFromExistingDex = baseUtils.sha256File(existingDexFile);
		}
		// A null hash from the file check counts as a mismatch.
		boolean equals = hashFromBuild.equalsIgnoreCase(hashFromExistingDex);
		if (equals) {
			loaded = true;
		}
		return equals;
	}

	/**
	 * Does not check that the dex file exists or is current. Optimized output goes to the private
	 * "outdex" directory.
	 */
	public DexClassLoader createClassLoader() {
		this.dexFile = getDexFile();
		File outputDir = context.getDir("outdex", Context.MODE_PRIVATE);
		File outputFile = new File(outputDir, "data.dex");
		DexClassLoader dexClassLoader = new DexClassLoader(this.dexFile.getAbsolutePath(), outputDir.getAbsolutePath(), null, context.getClassLoader());
		// make output file readable by the owner only
		outputFile.setReadable(false, false);
		// After read access is cleared for everyone, it is granted back to the owner only.
		outputFile.setReadable(true, true);
		return dexClassLoader;
	}

	EncryptionData loadEncryptionData() throws Exception {
		return this.dexKeyRetriever.fetchEncryptionData();
	}

	public synchronized boolean isDexReady() {
	    return loaded || isDexUpToDate();
	}

	/**
	 * Returns true if the dex is already current or was decrypted without error; any failure is
	 * logged and reported as false. loadDex does not set loaded, so the next check hashes the new
	 * file.
	 */
	public synchronized boolean ensureDexLoaded() {
        try {
            if (isDexReady()) {
                return true;
            }

            loadDex();
            return true;
        } catch (final Exception e){
			Log2.error(LogTag.DEX_LOADER,"error loading dex",e);
        	return false;
		}
	}

	void decryptAndSaveDex(final EncryptionData encryptionData) throws Exception {
		// The lock is held for the whole write so isDexUpToDate never hashes a half-written file.
		// Any existing file is overwritten.
		synchronized(lock) {
			InputStream in = null;
			OutputStream out = null;

			try {
				Log2.info(LogTag.DEX_LOADER,"Decrypting dex and saving new file to internal storage");
				in = new BufferedInputStream(createDecryptingStream(context.getAssets().open("data.dex"), encryptionData));
				out = new BufferedOutputStream(new FileOutputStream(this.dexFile));
				IoUtils.copy(in, out);
				Log2.info(LogTag.DEX_LOADER,"Saved new decrypted dex file in the internal storage");
			} catch (Exception e) {
				Log2.warning(LogTag.DEX_LOADER,"Failed to decrypt and save file to internal storage", e);
				throw e;
			} finally {
				IoUtils.closeQuietly(out);
				IoUtils.closeQuietly(in);
			}
		}
	}


	private InputStream createDecryptingStream(final InputStream is, final EncryptionData encryptionData) throws Exception {
		// The decoded key length decides the AES key size. Only the first block-size bytes of the
		// IV are used, which is 16 for AES.
		byte[] key = hexToBytes(encryptionData.getKey());
		byte[] iv = hexToBytes(encryptionData.getIv());

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(iv, 0, cipher.getBlockSize()));

		return new CipherInputStream(is, cipher);
	}

	private byte[] hexToBytes(final String s) {
		// "0a" parses to {0x0a}. "ff" parses to {0x00, 0xff}, and dropping the sign byte leaves
		// {0xff}.
		byte[] decoded = new BigInteger(s, 16).toByteArray();
		// drop the leading sign byte that BigInteger adds
		if (decoded[0] == 0) {
			byte[] tmp = new byte[decoded.length - 1];
			System.arraycopy(decoded, 1, tmp, 0, tmp.length);
			decoded = tmp;
		}
		return decoded;
	}

	// expected hash of the decrypted dex file
	String getBuildHash() {

		// Compared case-insensitively with the hex hash of the stored file, so a new asset needs a
		// new value here.
		return "824795f9f9b18ca7d494fe88d2b62f33f2918bef5f41aec30964a200ec2c7e40";

	}
}
