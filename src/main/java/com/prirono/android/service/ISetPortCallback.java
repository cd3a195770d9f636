/*
 * Written as the AIDL tool generates it (this build has no AIDL compiler) from
 * com/prirono/android/service/ISetPortCallback.aidl:
 *   interface ISetPortCallback { void setPort(int port); }
 */
package com.prirono.android.service;

/**
 * Carries one int from the service to the caller; in this package it is the callback passed first
 * to startPrironoClient.
 */
public interface ISetPortCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.prirono.android.service.ISetPortCallback
    {
        /**
         * This exact string is written as the token by the proxy and checked by the stub.
         */
        private static final java.lang.String DESCRIPTOR = "com.prirono.android.service.ISetPortCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Attaching the interface lets a same-process asInterface return this stub without a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISetPortCallback interface, generating a proxy if needed.
         */
        public static com.prirono.android.service.ISetPortCallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields null; otherwise a local stub is returned directly or a remote
            // one is wrapped.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.prirono.android.service.ISetPortCallback))) {
                return ((com.prirono.android.service.ISetPortCallback) iin);
            }
            return new com.prirono.android.service.ISetPortCallback.Stub.Proxy(obj);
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
                    // Replies to the descriptor query and returns before any setPort call.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setPort:
                {
                    // Rejects, with SecurityException, a parcel whose token is not this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads the int in the position the proxy wrote it after the token; nothing
                    // checks its range, so any int, including 0 or negative, is passed on.
                    _arg0 = data.readInt();
                    this.setPort(_arg0);
                    // Written after setPort returns, so the proxy's readException sees success.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.prirono.android.service.ISetPortCallback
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
            public void setPort(int port) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the interface token, matching the stub's single readInt.
                    _data.writeInt(port);
                    // Sent with flags 0, so the caller waits until the remote setPort returns.
                    mRemote.transact(Stub.TRANSACTION_setPort, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both parcels are recycled in finally, whether or not the call succeeded.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only needs to be unique within this descriptor; the other interfaces use the same
         * number.
         */
        static final int TRANSACTION_setPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void setPort(int port) throws android.os.RemoteException;
}
