/*
 * Stand-in for the radio's web site and broadcast server, which can't be reached here: an HTTP
 * server on loopback that answers the app's requests from a data folder. The app reaches it
 * through the standard http.proxyHost / http.proxyPort settings, so requests arrive in proxy
 * form ("POST http://www.radiovos.ru HTTP/1.1").
 *
 * The data folder:
 *   programme/monday.txt ... sunday.txt  lines "HH:mm name": a POST with theDate2=dd.MM.yyyy
 *                                        gets the file of that date's weekday as the #shd table
 *   archive/NAME.txt                     first line the feed's title, then lines "FILE title":
 *                                        listed on /1392385495078565.html, served as /rss/NAME.xml
 *   records/FILE                         a record: sent once
 *   streams/FILE                         a live stream: sent over and over until the client closes
 * Anything else is a 404.
 *
 * Start: java -cp target/classes standin.Site DATA_FOLDER [PORT]
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Site implements Closeable {

    static final String ARCHIVE_PAGE = "/1392385495078565.html";

    private final File data;
    private final ServerSocket server;

    public Site(File data, int port) throws IOException {
        this.data = data;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::accept, "site");
        accepting.setDaemon(true);
        accepting.start();
    }

    public static void main(String[] args) throws Exception {
        Site site = new Site(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("site stand-in on 127.0.0.1:" + site.getPort() + ", data " + site.data);
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Points this JVM's HTTP connections at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Thread serving = new Thread(() -> serve(socket), "site-request");
                serving.setDaemon(true);
                serving.start();
            }
        } catch (IOException closed) {
            // close()
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            URI target = URI.create(request[1]);
            String host = target.getHost() == null ? "www.radiovos.ru" : target.getHost();
            answer(request[0], target.getPath(), host, body, s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent what this stand-in does not read
        }
    }

    private void answer(String method, String path, String host, String body, OutputStream out)
            throws IOException {
        String date = "POST".equals(method) ? formValue(body, "theDate2") : null;
        if (date != null) {
            String day = LocalDate.parse(date, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                    .getDayOfWeek().name().toLowerCase(Locale.ROOT);
            File file = new File(data, "programme/" + day + ".txt");
            if (file.isFile()) {
                StringBuilder page = new StringBuilder("<html><body><table id=\"shd\">");
                for (String[] row : rows(file, 0)) {
                    page.append("<tr><td>").append(escape(row[0])).append("</td><td>")
                            .append(escape(row[1])).append("</td></tr>");
                }
                send(out, "text/html", page.append("</table></body></html>").toString());
                return;
            }
        } else if (ARCHIVE_PAGE.equals(path)) {
            StringBuilder page = new StringBuilder("<html><body><div id=\"mainff\">");
            File[] feeds = new File(data, "archive").listFiles((dir, name) -> name.endsWith(".txt"));
            feeds = feeds == null ? new File[0] : feeds;
            Arrays.sort(feeds);
            for (File feed : feeds) {
                String name = feed.getName().replaceFirst("\\.txt$", "");
                page.append("<p><a href=\"../rss/").append(name).append(".xml\">")
                        .append(escape(lines(feed).get(0))).append("</a></p>");
            }
            send(out, "text/html", page.append("</div></body></html>").toString());
            return;
        } else if (path.startsWith("/rss/") && path.endsWith(".xml")) {
            File feed = new File(data, "archive/" + path.substring(5, path.length() - 4) + ".txt");
            if (feed.isFile()) {
                StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<rss version=\"2.0\"><channel><title>" + escape(lines(feed).get(0)) + "</title>");
                for (String[] item : rows(feed, 1)) {
                    rss.append("<item><title>").append(escape(item[1]))
                            .append("</title><enclosure url=\"http://").append(host)
                            .append("/records/").append(item[0]).append("\" type=\"audio/mpeg\"/></item>");
                }
                send(out, "application/rss+xml", rss.append("</channel></rss>").toString());
                return;
            }
        } else if (path.startsWith("/records/") && new File(data, path).isFile()) {
            byte[] record = Files.readAllBytes(new File(data, path).toPath());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + record.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(record);
            return;
        } else if (path.startsWith("/streams/") && new File(data, path).isFile()) {
            byte[] chunk = Files.readAllBytes(new File(data, path).toPath());
            out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            while (chunk.length > 0) {
                out.write(chunk);
            }
            return;
        }
        out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(OutputStream out, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
    }

    private static String formValue(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /** The lines from the given one on, each split at its first space. */
    private static List<String[]> rows(File file, int from) throws IOException {
        List<String> lines = lines(file);
        return lines.subList(Math.min(from, lines.size()), lines.size()).stream()
                .filter(line -> line.contains(" "))
                .map(line -> line.split(" ", 2))
                .toList();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8).trim();
    }
}
