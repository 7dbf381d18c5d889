package com.privetro.cronosurf.testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The weather and news stand-in (stubs/server/weather_news_server.py) on a free port of this machine, for one
 * test: {@link #url} is the base address to give ClockApp.weatherHost / newsHost, {@link #requests} the request
 * lines it has logged, {@link #close} stops it.
 */
public final class StandInServer implements AutoCloseable {
    private final Process process;
    public final String url;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StandInServer() throws IOException {
        process = new ProcessBuilder("python3", "stubs/server/weather_news_server.py", "0").start();
        String listening = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://127.0.0.1:" + listening.substring("listening on ".length());
        Thread log = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) requests.add(line);
            } catch (IOException e) {
                // the server has stopped
            }
        });
        log.setDaemon(true);
        log.start();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
