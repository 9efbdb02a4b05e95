/*
 * Glide cache Key built from a string id plus a signature key. It equals another only when both id
 * and signature match, and feeds the id's UTF-8 bytes followed by the signature into a digest; the
 * fetcher passes it to DpsSafeKeyGenerator to get a file name.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class DpsOriginalKey implements Key{

    private final String id;
    private final Key signature;

    public DpsOriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof keeps equality symmetric if subclasses
        // appear.
        if (o == null || getClass() != o.getClass()) return false;

        DpsOriginalKey dpsOriginalKey = (DpsOriginalKey) o;

        return id.equals(dpsOriginalKey.id)
                && signature.equals(dpsOriginalKey.signature);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id goes in before the signature; this order is part of the digest, so changing it
        // changes every derived file name.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
