// Stand-in for this app's backend (a test double, not the real service): the station part.
// Reads data/stations.txt and data/phrases.txt and computes from them and the clock the station
// list, detail, now-playing, played-songs, program and phrase XML, WAV audio and PNG images.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

final class Stations {
    static final String BASE = "https://stations.example";
    static final long EPOCH = 1704067200L; // 2024-01-01 00:00 UTC: every song cycle starts here
    static final int SECONDS = 600; // length of each generated WAV stream
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern ROUTE = Pattern.compile(
        "/xmlapp/(detail|nowplay|played|program)/(\\d+)\\.xml|/stream/(\\d+)/(11025|22050)\\.wav"
        + "|/img/(station|category)/(\\d+)\\.png|/img/song/(\\d+)/(\\d+)/(original|small)\\.png|/radio/(\\d+)");

    record Song(String artist, String title, int secs, boolean art) {}
    record Show(int minute, String host, String title) {}
    record Category(String id, String title, int colour) {}
    record Playing(int index, long start) {}
    static final class Station {
        String id, cat, name, flags;
        int listened, colour, tone;
        final List<Song> songs = new ArrayList<>();
        final List<Show> shows = new ArrayList<>();
    }

    final List<Category> cats = new ArrayList<>();
    final Map<String, Station> stations = new LinkedHashMap<>();
    final List<String[]> phrases;

    Stations(Path dir) throws IOException {
        Station s = null;
        for (String[] f : StubBackend.lines(dir.resolve("stations.txt"))) {
            switch (f[0]) {
                case "C" -> cats.add(new Category(f[1], f[2], Integer.parseInt(f[3], 16)));
                case "S" -> {
                    s = new Station();
                    s.id = f[1]; s.cat = f[2]; s.name = f[3]; s.listened = Integer.parseInt(f[4]);
                    s.colour = Integer.parseInt(f[5], 16); s.tone = Integer.parseInt(f[6]); s.flags = f[7];
                    stations.put(s.id, s);
                }
                case "~" -> s.songs.add(new Song(f[1], f[2], Integer.parseInt(f[3]), f.length < 5 || !f[4].equals("-")));
                case "@" -> s.shows.add(new Show(Integer.parseInt(f[1].substring(0, 2)) * 60
                    + Integer.parseInt(f[1].substring(3)), f[2], f[3]));
                default -> throw new IOException("bad line in stations.txt: " + String.join("|", f));
            }
        }
        phrases = StubBackend.lines(dir.resolve("phrases.txt"));
    }

