/*
 * Binder callback that reports a Status back to a caller in another process, as either success or
 * error. The receiving side extends Stub: asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy, and onTransact unpacks incoming calls.
 * Proxy writes the interface token, a 1 or 0 flag saying whether a Status follows, and the Status
 * itself, then makes a blocking transact call. If the receiver does not handle a code, a
 * process-wide default implementation set through setDefaultImpl gets the call instead.
 */
package com.motorola.mya.lib.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContextEngineCallback extends IInterface {
    /**
     * Interface token that Proxy writes and onTransact checks with enforceInterface; both sides
     * must use the same string.
     */
    String DESCRIPTOR = "com.motorola.mya.lib.engine.IContextEngineCallback";

    /** Default implementation for IContextEngineCallback. */
    public static class Default implements IContextEngineCallback {
        @Override
        public void onSuccess(Status status) {
        }

        @Override
        public void onError(Status status) {
        }
        @Override
        public IBinder asBinder() {
            // Null because this object is not backed by any binder.
            return null;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IContextEngineCallback {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return the
            // object itself, which lets asInterface skip the proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.motorola.mya.lib.engine.IContextEngineCallback interface,
         * generating a proxy if needed.
         */
        public static IContextEngineCallback asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // Non-null only for a local Binder attached with this descriptor; a remote binder
            // gives null and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IContextEngineCallback))) {
                return ((IContextEngineCallback)iin);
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
                    // INTERFACE_TRANSACTION only asks for the descriptor, so it is answered before
                    // the switch that reads arguments.
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code)
            {
                case TRANSACTION_onSuccess:
                {
                    // enforceInterface compares the token that Proxy wrote with this descriptor
                    // and throws SecurityException if they differ.
                    data.enforceInterface(descriptor);
                    Status _arg0;
                    // A 0 flag means the caller passed null, matching Proxy writing 0 for a null
                    // Status; otherwise the Status is rebuilt by its CREATOR from the bytes that
                    // follow.
                    if ((0!=data.readInt())) {
                        _arg0 = Status.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onSuccess(_arg0);
                    // Marks the reply as successful, so Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(descriptor);
                    Status _arg0;
                    if ((0!=data.readInt())) {
                        _arg0 = Status.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IContextEngineCallback {
            /**
             * The remote binder that every call is sent through.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void onSuccess(Status result) throws RemoteException {
                // Both parcels come from a pool and are returned in the finally block, on the
                // normal path and on the fallback path alike.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result!=null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call that waits for the reply. transact returns
                    // false when the receiver does not handle the code; in that case the call goes
                    // to the default implementation locally, if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSuccess(result);
                        return;
                    }
                    // Rethrows here any exception that the receiving side recorded in the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onError(Status result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result!=null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Same encoding as onSuccess; only the transaction code differs.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(result);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Shared by every Proxy of this interface in the process and set through
             * setDefaultImpl.
             */
            public static IContextEngineCallback sDefaultImpl;
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order; both sides must
         * agree on them, so reordering the methods changes what each code means.
         */
        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * Once a default is set, any later call throws, even one passing null; before that, a null
         * impl returns false and sets nothing.
         */
        public static boolean setDefaultImpl(IContextEngineCallback impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static IContextEngineCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * Proxy calls throw RemoteException when the transaction itself fails, for example when the
     * receiving process has died.
     */
    public void onSuccess(Status result) throws RemoteException;
    public void onError(Status result) throws RemoteException;
}
