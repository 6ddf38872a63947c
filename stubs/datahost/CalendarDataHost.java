// Stand-in for the calendar data host that CalendarDAO downloads from (storage.example), which
// cannot be had here. It answers GET /calendar2015/<key>.csv and /calendar2016/<key>.csv with
// that year's file, one row a day, and 404 for anything else. The rows are computed from each
// date with the mean motions of sun and moon: approximate, not an almanac; every city gets the
// same rows. The app reaches it through the JVM's proxy setting:
//   java stubs/datahost/CalendarDataHost.java PORT
//   mvn test -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package datahost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarDataHost {

    private static final Pattern PATH = Pattern.compile("/calendar(2015|2016)/[^/]+\\.csv");
    private static final String HEADING = "date,masa,paksha,tithi,rahu,amrita,gulika,yama,abijith,duru,varjyam,nakshatra,yoga,karana,sunrashi,moonrashi";

    private static final String[] TITHI = {"Prathama", "Dvitiiya", "Tritiiya", "Chaturthi", "Panchami", "Shashthi",
            "Saptami", "Ashtami", "Navami", "Dashami", "Ekadashi", "Dvadashi", "Trayodashi", "Chaturdashi"};
    private static final String[] MASA = {"Chaitra", "Vaishakha", "Jyeshtha", "Ashadha", "Shravana", "Bhadrapada",
            "Ashvin", "Kartika", "Margashirsha", "Pausha", "Magha", "Phalguna"};
    private static final String[] RASHI = {"Mesha", "Vrishabha", "Mithuna", "Karka", "Simha", "Kanya", "Tula",
            "Vrischika", "Dhanu", "Makara", "Kumbha", "Meena"};
    private static final String[] NAKSHATRA = {"Ashwini", "Bharani", "Krittika", "Rohini", "Mrigashira", "Ardra",
            "Punarvasu", "Pushya", "Ashlesha", "Magha", "PurvaPhalguni", "UttaraPhalguni", "Hasta", "Chitra", "Swati",
            "Vishakha", "Anuradha", "Jyeshtha", "Mula", "PurvaAshadha", "UttaraAshadha", "Shravana", "Dhanishta",
            "Shatabhisha", "PurvaBhadrapada", "UttaraBhadrapada", "Revati"};
    private static final String[] YOGA = {"Vishkambha", "Priti", "Ayushman", "Saubhagya", "Shobhana", "Atiganda",
            "Sukarma", "Dhriti", "Shula", "Ganda", "Vriddhi", "Dhruva", "Vyaghata", "Harshana", "Vajra", "Siddhi",
            "Vyatipata", "Variyana", "Parigha", "Shiva", "Siddha", "Sadhya", "Shubha", "Shukla", "Brahma", "Indra",
            "Vaidhriti"};
    private static final String[] KARANA = {"Bava", "Balava", "Kaulava", "Taitila", "Gara", "Vanija", "Vishti"};

    // Parts of the 06:00-18:00 day (eighths, 1 to 8), Sunday first.
    private static final int[] RAHU = {8, 2, 7, 5, 6, 4, 3};
    private static final int[] YAMA = {5, 4, 3, 2, 1, 7, 6};
    private static final int[] GULIKA = {7, 6, 5, 4, 3, 2, 1};
    // Muhurta (fifteenths of the day, 1 to 15) of the durmuhurta, Sunday first.
    private static final int[] DURU = {14, 9, 4, 8, 6, 4, 1};

    // Mean daily motions of sun and moon, in degrees, and the same an hour.
    private static final double SUN_DAILY = 0.9856474;
    private static final double MOON_DAILY = 13.176396;
    private static final double SUN_SPEED = SUN_DAILY / 24;
    private static final double MOON_SPEED = MOON_DAILY / 24;
    private static final double AYANAMSA = 24.07;
    private static final double SUNRISE = 6;
    private static final double SUNSET = 18;
    private static final double NAKSHATRA_SPAN = 360.0 / 27;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            boolean found = m.matches();
            byte[] body = (found ? year(Integer.parseInt(m.group(1))) : "not found\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String year(int year) {
        StringBuilder file = new StringBuilder(HEADING).append('\n');
        for (LocalDate d = LocalDate.of(year, 1, 1); d.getYear() == year; d = d.plusDays(1)) {
            file.append(row(d)).append('\n');
        }
        return file.toString();
    }

    public static String row(LocalDate date) {
        // Days from J2000.0 (2000-01-01 12:00) to sunrise; longitudes are sidereal.
        double days = date.toEpochDay() - LocalDate.of(2000, 1, 1).toEpochDay() + (SUNRISE - 12) / 24;
        double sun = norm(280.460 + SUN_DAILY * days - AYANAMSA);
        double moon = norm(218.316 + MOON_DAILY * days - AYANAMSA);
        double elongation = norm(moon - sun);
        double elongationSpeed = MOON_SPEED - SUN_SPEED;
        int weekday = date.getDayOfWeek().getValue() % 7;

        int t = (int) (elongation / 12);
        String tithi = tithiName(t);
        if (until(elongation, 12, elongationSpeed) < SUNSET) {
            tithi += "|" + tithiName((t + 1) % 30);
        }
        int n = (int) (moon / NAKSHATRA_SPAN);
        double nakshatraStart = SUNRISE - (moon - n * NAKSHATRA_SPAN) / MOON_SPEED;
        double yoga = norm(sun + moon);
        int k = (int) (elongation / 6);
        String karana = k == 0 ? "Kimstughna" : k < 57 ? KARANA[(k - 1) % 7] : new String[]{"Shakuni", "Chatushpada", "Naga"}[k - 57];

        return String.join(",",
                date.format(DateTimeFormatter.ofPattern("MM/dd/yy")),
                MASA[((int) (sun / 30) + 1) % 12],
                t < 15 ? "Shukla Paksha" : "Krishna Paksha",
                tithi,
                part(RAHU[weekday], 8),
                span(nakshatraStart + 26, 1.6),
                part(GULIKA[weekday], 8),
                part(YAMA[weekday], 8),
                part(8, 15),
                part(DURU[weekday], 15),
                span(nakshatraStart + 20, 1.6),
                NAKSHATRA[n] + " " + time(until(moon, NAKSHATRA_SPAN, MOON_SPEED)),
                YOGA[(int) (yoga / NAKSHATRA_SPAN)] + " " + time(until(yoga, NAKSHATRA_SPAN, SUN_SPEED + MOON_SPEED)),
                karana + " " + time(until(elongation, 6, elongationSpeed)),
                rashi(sun, SUN_SPEED),
                rashi(moon, MOON_SPEED));
    }

    private static String tithiName(int t) {
        return t == 14 ? "Purnima" : t == 29 ? "Amavasya" : TITHI[t % 15];
    }

    // The hour at which a longitude moving at speed reaches the next multiple of step.
    private static double until(double longitude, double step, double speed) {
        return SUNRISE + (step - longitude % step) / speed;
    }

    // A sign held past the next sunrise is shown up to that sunrise, 30:00:00.
    private static String rashi(double longitude, double speed) {
        return RASHI[(int) (longitude / 30)] + " upto " + time(Math.min(until(longitude, 30, speed), SUNRISE + 24));
    }

    private static String part(int index, int parts) {
        double length = (SUNSET - SUNRISE) / parts;
        return span(SUNRISE + (index - 1) * length, length);
    }

    private static String span(double start, double length) {
        return time(start) + "-" + time(start + length);
    }

    private static String time(double hours) {
        int seconds = (int) Math.round(hours * 3600);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static double norm(double degrees) {
        return ((degrees % 360) + 360) % 360;
    }
}
