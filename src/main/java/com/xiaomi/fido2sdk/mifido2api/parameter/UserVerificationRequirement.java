package com.xiaomi.fido2sdk.mifido2api.parameter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.fido2sdk.common.Fido2Exception;

public enum UserVerificationRequirement{
    /**
     * the Authenticator requires user verification for the operation and
     * fails the operation if the response does not have the UV flag set.
     */
    REQUIRED("required"),

    /**
     * the Authenticator should verify user if it is able to do so,
     * but it may still proceed with the operation if the response does not have the UV flag set.
     */
    PREFERRED("preferred"),

    /**
     * the Authenticator should not verify the user for the operation.
     */
    DISCOURAGED("discouraged");

    private final String value;

    UserVerificationRequirement(final String value){
        this.value = value;
    }

    /**
     * Unlike Attachment.fromString, null or empty input returns null instead of throwing; any
     * other string must match exactly, so "preferred" gives PREFERRED and "Preferred" throws.
     */
    @Nullable
    public static UserVerificationRequirement fromString(final String s) throws Fido2Exception {
        if (TextUtils.isEmpty(s)){
            return null;
        }
        for(UserVerificationRequirement userVerification:UserVerificationRequirement.values()){
            if(s.equals(userVerification.value)){
                return userVerification;
            }
        }
        throw new Fido2Exception(String.format("userVerification %1$s not supported", s));
    }

    @NonNull
    @Override
    public final String toString(){
        // Returns the lowercase wire value, so fromString(v.toString()) gives back v.
        return value;
    }
}
