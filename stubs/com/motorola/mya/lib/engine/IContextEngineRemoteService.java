// Stand-in for the older engine app's (com.motorola.moto) AIDL interface, bound with
// com.motorola.mya.engine.action.BIND_CONTEXT_ENGINE, written as the Binder code aidl would give.
package com.motorola.mya.lib.engine;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.motorola.mya.lib.engine.prediction.PredictionCallback;
import com.motorola.mya.lib.engine.prediction.PredictionType;

public interface IContextEngineRemoteService extends IInterface {
    String DESCRIPTOR = "com.motorola.mya.lib.engine.IContextEngineRemoteService";

    public static abstract class Stub extends Binder implements IContextEngineRemoteService {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IContextEngineRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IContextEngineRemoteService) {
                return (IContextEngineRemoteService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_subscribePrediction:
                case TRANSACTION_unsubscribePrediction: {
                    data.enforceInterface(DESCRIPTOR);
                    PredictionType type = (0 != data.readInt()) ? PredictionType.CREATOR.createFromParcel(data) : null;
                    PredictionCallback callback = PredictionCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_subscribePrediction) {
                        this.subscribePrediction(type, callback);
                    } else {
                        this.unsubscribePrediction(type, callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentPrediction: {
                    data.enforceInterface(DESCRIPTOR);
                    PredictionType type = (0 != data.readInt()) ? PredictionType.CREATOR.createFromParcel(data) : null;
                    Bundle bundle = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.getCurrentPrediction(type, bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IContextEngineRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void subscribePrediction(PredictionType type, PredictionCallback callback) throws RemoteException {
                call(TRANSACTION_subscribePrediction, type, callback, null);
            }

            @Override
            public void unsubscribePrediction(PredictionType type, PredictionCallback callback) throws RemoteException {
                call(TRANSACTION_unsubscribePrediction, type, callback, null);
            }

            @Override
            public void getCurrentPrediction(PredictionType type, Bundle bundle) throws RemoteException {
                call(TRANSACTION_getCurrentPrediction, type, null, bundle);
            }

            /** Sends the type, then the callback's binder or the bundle, as the method takes. */
            private void call(int code, PredictionType type, PredictionCallback callback, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(_data, type);
                    if (code == TRANSACTION_getCurrentPrediction) {
                        writeParcelable(_data, bundle);
                    } else {
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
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

        static final int TRANSACTION_subscribePrediction = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unsubscribePrediction = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCurrentPrediction = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void subscribePrediction(PredictionType type, PredictionCallback callback) throws RemoteException;

    public void unsubscribePrediction(PredictionType type, PredictionCallback callback) throws RemoteException;

    public void getCurrentPrediction(PredictionType type, Bundle bundle) throws RemoteException;
}
