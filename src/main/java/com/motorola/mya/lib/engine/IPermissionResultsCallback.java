/*
 * Binder callback that delivers an int array of results to a caller in another process. The
 * receiving side extends Stub, which checks the interface token and reads the array in onTransact;
 * asInterface returns the local object in-process or wraps a remote binder in Proxy. Proxy writes
 * the token and the array, makes a blocking transact call and rethrows any exception recorded in
 * the reply. If the receiver does not handle the call, a process-wide default implementation set
 * through setDefaultImpl gets it instead.
 */
package com.motorola.mya.lib.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPermissionResultsCallback extends IInterface {
    /**
     * Interface token written by Proxy and checked in onTransact; both sides must match it
     * exactly.
     */
    String DESCRIPTOR = "com.motorola.mya.lib.engine.IPermissionResultsCallback";

    /** Default implementation for IPermissionResultsCallback. */
    public static class Default implements IPermissionResultsCallback {
        @Override
        public void onSuccess(int[] result) {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IPermissionResultsCallback {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching the descriptor lets asInterface find this object through
            // queryLocalInterface and skip the proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.motorola.mya.lib.engine.IPermissionResultsCallback interface,
         * generating a proxy if needed.
         */
        public static IPermissionResultsCallback asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // Null for a remote binder, which is then wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPermissionResultsCallback))) {
                return ((IPermissionResultsCallback)iin);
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
                    // Answers the descriptor query before any arguments are read.
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code)
            {
                case TRANSACTION_onSuccess:
                {
                    data.enforceInterface(descriptor);
                    int[] _arg0;
                    // writeIntArray stores a null array as length -1 and createIntArray turns that
                    // back into null, so no separate presence flag is needed.
                    _arg0 = data.createIntArray();
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Binder returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IPermissionResultsCallback {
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
            public void onSuccess(int[] result) throws RemoteException {
                // Pooled parcels, returned in the finally block on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(result);
                    // Blocking call; a false result means the receiver does not handle the code,
                    // and the call then goes to the default implementation if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSuccess(result);
                        return;
                    }
                    // Rethrows any exception that the receiver recorded in the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * One default shared by all proxies of this interface in the process.
             */
            public static IPermissionResultsCallback sDefaultImpl;
        }
        /**
         * Must match the code that Stub switches on for onSuccess.
         */
        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * A second call throws once a default is set, even with null; before that, null returns
         * false.
         */
        public static boolean setDefaultImpl(IPermissionResultsCallback impl) {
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
        public static IPermissionResultsCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * A Proxy call throws RemoteException if the transaction fails.
     */
    public void onSuccess(int[] result) throws RemoteException;
}
