package com.xiaomi.accountsdk.request;

import java.io.IOException;

/**
 * A {@link SimpleRequest} built from {@link PassportRequestArguments}. A refused request (401 or
 * 403) comes as a {@link PassportRequestException} whose cause tells which.
 */
public abstract class PassportSimpleRequest {
    protected final PassportRequestArguments arguments;

    protected PassportSimpleRequest(PassportRequestArguments arguments) {
        this.arguments = arguments;
    }

    /** A GET of the arguments' address whose body is read as text. */
    public static class GetAsString extends PassportSimpleRequest {
        public GetAsString(PassportRequestArguments arguments) {
            super(arguments);
        }

        public SimpleRequest.StringContent execute() throws IOException, PassportRequestException {
            try {
                return SimpleRequest.getAsString(arguments.getUrl(), arguments.getParams(), arguments.getCookies(), true);
            } catch (AccessDeniedException | AuthenticationFailureException e) {
                throw new PassportRequestException(e);
            }
        }
    }
}
