/*
 * Lets one callback method be called through a Binder. a_2 is the receiving side: on code 1,
 * onTransact checks the interface token, passes the received binder to i.a_2.a and calls a with
 * the result. a_3 is the sending side: it writes the token and the argument's binder, then makes a
 * blocking transact with code 1. The static a picks between the two for a given binder.
 */
package com.google.android.gms.maps.a;

public abstract interface y extends android.os.IInterface
{
    public abstract void a(com.google.android.gms.a.i location) throws android.os.RemoteException;

    public static abstract class a_2 extends android.os.Binder implements com.google.android.gms.maps.a.y
    {
        /**
         * A null binder gives null; a binder from this process that already implements y is
         * returned as is; any other binder is wrapped in an a_3 proxy.
         */
        public static com.google.android.gms.maps.a.y a(android.os.IBinder binder)
        {
            com.google.android.gms.maps.a.y listener;
            if (binder != null) {
                android.os.IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
                if (local != null && local instanceof com.google.android.gms.maps.a.y) {
                    listener = (com.google.android.gms.maps.a.y) local;
                } else {
                    listener = new com.google.android.gms.maps.a.y.a_2.a_3(binder);
                }
            } else {
                listener = null;
            }
            return listener;
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            boolean handled = true;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from this descriptor.
                    data.enforceInterface("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
                    this.a(com.google.android.gms.a.i.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                // This code is answered only with the descriptor string.
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
                    break;
                default:
                    // Any other code goes to Binder's default handling.
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static class a_3 implements com.google.android.gms.maps.a.y
        {
            private android.os.IBinder a;

            a_3(android.os.IBinder remote)
            {
                a = remote;
            }

            @Override
            public void a(com.google.android.gms.a.i location) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
                    // A null argument is sent as a null binder.
                    data.writeStrongBinder(location != null ? location.asBinder() : null);
                    // Flags 0 makes the call wait for the reply.
                    a.transact(1, data, reply, 0);
                    // readException rethrows an exception that the receiving side wrote into the
                    // reply.
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return a;
            }
        }
    }
}
