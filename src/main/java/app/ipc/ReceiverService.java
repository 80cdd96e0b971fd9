package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Binder interface with one call: dispatch sends a Bundle and gets back an int.
 */
public interface ReceiverService extends IInterface {
    int dispatch(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ReceiverService {
        public static ReceiverService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static ReceiverService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            // Inside the same process the local object is returned directly, with no Parcel
            // marshalling.
            if (local != null && local instanceof ReceiverService) {
                return (ReceiverService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements ReceiverService {
            public static ReceiverService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int dispatch(Bundle bundle) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // This flag tells the receiver whether a Bundle follows: 1 comes before its
                    // contents, 0 stands for null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and a default implementation is set, the call goes
                    // to it instead.
                    if (!remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().dispatch(bundle);
                    }
                    // This rethrows any exception the remote side wrote before the int result is
                    // read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    // It runs on every path, including the fallback return, so both parcels are
                    // always recycled.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
