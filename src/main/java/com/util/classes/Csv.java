package com.util.classes;

import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A coin's transactions as a CSV file in the shared storage, to be shared by its Uri. The columns
 * are the keys of the first transaction.
 */
public class Csv {

    public static void create(String symbol, JSONArray transactions) throws Exception {
        List<String> columns = new ArrayList<>();
        if (transactions.length() > 0) {
            Iterator<String> keys = transactions.getJSONObject(0).keys();
            while (keys.hasNext()) columns.add(keys.next());
        }

        StringBuilder csv = new StringBuilder(String.join(",", columns)).append("\n");
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject tx = transactions.getJSONObject(i);
            List<String> row = new ArrayList<>();
            for (String column : columns) row.add(cell(tx.optString(column)));
            csv.append(String.join(",", row)).append("\n");
        }

        File file = file(symbol);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) { writer.write(csv.toString()); }
    }

    public static Uri path(String symbol) {
        return Uri.fromFile(file(symbol));
    }

    private static File file(String symbol) {
        return new File(Environment.getExternalStorageDirectory(), symbol + "_transactions.csv");
    }

    // quoted when it holds a comma, a quote or a line break
    private static String cell(String value) {
        if (!value.matches("(?s).*[,\"\n].*")) return value;
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
