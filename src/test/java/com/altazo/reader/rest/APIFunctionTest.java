/*
 * Checks how APIFunction and the Retrofit client reach the server URL stored in Session under
 * "Server". The first test runs a local JDK HttpServer that answers every request with status 500
 * and no body, and it counts the requests. It then makes three calls, two of them with a callback,
 * and expects each callback to go to onFailure with an "HTTP 500" message, never to onResponse.
 * The second test posts a form through APIInterface and reads the JSON answer.
 */
package com.altazo.reader.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class APIFunctionTest {

    @Test
    public void errorStatusIsReportedAsFailure() throws Exception {
        // A server that answers every call with 500 and no body.
        AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // The count rises only after the exchange is closed, so served == 3 means all three
            // answers went out.
            served.incrementAndGet();
        });
        failing.start();
        try {
            Context context = TestSupport.context();
            Session.Write(context, "Server", "http://127.0.0.1:" + failing.getAddress().getPort());
            List<String> results = new ArrayList<>();
            Callback<JsonObject> callback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    results.add("response");
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Keeps the first eight characters of the error message, "HTTP 500"; a shorter
                    // message would throw here.
                    results.add(t.getMessage().substring(0, 8));
                }
            };
            APIFunction api = new APIFunction(context);
            // This call has no callback, so it counts toward the three requests served but adds
            // nothing to results.
            api.syncTable("Site_Content", "1=1");
            api.syncTable("Site_Content", "1=1", callback);
            api.readTable("Site_Content", "1=1", callback);
            // Waits for all three requests and both callbacks.
            assertTrue(TestSupport.idleUntil(() -> served.get() == 3 && results.size() == 2));
            // The extra half second and looper idle give any late or repeated callback time to
            // arrive, so the exact two-entry list shows that none did.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[HTTP 500, HTTP 500]", results.toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void postTableDataSendsAFormTheServerReads() throws IOException {
        TestSupport.useServer();
        // execute() runs the call on the test thread and returns the parsed body.
        JsonObject answer = APIClient.getClient(TestSupport.context()).create(APIInterface.class)
                .postTableData("Languages", "1=1").execute().body();
        assertEquals(1, answer.get("success").getAsInt());
    }
}
