// Stand-in for Google Play services' remote object wrapper (an IInterface passed over a Binder), which the two
// gms maps interfaces of the first commit hand around. Play services is not served; this carries a local binder.
package com.google.android.gms.a;

public interface i extends android.os.IInterface
{
    public static abstract class a_2 extends android.os.Binder implements i
    {
        public static i a(final android.os.IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            android.os.IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (local instanceof i) {
                return (i) local;
            }
            return new i() {
                @Override
                public android.os.IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }
    }
}
