/*
 * Stand-in for the maker's vendor hardware interface
 * vendor.xiaomi.hardware.aidl.mtdservice.IMTService (a device service, not rebuilt): persistent
 * storage kept by the phone's hardware. The service is not on this machine, so the system never
 * hands out its binder; Stub.asInterface only accepts an in-process implementation.
 */
package vendor.xiaomi.hardware.aidl.mtdservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMTService extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService";

    MTServiceResult persist_read(int mode, String name) throws RemoteException;

    abstract class Stub extends Binder implements IMTService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The in-process service behind the binder, or null (no proxy for a remote one). */
        public static IMTService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMTService ? (IMTService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
