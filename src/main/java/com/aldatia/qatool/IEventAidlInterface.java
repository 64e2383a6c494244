/*
 * The interface of the QA tool's event service (com.aldatia.qatool/.client.ClientService), written
 * in the shape the AIDL compiler gives: the service takes each event the app logs.
 */
package com.aldatia.qatool;

/**
 * A binder interface with one call, logEvent, which carries three strings: package name, event
 * name and JSON data.
 */
public interface IEventAidlInterface extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.aldatia.qatool.IEventAidlInterface {
        /**
         * The proxy writes this token first and onTransact checks it with enforceInterface, so
         * both sides must use the same string or the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.aldatia.qatool.IEventAidlInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers the stub under DESCRIPTOR so that queryLocalInterface on this binder
            // returns the stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEventAidlInterface, generating a proxy if needed.
         */
        public static com.aldatia.qatool.IEventAidlInterface asInterface(android.os.IBinder obj) {
            // A null binder, as with no connection, gives null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object under this descriptor; then calls go
            // straight to it without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.aldatia.qatool.IEventAidlInterface))) {
                return ((com.aldatia.qatool.IEventAidlInterface) iin);
            }
            return new com.aldatia.qatool.IEventAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION answers with the descriptor, and any code other than the two
            // handled here falls through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_logEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the strings in the order Proxy.logEvent writes them; a different order
                    // would swap the arguments.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    this.logEvent(_arg0, _arg1, _arg2);
                    // Tells the proxy's readException that the call succeeded.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.aldatia.qatool.IEventAidlInterface {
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
            public void logEvent(java.lang.String packageName, java.lang.String eventName, java.lang.String jsonData) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(eventName);
                    _data.writeString(jsonData);
                    // Flag 0 makes this a two-way call, so the caller blocks until the service
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_logEvent, _data, _reply, 0);
                    // Rethrows here an exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first code available to user calls; logEvent is the only one.
         */
        static final int TRANSACTION_logEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void logEvent(java.lang.String packageName, java.lang.String eventName, java.lang.String jsonData) throws android.os.RemoteException;
}
