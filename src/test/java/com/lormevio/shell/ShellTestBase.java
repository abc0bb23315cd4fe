package com.lormevio.shell;

import android.content.Intent;
import android.os.Looper;

import com.lormevio.funds.FundHomeActivity;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the fund server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    protected FundServer server;

    @Before
    public void startServer() throws Exception {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the answers from the server's threads have made done true. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static FundHomeActivity startHome() {
        return Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup().get();
    }
}
