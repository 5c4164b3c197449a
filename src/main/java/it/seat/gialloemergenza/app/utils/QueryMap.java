/*
 * A string map whose toString builds a URL query of key=value pairs joined by "&". Only values are
 * encoded, entries with a null key or value are skipped, and the order follows the HashMap.
 */
package it.seat.gialloemergenza.app.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class QueryMap extends HashMap<String, String> {

    @Override
    public String toString() {
        String queryParam = "";
        for (Map.Entry<String, String> entry : entrySet()) {


            String key = entry.getKey();
            String value = entry.getValue();

            if (value != null && key != null)
                queryParam += String.format("%s=%s&", key, Uri.encode(value));
        }

        if (!queryParam.equals("")) {
            // Drops the trailing "&", so {a: "x y"} gives "a=x%20y".
            queryParam = queryParam.substring(0, queryParam.length() - 1);

        }


        return queryParam;
    }

    /**
     * Stores o.toString(), so a null o throws.
     */
    public void put(String name, Object o) {

        this.put(name, o.toString());
    }
}
