/*
 * Maps the two authenticator attachment kinds to their string forms and back: fromString scans
 * values() for an exact match and throws Fido2Exception otherwise, while toString returns the
 * stored string.
 */
package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.NonNull;

import com.xiaomi.fido2sdk.common.Fido2Exception;

public enum Attachment{
    /**
     *  Targets a platform authenticator.
     */
    PLATFORM("platform"),
    /**
     *  Targets a cross-platform authenticator.
     */
    CROSS_PLATFORM("cross-platform");

    public final String value;

    Attachment(final String value){
        this.value = value;
    }

    @NonNull
    public static Attachment fromString(final String s) throws Fido2Exception {
        for(Attachment attachment:Attachment.values()){
            // A null s throws NullPointerException here, and matching is case-sensitive.
            if(s.equals(attachment.value)){
                return attachment;
            }
        }
        throw new Fido2Exception(String.format("Attachment %1$s not supported", s));
    }

    @NonNull
    @Override
    public final String toString(){
        return value;
    }
}
