package com.xiaomi.accountsdk.futureservice;

/**
 * A ClientFuture whose result is the service's answer as it is.
 */
public class SimpleClientFuture<T> extends ClientFuture<T, T> {

    @Override
    protected T convertServerDataToClientData(T serverData) {
        return serverData;
    }
}
