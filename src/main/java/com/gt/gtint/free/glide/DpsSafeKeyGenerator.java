/*
 * Maps Glide keys to hex SHA-256 file names and memoizes up to 1000 results in an LRU cache. Only
 * the lookup and the insert hold the lock, while the hash itself is computed outside it. Two
 * threads may therefore hash the same key at once, which only repeats work because both get the
 * same result.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Names files the way Glide's disk cache does (SHA-256 of the key, in hex), so pinned images can be
 * found under the same names. Glide's own generator is not public.
 */
@Singleton
public class DpsSafeKeyGenerator {
    private final LruCache<Key, String> _keyToSafeKey = new LruCache<Key, String>(1000);

    @Inject
    public DpsSafeKeyGenerator() {
    }

    public String getSafeKey(Key key) {
        String safeKey;
        synchronized (_keyToSafeKey) {
            safeKey = _keyToSafeKey.get(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(messageDigest);
                safeKey = Util.sha256BytesToHex(messageDigest.digest());
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                DpsLog.e(DpsLogCategory.PINNING, e, "Cannot compute safe key for %s", key);
                // Callers get null when hashing fails; nothing is cached in that case, so the next
                // call for the same key tries again.
                return null;
            }
            synchronized (_keyToSafeKey) {
                _keyToSafeKey.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
