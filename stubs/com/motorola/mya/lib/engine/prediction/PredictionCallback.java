// Stand-in for the older engine app's (com.motorola.moto) AIDL callback of a subscribe or an
// unsubscribe, written as the Binder code aidl would give.
package com.motorola.mya.lib.engine.prediction;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface PredictionCallback extends IInterface {
    String DESCRIPTOR = "com.motorola.mya.lib.engine.prediction.PredictionCallback";

    public static abstract class Stub extends Binder implements PredictionCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PredictionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PredictionCallback) {
                return (PredictionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_onSuccess && code != TRANSACTION_onFailure) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            PredictionCallbackStatus status = (0 != data.readInt()) ? PredictionCallbackStatus.CREATOR.createFromParcel(data) : null;
            Bundle bundle = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
            if (code == TRANSACTION_onSuccess) {
                this.onSuccess(status, bundle);
            } else {
                this.onFailure(status, bundle);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements PredictionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(PredictionCallbackStatus status, Bundle bundle) throws RemoteException {
                call(TRANSACTION_onSuccess, status, bundle);
            }

            @Override
            public void onFailure(PredictionCallbackStatus status, Bundle bundle) throws RemoteException {
                call(TRANSACTION_onFailure, status, bundle);
            }

            private void call(int code, PredictionCallbackStatus status, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(_data, status);
                    writeParcelable(_data, bundle);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** Writes 1 and the value, or 0 for null, as aidl does for a Parcelable argument. */
            private static void writeParcelable(Parcel parcel, Parcelable value) {
                if (value != null) {
                    parcel.writeInt(1);
                    value.writeToParcel(parcel, 0);
                } else {
                    parcel.writeInt(0);
                }
            }
        }

        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onSuccess(PredictionCallbackStatus status, Bundle bundle) throws RemoteException;

    public void onFailure(PredictionCallbackStatus status, Bundle bundle) throws RemoteException;
}
