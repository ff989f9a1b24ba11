package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game-performance service, called by a game. The service knows the game
 * by its calling uid: verify authorises an allowed game, and the other calls do nothing or return
 * the default for a game that is not authorised.
 */
public interface GameService extends IInterface {
    String DESCRIPTOR = "aidl.GameService";

    /** Local-side IPC implementation stub class; the game calls it through its own proxy. */
    public static abstract class Stub extends Binder implements GameService {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            if (code < TRANSACTION_verify || code > TRANSACTION_setForeground) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the caller wrote a different interface token.
            data.enforceInterface(descriptor);
            switch (code)
            {
                case TRANSACTION_verify:
                    this.verify();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getSupportState:
                {
                    int _result = this.getSupportState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_getSupportStrategy:
                {
                    String _result = this.getSupportStrategy();
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_updateGameInfo:
                    this.updateGameInfo(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_registerCallback:
                    this.registerCallback(GameCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback();
                    reply.writeNoException();
                    break;
                case TRANSACTION_setForeground:
                    this.setForeground(0 != data.readInt());
                    reply.writeNoException();
                    break;
            }
            return true;
        }
        /** Both sides must agree on these codes, in this order. */
        static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSupportState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSupportStrategy = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updateGameInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setForeground = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }
    /** Checks the calling game's package and signing certificate against the allow-list. */
    public void verify() throws RemoteException;
    /** 0 when the platform supports the game, -1 otherwise. */
    public int getSupportState() throws RemoteException;
    /** The platform's support for the game as JSON. */
    public String getSupportStrategy() throws RemoteException;
    /** Game state as a flat JSON object, forwarded to the platform. */
    public void updateGameInfo(String json) throws RemoteException;
    public void registerCallback(GameCallback callback) throws RemoteException;
    public void unregisterCallback() throws RemoteException;
    public void setForeground(boolean foreground) throws RemoteException;
}
