package it.seat.gialloemergenza.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Metodi statici sulle stringhe
 */
public class Strings {

    /**
     * Legge tutto lo stream come testo UTF-8
     */
    public static String toString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Unisce gli elementi con il separatore, es. join("|", [a, b]) = "a|b"
     */
    public static String join(String separator, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Es. 850 -> "850 m", 1234 -> "1,2 km"
     */
    public static String metersToNiceDistance(float meters) {
        if (meters < 1000) return Math.round(meters) + " m";
        return String.format(Locale.ITALY, "%.1f km", meters / 1000);
    }

    /**
     * Es. 45 -> "45 min", 80 -> "1 h 20 min"
     */
    public static String minutesToNiceTime(int minutes) {
        if (minutes < 60) return minutes + " min";
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /**
     * Prima lettera maiuscola, es. "farmacie" -> "Farmacie"
     */
    public static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase(Locale.ITALY) + s.substring(1);
    }
}
