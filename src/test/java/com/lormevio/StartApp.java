/*
 * Drives the app screen by screen from the command line. main hands the class to JUnitCore, and
 * Runner makes start() the only method, run inside the Robolectric sandbox. start() then repeats
 * three steps: pump the main looper with run(), report the current activity with show(), and build
 * whichever activity that screen started. Server replies arrive on other threads, so run() waits
 * in real time as well as advancing the looper clock. The loop ends at FundHomeActivity, or fails
 * when no activity is started within ten seconds.
 */
package com.lormevio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.SplashActivity;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.PrefsUtils;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric against the stand-in fund server (stubs/server). It
 * starts the server, points SP_DOMAIN at it, launches SplashActivity, lets its timer run and follows
 * the screens it opens up to FundHomeActivity, printing each one and saving its screenshot under
 * target/screens/.
 * Not part of the default test run: no @Test, and its name matches no test pattern.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The exit code is 0 only when start() succeeded; each failure's stack trace is printed first
     * so the cause shows in the console.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs start() as the one method of the class, in Robolectric's sandbox. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            return startMethod(getTestClass().getJavaClass());
        }

        /**
         * The helper runner that executes inside the sandbox computes its own method list, so it
         * needs the same override as the outer runner.
         */
        @Override
        protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedClass) throws InitializationError {
            return new HelperTestRunner(bootstrappedClass) {
                @Override
                protected List<FrameworkMethod> computeTestMethods() {
                    return startMethod(getTestClass().getJavaClass());
                }
            };
        }

        /**
         * Looks up the public no-argument start(); if it is missing, the reflection error is
         * rethrown unchecked.
         */
        private static List<FrameworkMethod> startMethod(Class<?> type) {
            try {
                return Collections.singletonList(new FrameworkMethod(type.getMethod("start")));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FundServer server = FundServer.start();
        try {
            // Every service address is built from SP_DOMAIN, so it is set before the first
            // activity can start a request.
            PrefsUtils.putString("SP_DOMAIN", server.url());
            System.out.println("fund server: " + server.url());
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Step numbers start at 1 and prefix the screenshot file names, so the files sort in
            // the order the screens were seen.
            for (int step = 1; ; step++) {
                // The home screen gets 4000 ms so its requests can fill it before the final
                // capture; earlier screens get 500 ms to render before the wait for the next one.
                run(screen instanceof FundHomeActivity ? 4000 : 500);
                show(screen, step);
                if (screen instanceof FundHomeActivity) break;
                Intent next = null;
                // Polls for up to 10 s, pumping the looper for 100 ms between checks, because the
                // next activity may start only after a delayed task or a server answer.
                for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; run(100))
                    next = shadowOf(app).getNextStartedActivity();
                if (next == null) throw new AssertionError("no screen opened after " + screen.getClass().getSimpleName());
                // Only the class name is taken from the started intent; the intent itself is
                // handed to the new activity, so its extras reach it.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
        } finally {
            // Shutdown runs even when a step throws or times out, so the server's port is
            // released.
            server.shutdown();
        }
    }

    /** Runs the main looper for about the given time, letting answers from the server arrive. */
    private static void run(long millis) throws InterruptedException {
        // Sleeps in 20 ms slices while advancing the looper clock by the same amount, so both
        // delayed messages and work posted from other threads get processed; run(500) makes about
        // 25 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void show(Activity screen, int step) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + step + ": " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "")
                + " " + texts);
        // A window that is not laid out has zero size, and createBitmap rejects zero dimensions,
        // so no screenshot is taken then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", step + "-" + screen.getClass().getSimpleName() + ".png");
            // Creates target/screens on first use; a directory that already exists is left as it
            // is.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        }
        // Only the most recent dialog is reported, and only while it is still showing, so a
        // loading dialog that was already dismissed prints nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog over it: " + texts);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Walks the tree depth-first in child order and skips an invisible or gone view together
        // with all its children. Only non-empty TextView texts are collected, and these include
        // buttons and edit fields because they extend TextView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
