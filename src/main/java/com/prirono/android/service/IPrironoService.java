/*
 * Written as the AIDL tool generates it (this build has no AIDL compiler) from
 * com/prirono/android/service/IPrironoService.aidl:
 *   interface IPrironoService { void startPrironoClient(ISetPortCallback cb, IErrorCallback erCb); }
 */
package com.prirono.android.service;

/**
 * One call carries two callback binders, one for the port and one for shutdown; the service calls
 * back through them later, across processes if needed.
 */
public interface IPrironoService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.prirono.android.service.IPrironoService
    {
        /**
         * Proxy and stub must agree on this string; a token mismatch fails in enforceInterface
         * with SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.prirono.android.service.IPrironoService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Makes queryLocalInterface return this object, so a caller in this process gets
            // direct calls.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPrironoService interface, generating a proxy if needed.
         */
        public static com.prirono.android.service.IPrironoService asInterface(android.os.IBinder obj)
        {
            // Null in, null out; a non-local binder is wrapped in a new Proxy on every call.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.prirono.android.service.IPrironoService))) {
                return ((com.prirono.android.service.IPrironoService) iin);
            }
            return new com.prirono.android.service.IPrironoService.Stub.Proxy(obj);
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
                    // The descriptor query is answered here and never reaches startPrironoClient.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startPrironoClient:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.prirono.android.service.ISetPortCallback _arg0;
                    // Binders are read in the order the proxy wrote them, port callback first; a
                    // null binder becomes a null callback, a remote one a Proxy that the service
                    // can call back through.
                    _arg0 = com.prirono.android.service.ISetPortCallback.Stub.asInterface(data.readStrongBinder());
                    com.prirono.android.service.IErrorCallback _arg1;
                    _arg1 = com.prirono.android.service.IErrorCallback.Stub.asInterface(data.readStrongBinder());
                    // The reply is written only after startPrironoClient returns, so the calling
                    // proxy stays blocked for that whole time.
                    this.startPrironoClient(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.prirono.android.service.IPrironoService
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
            public void startPrironoClient(com.prirono.android.service.ISetPortCallback cb, com.prirono.android.service.IErrorCallback erCb) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder; swapping these two writes would
                    // hand each callback to the wrong parameter on the receiving side.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    _data.writeStrongBinder((((erCb != null)) ? (erCb.asBinder()) : (null)));
                    // Flags 0 make this a synchronous call that waits for the remote reply.
                    mRemote.transact(Stub.TRANSACTION_startPrironoClient, _data, _reply, 0);
                    // Reports in the caller any exception the service wrote into the reply.
                    _reply.readException();
                }
                finally {
                    // Recycled in finally so the pooled parcels are returned even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Shares its numeric value with the other interfaces' first methods; dispatch is per
         * binder object, so the values do not clash.
         */
        static final int TRANSACTION_startPrironoClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void startPrironoClient(com.prirono.android.service.ISetPortCallback cb, com.prirono.android.service.IErrorCallback erCb) throws android.os.RemoteException;
}
