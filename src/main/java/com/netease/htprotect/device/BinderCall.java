package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call of a binder proxy, in the shape of ServiceInfoReader.ServiceProxy: interface token, the
 * string arguments, transact, readException, then the string answer.
 */
final class BinderCall {

    static String transactForString(IBinder remote, int code, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ServiceInfoReader.decode(new char[]{}, ""));
            for (String arg : args) {
                data.writeString(arg);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
