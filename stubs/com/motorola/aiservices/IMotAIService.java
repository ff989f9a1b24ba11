// Stand-in for the AI service app's AIDL interface, written as the Binder code aidl would give.
package com.motorola.aiservices;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the AI service that answers calls synchronously; its action is this
 * interface's name.
 */
public interface IMotAIService extends IInterface {
    String DESCRIPTOR = "com.motorola.aiservices.IMotAIService";

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMotAIService {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.motorola.aiservices.IMotAIService interface,
         * generating a proxy if needed.
         */
        public static IMotAIService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMotAIService))) {
                return ((IMotAIService)iin);
            }
            return new Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_checkUrl:
                {
                    data.enforceInterface(descriptor);
                    boolean _result = this.checkUrl(data.readString());
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /** Client side: writes the arguments to a Parcel and sends them through mRemote. */
        private static class Proxy implements IMotAIService {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            @Override
            public boolean checkUrl(java.lang.String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_checkUrl, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        static final int TRANSACTION_checkUrl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    /** True when the URL is considered safe. */
    public boolean checkUrl(java.lang.String url) throws RemoteException;
}
