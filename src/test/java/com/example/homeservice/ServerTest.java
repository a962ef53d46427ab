package com.example.homeservice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

import stubs.HomeServer;

/** Starts the server stand-in on a free port for each test and points Setting.urlPath at it. */
public abstract class ServerTest {
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HomeServer.start(0, Path.of("stubs/accounts.csv"));
        Setting.urlPath = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits for the AsyncTasks started so far, and for those that their results start: the app's
     * tasks run one at a time on AsyncTask.SERIAL_EXECUTOR, and each posts its result to the main
     * looper.
     */
    static void drain() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("the app's requests took over 10 s", done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Posts a form to the stand-in as the app does, to set up or read what it stores. */
    static String post(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Setting.urlPath).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(UTF_8));
        return new String(connection.getInputStream().readAllBytes(), UTF_8).trim();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