    /** Serves the station paths; false if the path is not one of them (or names no station). */
    boolean serve(HttpExchange x, String path) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/xmlapp/radia.xml")) return xml(x, list());
        if (path.equals("/data/phrase.xml")) return xml(x, phraseXml());
        if (path.equals("/xmlapp/gdpr.html")) return html(x, "GDPR", "Zásady ochrany osobních údajů (testovací server).");
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) return false;
        if (m.group(5) != null) {
            int colour = -1;
            if (m.group(5).equals("station") && stations.containsKey(m.group(6))) colour = stations.get(m.group(6)).colour;
            for (Category c : cats) if (m.group(5).equals("category") && c.id.equals(m.group(6))) colour = c.colour;
            return colour >= 0 && StubBackend.send(x, 200, "image/png", png(colour, 96));
        }
        Station s = stations.get(m.group(1) != null ? m.group(2) : m.group(3) != null ? m.group(3)
            : m.group(7) != null ? m.group(7) : m.group(10));
        if (s == null) return false;
        if (m.group(10) != null) return html(x, s.name, "Právě hraje: " + song(s, at(s, now)).title);
        if (m.group(3) != null) { wav(x, s, Integer.parseInt(m.group(4))); return true; }
        if (m.group(7) != null) {
            int i = Integer.parseInt(m.group(8));
            if (i >= s.songs.size()) return false;
            Song g = s.songs.get(i);
            int colour = (g.artist + g.title).hashCode() & 0x7f7f7f | 0x404040;
            return StubBackend.send(x, 200, "image/png", png(colour, m.group(9).equals("small") ? 64 : 300));
        }
        switch (m.group(1)) {
            case "detail": return xml(x, detail(s));
            case "nowplay": return xml(x, nowPlay(s, now));
            case "played": return s.flags.contains("L") && xml(x, played(s, now, 10));
            default: return s.flags.contains("P") && xml(x, program(s, now));
        }
    }

    String list() {
        StringBuilder b = new StringBuilder("<radia>\n");
        for (Category c : cats) {
            b.append("<category><category_id>").append(c.id).append("</category_id><title>").append(esc(c.title))
                .append("</title><category_image>").append(BASE).append("/img/category/").append(c.id)
                .append(".png</category_image>\n");
            for (Station s : stations.values()) {
                if (!s.cat.equals(c.id)) continue;
                b.append(" <radio><id>").append(s.id).append("</id><name>").append(esc(s.name)).append("</name><logo>")
                    .append(BASE).append("/img/station/").append(s.id).append(".png</logo><xmllink>").append(BASE)
                    .append("/xmlapp/detail/").append(s.id).append(".xml</xmllink><listened>").append(s.listened)
                    .append("</listened><streams><stream><name>WAV 22 kHz mono</name><type>wav</type></stream>"
                        + "</streams></radio>\n");
            }
            b.append("</category>\n");
        }
        return b.append("</radia>\n").toString();
    }

    String detail(Station s) {
        StringBuilder b = new StringBuilder("<station><name>").append(esc(s.name)).append("</name>\n<streams>");
        for (int rate : new int[] {22050, 11025}) {
            b.append("<stream><url>").append(BASE).append("/stream/").append(s.id).append('/').append(rate)
                .append(".wav</url><type>wav</type><bitrate>").append(rate * 16 / 1000).append("</bitrate></stream>");
        }
        String u = BASE + "/xmlapp/";
        return b.append("</streams>\n<nowplay>").append(u).append("nowplay/").append(s.id).append(".xml</nowplay>\n<playlist>")
            .append(s.flags.contains("L") ? u + "played/" + s.id + ".xml" : "").append("</playlist>\n<program>")
            .append(s.flags.contains("P") ? u + "program/" + s.id + ".xml" : "").append("</program>\n<link>")
            .append(BASE).append("/radio/").append(s.id).append("</link></station>\n").toString();
    }

    /** The song playing at time t (seconds): the station's songs repeat one after another from EPOCH. */
    Playing at(Station s, long t) {
        long cycle = 0;
        for (Song g : s.songs) cycle += g.secs;
        long r = Math.floorMod(t - EPOCH, cycle), start = t - r;
        int i = 0;
        while (r >= s.songs.get(i).secs) { r -= s.songs.get(i).secs; start += s.songs.get(i++).secs; }
        return new Playing(i, start);
    }

    static Song song(Station s, Playing p) { return s.songs.get(p.index); }

    String nowPlay(Station s, long now) {
        Playing p = at(s, now);
        Song g = song(s, p);
        return "<NowPlaying><Artist>" + esc(g.artist) + "</Artist><Song>" + esc(g.title) + "</Song>"
            + images(s, p) + "</NowPlaying>\n";
    }

    String played(Station s, long now, int n) {
        StringBuilder b = new StringBuilder("<Played>\n");
        for (Playing p = at(s, now); n-- > 0; p = at(s, p.start - 1)) {
            Song g = song(s, p);
            b.append("<Item><Artist>").append(esc(g.artist)).append("</Artist><Song>").append(esc(g.title))
                .append("</Song><PlayedAt>").append(time(p.start)).append("</PlayedAt><Length>").append(len(g.secs))
                .append("</Length>").append(images(s, p)).append("</Item>\n");
        }
        return b.append("</Played>\n").toString();
    }

    /** Today's schedule (local time): each show runs until the next one starts, the last until midnight. */
    String program(Station s, long now) {
        long midnight = LocalDateTime.ofInstant(Instant.ofEpochSecond(now), ZoneId.systemDefault())
            .truncatedTo(ChronoUnit.DAYS).atZone(ZoneId.systemDefault()).toEpochSecond();
        StringBuilder b = new StringBuilder("<Program>\n");
        for (int i = 0; i < s.shows.size(); i++) {
            Show h = s.shows.get(i);
            long begin = midnight + h.minute * 60L;
            long end = midnight + (i + 1 < s.shows.size() ? s.shows.get(i + 1).minute : 1440) * 60L;
            b.append("<Item playNow=\"").append(now >= begin && now < end ? 1 : 0).append("\"><interpret>")
                .append(esc(h.host)).append("</interpret><song>").append(esc(h.title)).append("</song><begin>")
                .append(time(begin)).append("</begin><length>").append(len(end - begin)).append("</length></Item>\n");
        }
        return b.append("</Program>\n").toString();
    }

    String phraseXml() {
        StringBuilder b = new StringBuilder("<phrases>\n");
        for (String[] f : phrases) {
            b.append("<phrase><text>").append(esc(f[0])).append("</text><stations>");
            for (String id : f[1].split(",")) b.append("<station>").append(id).append("</station>");
            b.append("</stations></phrase>\n");
        }
        return b.append("</phrases>\n").toString();
    }

    static String images(Station s, Playing p) {
        if (!song(s, p).art) return "";
        String u = BASE + "/img/song/" + s.id + "/" + p.index + "/";
        return "<Images><Image size=\"original\">" + u + "original.png</Image><Image size=\"small\">" + u
            + "small.png</Image></Images>";
    }

    static String time(long t) { return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault())); }

    static String len(long secs) { return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60); }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static boolean xml(HttpExchange x, String body) throws IOException {
        return StubBackend.send(x, 200, "text/xml; charset=utf-8", StubBackend.utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body));
    }

    static boolean html(HttpExchange x, String title, String text) throws IOException {
        return StubBackend.send(x, 200, "text/html; charset=utf-8", StubBackend.utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
            + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>\n"));
    }

    /** A solid-colour RGB PNG, written by hand (signature, IHDR, deflated IDAT, IEND). */
    static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * size]; // filter byte 0, then the pixels
            for (int i = 1; i < row.length; i += 3) { row[i] = (byte) (rgb >> 16); row[i + 1] = (byte) (rgb >> 8); row[i + 2] = (byte) rgb; }
            for (int y = 0; y < size; y++) z.write(row);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** SECONDS of a sine tone as RIFF PCM 16-bit mono, generated while sending; honours "Range: bytes=a-b". */
    static void wav(HttpExchange x, Station s, int rate) throws IOException {
        long data = (long) rate * SECONDS * 2, total = 44 + data, from = 0, to = total - 1;
        byte[] head = new byte[44];
        int[] fields = {0x46464952, (int) (36 + data), 0x45564157, 0x20746d66, 16, 0x10001, rate, rate * 2, 0x100002, 0x61746164, (int) data};
        for (int i = 0; i < 44; i++) head[i] = (byte) (fields[i / 4] >> (8 * (i % 4))); // little-endian
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) { x.getResponseHeaders().set("Content-Range", "bytes */" + total); x.sendResponseHeaders(416, -1); return; }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        x.getResponseHeaders().set("Content-Type", "audio/wav");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        int status = m != null && m.matches() ? 206 : 200;
        if (x.getRequestMethod().equals("HEAD")) { x.sendResponseHeaders(status, -1); return; }
        x.sendResponseHeaders(status, to - from + 1);
        byte[] buf = new byte[16384];
        double step = 2 * Math.PI * s.tone / rate;
        try (OutputStream out = x.getResponseBody()) {
            for (long p = from; p <= to; ) {
                int n = (int) Math.min(buf.length, to - p + 1);
                for (int i = 0; i < n; i++, p++) {
                    if (p < 44) { buf[i] = head[(int) p]; continue; }
                    int v = (int) (9000 * Math.sin(step * ((p - 44) / 2)));
                    buf[i] = (byte) ((p - 44) % 2 == 0 ? v : v >> 8);
                }
                out.write(buf, 0, n);
            }
        }
    }
}
