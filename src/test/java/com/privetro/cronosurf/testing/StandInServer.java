package com.privetro.cronosurf.testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The weather and news stand-in (stubs/server/weather_news_server.py) on a free port of this machine, for one
 * test: {@link #url} is the base address to give ClockApp.weatherHost / newsHost, {@link #requests} the request
 * lines it has logged, {@link #weather} its answer for a city, {@link #close} stops it.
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

    /** The stand-in's answer for the city now, as the app rounds it: {whole degrees Celsius, humidity}. */
    public int[] weather(String city) throws Exception {
        try (Scanner in = new Scanner(new URL(url + "/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8")).openStream(), "UTF-8")) {
            JSONObject main = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("main");
            return new int[] {Math.round((float) main.getDouble("temp") - 273.15f), main.getInt("humidity")};
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
