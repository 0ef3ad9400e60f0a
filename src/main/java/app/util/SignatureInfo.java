/*
 * Reads the first signing certificate of an installed package and returns its MD5 and SHA-1
 * digests, upper-cased from HashUtils.md5Hex and sha1Hex, in an AppSignatureHash. getCertInfo gets
 * the signature through getSignature, parses it as X.509 only to check its validity dates, and
 * hashes the raw signature bytes. A null context, an unknown package, or a certificate that fails
 * to parse or is expired or not yet valid gives null.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import utils.HashUtils;
import common.IoUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public abstract class SignatureInfo {
    private static Signature getSignature(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo packageInfo
                    = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signer is used; any further signatures are ignored.
            return signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static AppSignatureHash getCertInfo(Context context, String packageName) {
        ByteArrayInputStream inputStream = null;
        try {
            Signature signature = getSignature(context, packageName);
            if (signature == null) {
                return null;
            }

            byte[] signBytes = signature.toByteArray();
            inputStream = new ByteArrayInputStream(signBytes);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            // CertificateExpiredException and CertificateNotYetValidException extend
            // CertificateException, so an out-of-date certificate lands in the null-returning
            // catch.
            cert.checkValidity();

            String firstHash = HashUtils.md5Hex(signBytes).toUpperCase();
            String secondHash = HashUtils.sha1Hex(signBytes).toUpperCase();

            return new AppSignatureHash.Builder()
                    .sha1(secondHash)
                    .md5(firstHash)
                    .build();
        } catch (CertificateException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }
}
