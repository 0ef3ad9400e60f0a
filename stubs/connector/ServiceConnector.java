/* Stand-in for the phone maker's continuity SDK service connector (outside code): the continuity system service is never present, so no job ever reaches it. */
package connector;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public interface ServiceConnector {
    interface ConnectorListener {
        void onServiceConnected(IInterface service);

        void onServiceDisconnected(IInterface service);

        void onBinderDied();
    }

    interface ServiceJob<R> {
        R run(IInterface service) throws RemoteException;
    }

    void setListener(ConnectorListener listener);

    <R> Future<R> postForResult(ServiceJob<R> job);

    void unbind();

    abstract class BaseConnector implements ServiceConnector {
        private ConnectorListener listener;

        public BaseConnector(Context context, Intent intent, int capabilityFlags, Handler handler) {
        }

        public abstract IInterface binderAsInterface(IBinder service);

        public abstract long getAutoDisconnectTimeoutMs();

        public abstract Handler getJobHandler();

        @Override
        public void setListener(ConnectorListener listener) {
            this.listener = listener;
        }

        /** The service can't be bound here, so every job fails. */
        @Override
        public <R> Future<R> postForResult(ServiceJob<R> job) {
            CompletableFuture<R> future = new CompletableFuture<>();
            future.completeExceptionally(new RemoteException("continuity service unavailable"));
            return future;
        }

        @Override
        public void unbind() {
        }
    }
}
