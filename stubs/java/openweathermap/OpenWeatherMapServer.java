/*
 * Stand-in for the OpenWeatherMap service (no network here): a small HTTP server on 127.0.0.1
 * answering GET /weather and GET /forecast by lat and lon, in OpenWeatherMap's JSON shape (Kelvin,
 * dt in seconds, dt_txt in UTC). The answers come from a file of observations, one per line:
 *   station,lat,lon,time (yyyy-MM-dd HH:mm, UTC),temperature (Celsius),condition id,clouds (%),sunrise (HH:mm, UTC),sunset (HH:mm, UTC)
 * A request is answered from the station nearest to its point: /weather with the observation
 * nearest to now, /forecast with the observations after now. A request without an API key (header
 * x-api-key or parameter appid) gets 401.
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.LongSupplier;

public class OpenWeatherMapServer {

    static final class Observation {
        String station;
        double lat;
        double lon;
        long time;
        double celsius;
        int conditionId;
        int clouds;
        long sunrise;
        long sunset;
    }

    private final List<Observation> mObservations = new ArrayList<>();
    private final LongSupplier mNow;
    private final HttpServer mServer;

    /**
     * @param now the current time in milliseconds
     */
    public OpenWeatherMapServer(Path observations, LongSupplier now) throws IOException, ParseException {
        mNow = now;
        SimpleDateFormat dateTime = utc("yyyy-MM-dd HH:mm");
        SimpleDateFormat day = utc("yyyy-MM-dd");
        for (String line : Files.readAllLines(observations, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            Observation o = new Observation();
            o.station = f[0].trim();
            o.lat = Double.parseDouble(f[1].trim());
            o.lon = Double.parseDouble(f[2].trim());
            o.time = dateTime.parse(f[3].trim()).getTime();
            o.celsius = Double.parseDouble(f[4].trim());
            o.conditionId = Integer.parseInt(f[5].trim());
            o.clouds = Integer.parseInt(f[6].trim());
            String date = day.format(o.time);
            o.sunrise = dateTime.parse(date + " " + f[7].trim()).getTime();
            o.sunset = dateTime.parse(date + " " + f[8].trim()).getTime();
            mObservations.add(o);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL for the app's setting openweathermap.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        // Any x-api-key header or any appid parameter passes, even an empty one; OpenWeatherMap
        // answers 401 to a key it does not know.
        if (exchange.getRequestHeaders().getFirst("x-api-key") == null && !query.containsKey("appid")) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (!query.containsKey("lat") || !query.containsKey("lon") || mObservations.isEmpty()) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
        } else {
            // Other parameters such as units and lang are ignored, so temperatures are always
            // Kelvin; OpenWeatherMap returns Celsius for units=metric.
            List<Observation> station = nearestStation(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon")));
            if (path.endsWith("/weather")) {
                body = current(station);
            } else if (path.endsWith("/forecast")) {
                body = forecast(station);
            } else {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<Observation> nearestStation(double lat, double lon) {
        Observation nearest = null;
        double best = Double.MAX_VALUE;
        for (Observation o : mObservations) {
            double dLat = Math.toRadians(o.lat - lat);
            double dLon = Math.toRadians(o.lon - lon) * Math.cos(Math.toRadians((o.lat + lat) / 2));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = o;
            }
        }
        List<Observation> station = new ArrayList<>();
        for (Observation o : mObservations) {
            if (o.station.equals(nearest.station)) {
                station.add(o);
            }
        }
        station.sort((a, b) -> Long.compare(a.time, b.time));
        return station;
    }

    private static String kelvin(double celsius) {
        return String.format(Locale.US, "%.2f", celsius + 273.15);
    }

    private static String conditions(Observation o) {
        return "\"weather\":[{\"id\":" + o.conditionId + "}],\"clouds\":{\"all\":" + o.clouds + "}";
    }

    private String current(List<Observation> station) {
        long now = mNow.getAsLong();
        Observation nearest = station.get(0);
        for (Observation o : station) {
            if (Math.abs(o.time - now) < Math.abs(nearest.time - now)) {
                nearest = o;
            }
        }
        // The answer carries only name, dt, main.temp, weather ids, clouds and sys sunrise and
        // sunset; OpenWeatherMap adds fields such as coord, wind and weather descriptions.
        return "{\"name\":\"" + nearest.station + "\",\"dt\":" + nearest.time / 1000
                + ",\"main\":{\"temp\":" + kelvin(nearest.celsius) + "}," + conditions(nearest)
                + ",\"sys\":{\"sunrise\":" + nearest.sunrise / 1000 + ",\"sunset\":" + nearest.sunset / 1000
                + "},\"cod\":200}";
    }

    private String forecast(List<Observation> station) {
        long now = mNow.getAsLong();
        SimpleDateFormat dtText = utc("yyyy-MM-dd HH:mm:ss");
        StringBuilder list = new StringBuilder();
        for (Observation o : station) {
            // Every stored observation after now is listed, however far apart; OpenWeatherMap's
            // forecast gives fixed three-hour steps and adds fields such as city and cnt.
            if (o.time > now) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append("{\"dt\":").append(o.time / 1000)
                        .append(",\"dt_txt\":\"").append(dtText.format(o.time)).append('"')
                        .append(",\"main\":{\"temp\":").append(kelvin(o.celsius))
                        .append(",\"temp_min\":").append(kelvin(o.celsius))
                        .append(",\"temp_max\":").append(kelvin(o.celsius)).append("},")
                        .append(conditions(o)).append('}');
            }
        }
        return "{\"cod\":\"200\",\"list\":[" + list + "]}";
    }
}
