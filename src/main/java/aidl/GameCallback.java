package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the game-performance service sends a game the state changes, as a
 * key ("thermal", "low_battery") and its value. The game implements the Stub.
 */
public interface GameCallback extends IInterface {
    String DESCRIPTOR = "aidl.GameCallback";

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements GameCallback {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an aidl.GameCallback interface, generating a proxy if needed.
         */
        public static GameCallback asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // A binder in the same process returns the local object. Any other binder gets a Proxy
            // that marshals calls.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof GameCallback))) {
                return ((GameCallback)iin);
            }
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_sendState:
                {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.sendState(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Service side: writes the arguments to a Parcel and sends them to the game through
         * mRemote.
         */
        private static class Proxy implements GameCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            @Override
            public void sendState(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_sendState, _data, _reply, 0);
                    // Rethrows an exception written by the remote side.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        static final int TRANSACTION_sendState = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void sendState(String key, String value) throws RemoteException;
}
