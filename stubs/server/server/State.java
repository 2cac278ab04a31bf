// Stand-in server (see StandInServer): the in-memory state, loaded from stubs/server/data.json.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class State {

    private final JSONObject tables;
    private final Map<String, byte[]> files = new HashMap<>();
    /** SMS codes "sent", by phone number. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    private int nextId = 10000;

    State(JSONObject data) {
        tables = data;
        // The APKs the data names are made here: a few kilobytes of bytes each, served under /files/.
        for (Object o : table("files")) {
            JSONObject f = (JSONObject) o;
            byte[] content = new byte[f.getIntValue("size")];
            for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31 + f.getString("name").length());
            files.put(f.getString("name"), content);
        }
        // The data's dates are moved so that its "today" is the real today; the images it names under /files/ are made here.
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            walk(data, (int) Math.round((day.parse(now()).getTime() - day.parse(data.getString("today")).getTime()) / 86400000.0));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private void walk(Object node, int days) throws ParseException {
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) walk(o, days);
        } else if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                Object v = e.getValue();
                if (!(v instanceof String)) {
                    walk(v, days);
                } else if (((String) v).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && !((String) v).startsWith("0001")) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) v));
                    c.add(Calendar.DATE, days);
                    e.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
                } else {
                    for (String url : ((String) v).split(";")) {
                        int at = url.indexOf("/files/");
                        if (at > 0 && url.matches(".*\\.(png|jpg)")) files.put(url.substring(at + 7), image(url, 120));
                    }
                }
            }
        }
    }

    /** A square PNG of one colour taken from the name: the stand-in's pictures. */
    public static byte[] image(String name, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public synchronized JSONArray table(String name) {
        JSONArray rows = tables.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return rows;
    }

    public synchronized List<JSONObject> rows(String table, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table(table)) {
            if (filter.test((JSONObject) o)) out.add((JSONObject) o);
        }
        return out;
    }

    public synchronized JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        if (!row.containsKey("id")) row.put("id", newId());
        table(table).add(row);
        return row;
    }

    public synchronized int newId() {
        return nextId++;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page of rows by the request's pageindex (1-based) and pagesize; all rows when they are absent. */
    public static <T> List<T> page(List<T> rows, StandInServer.Req req) {
        int index = Math.max(1, req.num("pageindex")), size = req.num("pagesize");
        if (size <= 0) return rows;
        int from = Math.min(rows.size(), (index - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
