package com.lannolia.androidtv.egretruntimeadapter.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretframeworknative.engine.EgretGameEngine;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the game's side of a running activity, and the loopback servers that tests use. */
public class GameSide {

    /**
     * This helper shares the activity's package, so the protected field is readable. It holds the
     * engine itself.
     */
    public static EgretGameEngine engine(RuntimeBaseActivity activity) {
        return (EgretGameEngine) activity.externalInterface;
    }

    /** What the game has received from the app under that name, in order. */
    public static List<String> received(RuntimeBaseActivity activity, String name) {
        List<String> values = new ArrayList<>();
        // Each recorded call is read as [name, value] and kept in the order it was sent.
        for (String[] call : engine(activity).getCalls()) {
            if (call[0].equals(name)) {
                values.add(call[1]);
            }
        }
        return values;
    }

    /**
     * Runs the main looper's due work until the condition holds, for up to 10 s of real time
     * (counted in sleeps: this package's clock is Robolectric's).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give 10 s of real time. Real sleeps let download and HTTP threads
        // finish, and idle() then runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Moves the main looper's clock on to that uptime, running what falls due. */
    public static void idleUntil(long uptimeMillis) {
        // The target is absolute, e.g. launched + 1500 with launched read before the activity was
        // built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptimeMillis - SystemClock.uptimeMillis()));
    }

    /** Serves each path's bytes with 200 on a loopback port, and 404 to any other path. */
    public static HttpServer serve(Map<String, byte[]> files) throws Exception {
        // Port 0 picks a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // 404 gets length -1, meaning no body. 200 gets a fixed length, so the client's
            // getContentLength sees the real size.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (body != null) {
                    os.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
