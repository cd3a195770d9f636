/*
 * Written as the AIDL tool generates it (this build has no AIDL compiler) from
 * com/prirono/android/service/IErrorCallback.aidl:
 *   interface IErrorCallback { void didShutdown(); }
 */
package com.prirono.android.service;

/**
 * didShutdown takes no arguments and returns nothing, yet a call through the proxy still waits for
 * the reply parcel, because the transaction is sent with flags 0.
 */
public interface IErrorCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.prirono.android.service.IErrorCallback
    {
        /**
         * Both sides write or check this exact string, so a parcel carrying another interface's
         * token is rejected at enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.prirono.android.service.IErrorCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IErrorCallback interface, generating a proxy if needed.
         */
        public static com.prirono.android.service.IErrorCallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields a null callback rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls skip parcels; across
            // processes a Proxy marshals them.
            if (((iin != null) && (iin instanceof com.prirono.android.service.IErrorCallback))) {
                return ((com.prirono.android.service.IErrorCallback) iin);
            }
            return new com.prirono.android.service.IErrorCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query without calling didShutdown.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_didShutdown:
                {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.didShutdown();
                    // Written after didShutdown returns; the proxy's readException depends on this
                    // header.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder, which handles its own built-in codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.prirono.android.service.IErrorCallback
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void didShutdown() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the remote onTransact finishes; a failure of the other process
                    // surfaces as RemoteException.
                    mRemote.transact(Stub.TRANSACTION_didShutdown, _data, _reply, 0);
                    // Rethrows an exception the remote side reported in the reply.
                    _reply.readException();
                }
                finally {
                    // Parcels go back to the pool in finally, including when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes only need to be unique within one descriptor, so the other interfaces reuse the
         * same value without conflict.
         */
        static final int TRANSACTION_didShutdown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void didShutdown() throws android.os.RemoteException;
}
