/*
 * Exercises the device identifier code under Robolectric: the binder proxies, the callback holder,
 * the one-shot service connection, the ROM lookup's thread check and the timeout path of four
 * service lookups. SERVICE echoes each transaction's code and string arguments, so the code and
 * argument order a proxy used can be read off its answer. Lookups that bind services run through
 * offMainThread, because service connections are delivered on the main looper, which must be idled
 * while the caller waits.
 */
package com.netease.htprotect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static because SERVICE is static; only the isTrusted check reads it.
     */
    private static int lastCode;

    /** A service that checks the (hidden, here empty) token and answers "code:arg;arg;" or, for code 2, true. */
    private static final Binder SERVICE = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            lastCode = code;
            // Fails the call unless the proxy wrote the expected token first.
            data.enforceInterface("");
            StringBuilder args = new StringBuilder();
            while (data.dataAvail() > 0) args.append(data.readString()).append(';');
            reply.writeNoException();
            // Code 2 answers with an int for isTrusted; any other code answers with a string such
            // as "1:pkg;sig;data;".
            if (code == 2) reply.writeInt(1); else reply.writeString(code + ":" + args);
            return true;
        }
    };

    /** Runs the call on a worker thread, idling the main looper (where bound services connect) meanwhile. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        // The call runs on its own thread, so the test thread can keep idling the main looper.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // At most 2000 rounds of about 5 ms each, roughly ten seconds of wall time, before the
        // one-second get.
        for (int tries = 0; tries < 2000 && !task.isDone(); tries++) { // Robolectric's clock stands still
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void getRomNameRefusesMainThreadAndReturnsEmptyDefaultOffIt() throws Exception {
        // The ROM name is cached behind a static flag, so the flag is reset to make the
        // main-thread check run again.
        java.lang.reflect.Field initialized = RomDetector.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false); // another test may have read it already
        // On the main thread the lookup throws instead of answering.
        assertThrows(IllegalArgumentException.class, () -> RomDetector.getRomName(app));
        // Off the main thread, it returns the empty default when no ROM is recognised.
        assertEquals("", offMainThread(() -> RomDetector.getRomName(app)));
    }

    @Test
    public void serviceThatNeverConnectsIsGivenUpOn() throws Exception {
        PackageInfo vendor = new PackageInfo();
        vendor.packageName = ""; // the hidden names are empty here
        // The package and a resolvable service intent make each lookup try to bind.
        shadowOf(app.getPackageManager()).installPackage(vendor);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("").setPackage(""), new ResolveInfo());
        // The main looper is never idled, so none of these bindings connects.
        List<FutureTask<String>> lookups = Arrays.asList(
                new FutureTask<>(() -> DeviceIdServiceClient.fetchDeviceIdFromService(app)),
                new FutureTask<>(() -> ServiceIdFetcher.getIdentifier(app)),
                new FutureTask<>(() -> IdentifierProvider.getIdentifier(app)),
                new FutureTask<>(() -> ServiceIdReader.readServiceId(app)));
        // Each lookup runs on its own thread, so a blocked wait cannot hold up the others.
        for (FutureTask<String> lookup : lookups) new Thread(lookup).start();
        // Each lookup gives up and returns null once its wait for the binder times out.
        for (FutureTask<String> lookup : lookups) assertNull(lookup.get(10, TimeUnit.SECONDS));
        // After giving up, all four lookups unbind their connections.
        assertEquals(4, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void proxiesSendTokenAndArgumentsByCodeAndReadTheAnswer() throws Exception {
        IdInterface id = IdInterface.Proxy.asInterface(SERVICE);
        // getId sends no arguments, so the answer holds only the code.
        assertEquals("1:", id.getId());
        assertTrue(id.isTrusted());
        // isTrusted uses code 2, and the echo service's int 1 reads as true.
        assertEquals(2, lastCode);
        // Three arguments arrive in the order they were passed.
        assertEquals("1:pkg;sig;data;",
                SignedIdService.SignedIdServiceStub.asInterface(SERVICE).getSignedId("pkg", "sig", "data"));
        assertEquals("1:pkg;", BinderStubs.Stub.asInterface(SERVICE).getId("pkg"));
    }

    @Test
    public void registeredCallbackFillsResultAndReleasesLatch() throws Exception {
        // Answers a registration by calling straight back into the passed callback with code 1 and
        // a string built from the registration code.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface("");
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("");
                answer.writeString("oaid-" + code);
                // A local binder runs onTransact synchronously, so the result is filled before
                // registerCallback returns.
                data.readStrongBinder().transact(1, answer, null, 0);
                answer.recycle();
                reply.writeNoException();
                return true;
            }
        };
        IdResultHolder holder = new IdResultHolder();
        // result must exist before the callback fires, because onTransact writes into it.
        holder.result = new IdentifierProvider.IdInfo();
        IdBinderStub.Stub.asInterface(service).registerCallback(holder.callback);
        // registerCallback uses code 1, hence "oaid-1".
        assertEquals("oaid-1", holder.result.oaid);
        assertEquals(0, holder.latch.getCount());
    }

    @Test
    public void serviceWaiterHandsItsBinderOverOnce() throws Exception {
        ServiceWaiter waiter = new ServiceWaiter();
        // Called directly, without binding, to check the queue on its own.
        waiter.onServiceConnected(null, SERVICE);
        assertSame(SERVICE, waiter.binderQueue.poll(1, TimeUnit.SECONDS));
        // The single binder has already been taken, so a second poll finds nothing.
        assertNull(waiter.binderQueue.poll(10, TimeUnit.MILLISECONDS));

        // Through a caller: bind, take the binder once, ask the service, unbind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("", ""), SERVICE);
        String id = offMainThread(() -> RemoteIdLookup.fetchId(app));
        // The echo shows fetchId sent its own package name as the first argument under code 1.
        assertTrue(id, id.startsWith("1:" + app.getPackageName() + ";"));
        // The one connection is unbound after the answer is read.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
