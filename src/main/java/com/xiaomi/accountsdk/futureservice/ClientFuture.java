package com.xiaomi.accountsdk.futureservice;

import java.util.concurrent.FutureTask;

/**
 * The future a client waits on while a bound service works: the service's answer (T1) is turned
 * into the client's result (T2), or its failure is passed on from get().
 */
public abstract class ClientFuture<T1, T2> extends FutureTask<T2> {

    protected ClientFuture() {
        super(() -> {
            throw new IllegalStateException("a ClientFuture is completed by its connector only");
        });
    }

    protected abstract T2 convertServerDataToClientData(T1 serverData) throws Throwable;

    public void setServerData(T1 serverData) {
        try {
            set(convertServerDataToClientData(serverData));
        } catch (Throwable t) {
            setException(t);
        }
    }

    public void setServerSideThrowable(Throwable throwable) {
        setException(throwable);
    }
}
