/*
 * Reads APK signing certificates through PackageManager and compares them, either byte for byte
 * against this app's own signature or as upper-case MD5 and SHA-1 hex hashes. This app's signature
 * is looked up once and kept in a static field, while other packages are looked up on every call.
 * The methods return null or false when the context, package or certificate cannot be had.
 */
package app.whitelist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import utils.HashUtils;
import common.IoUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AppSignatureVerifier {
    /**
     * Volatile so a signature stored by one thread is seen by others; a racing first lookup just
     * repeats the same query.
     */
    private static volatile Signature cachedSignature;

    Signature getCachedSignature() {
        if (cachedSignature != null) {
            return cachedSignature;
        }
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        // A null lookup result is stored too, so the next call tries again.
        cachedSignature = getPackageSignature(context, context.getPackageName());
        return cachedSignature;
    }

    Signature getPackageSignature(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            // Flag 64 is GET_SIGNATURES; only the first signer is used.
            PackageInfo pkInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            return pkInfo.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public AppSignatureHash getSignatureHash(Context context, String packageName) {
        ByteArrayInputStream cert = null;
        try {
            Signature signature = getPackageSignature(context, packageName);
            if (signature != null) {
                byte[] data = signature.toByteArray();
                cert = new ByteArrayInputStream(data);
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(cert);
                // An expired or not yet valid certificate throws a CertificateException subclass,
                // so the method returns null.
                x509Cert.checkValidity();
                // Hashes cover the raw certificate bytes, not the parsed form.
                String md5 = HashUtils.md5Hex(data).toUpperCase();
                String sh1 = HashUtils.sha1Hex(data).toUpperCase();
                return new AppSignatureHash.Builder().sha1(sh1).md5(md5).build();
            }
        } catch (CertificateException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(cert);
        }
        return null;
    }

    public AppSignatureHash getSignatureHashForPackage(String packageName) {
        Context context = AppContextHolder.getContext();
        if (context != null && !TextUtils.isEmpty(packageName)) {
            return getSignatureHash(context, packageName);
        }
        return null;
    }

    public boolean isSignatureMatch(String packageName) {
        Signature signatureSelf = getCachedSignature();
        Signature signatureTarget = getPackageSignature(AppContextHolder.getContext(), packageName);
        return signatureSelf != null && signatureTarget != null
                && Arrays.equals(signatureSelf.toByteArray(), signatureTarget.toByteArray());
    }
}
