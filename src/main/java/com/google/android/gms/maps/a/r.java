package com.google.android.gms.maps.a;

public abstract interface r extends android.os.IInterface
{
    public abstract void a(com.google.android.gms.a.i location) throws android.os.RemoteException;

    public static abstract class a_2 extends android.os.Binder implements com.google.android.gms.maps.a.r
    {
        public static com.google.android.gms.maps.a.r a(android.os.IBinder binder)
        {
            com.google.android.gms.maps.a.r listener;
            if (binder != null) {
                android.os.IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                if (local != null && local instanceof com.google.android.gms.maps.a.r) {
                    listener = (com.google.android.gms.maps.a.r) local;
                } else {
                    listener = new com.google.android.gms.maps.a.r.a_2.a_3(binder);
                }
            } else {
                listener = null;
            }
            return listener;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            boolean handled = true;
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                    this.a(com.google.android.gms.a.i.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static class a_3 implements com.google.android.gms.maps.a.r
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
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                    data.writeStrongBinder(location != null ? location.asBinder() : null);
                    a.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally
                {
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
