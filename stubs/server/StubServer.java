/*
 * StubServer: a stand-in for the app's PHP server (the /NgheNhacUngDung/ and /ListenAndLearnMusic/
 * endpoints the app calls), for tests and local runs. JDK classes only.
 *
 *   java stubs/server/StubServer.java [port] [dataDir]      (defaults 8443 and target/stub-data)
 *
 * Run it from the project root: it reads stubs/server/server.p12 (its HTTPS key, password changeit)
 * and stubs/server/menu.tsv (the categories a new data directory starts with). It listens on
 * localhost only.
 *
 * Data directory layout:
 *   <table>.tsv       one file per table (product, useraccount, menu, token, review, notifi, buy):
 *                     a line of column names, then one line per row; \t \n \r \\ escaped
 *   files/<root>/...  uploaded files, e.g. files/NgheNhacUngDung/Account/<user>/<name>
 *   sent_notify.log   one line per sent_notify call: TokenID, Title, Body (tab separated)
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class StubServer {
    static final String DATA_ROOT = "NgheNhacUngDung", AVATAR_ROOT = "ListenAndLearnMusic";
    static final char[] PASSWORD = "changeit".toCharArray();

    // Column types: (none) text, :i integer, :n number, :w integer sent as a string.
    static final String[][] SCHEMA = {
        {"product", "Id:i Code Title Icon Musictime Click:i Download:i Star:n Updatecontent Item Category"
            + " Updatetime Productlink Usefor Content Date Size:n Format Status:i"},
        {"useraccount", "Id:i User Pass Wallet:w Score:w Hoten Gioitinh Email Diachi Dienthoai Avatarlink"},
        {"menu", "Id:i Category Amount:i Imagelink Item"},
        {"token", "Id:i TokenID Username"},
        {"review", "Id:i Code Username Avatarlink Star:n Comment Date Reply Datereply"},
        {"notifi", "Id:i Title Dates Linknotifi User"},
        {"buy", "Id:i Code User Method Date"},
    };

    static Path dataDir, filesDir;
    static int port;
    static final Map<String, Table> tables = new HashMap<>();

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        dataDir = Paths.get(args.length > 1 ? args[1] : "target/stub-data").toAbsolutePath();
        filesDir = dataDir.resolve("files");
        Files.createDirectories(filesDir);
        for (String[] s : SCHEMA) tables.put(s[0], new Table(s[0], s[1].split(" ")));
        Table menu = tables.get("menu");
        if (!Files.exists(menu.file)) seedMenu(menu, Paths.get("stubs/server/menu.tsv"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer on https://localhost:" + port + "/ data in " + dataDir);
    }

    static void seedMenu(Table menu, Path seed) throws IOException {
        List<String> lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] v = line.split("\t", -1);
            Map<String, String> p = new HashMap<>();
            for (int i = 0; i < head.length && i < v.length; i++) p.put(head[i], v[i]);
            menu.insert(p);
        }
    }

    // ---------------------------------------------------------------- requests

    static final Pattern PHP = Pattern.compile("/(" + DATA_ROOT + "|" + AVATAR_ROOT + ")/(\\w+)\\.php");

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int code = 500;
        try {
            Matcher m = PHP.matcher(path);
            if (m.matches() && m.group(2).equals("uploadfile") && method.equals("POST")) {
                code = send(ex, 200, "application/json", upload(ex, m.group(1)));
            } else if (m.matches() && m.group(1).equals(DATA_ROOT) && m.group(2).startsWith("getdata_")
                    && tables.containsKey(m.group(2).substring(8))) {
                code = send(ex, 200, "application/json", json(tables.get(m.group(2).substring(8))));
            } else if (m.matches() && m.group(1).equals(DATA_ROOT) && method.equals("POST")) {
                String answer = post(m.group(2), form(ex.getRequestBody().readAllBytes()));
                code = answer == null ? send(ex, 404, "text/plain", "no such endpoint")
                                      : send(ex, 200, "text/html", answer);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                code = sendFile(ex, stored(path.substring(1)));
            } else {
                code = send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", e.toString()); } catch (IOException ignored) { }
        } finally {
            ex.close();
            System.out.println(method + " " + path + " " + code);
        }
    }

    static int send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        return code;
    }

    static int sendFile(HttpExchange ex, Path f) throws IOException {
        if (f == null || !Files.isRegularFile(f)) return send(ex, 404, "text/plain", "not found");
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        long size = Files.size(f);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            Files.copy(f, ex.getResponseBody());
        }
        return 200;
    }

    /** The stored file for a path below files/, or null if the path leaves that directory. */
    static Path stored(String relative) {
        Path p = filesDir.resolve(relative).normalize();
        return p.startsWith(filesDir) && !p.equals(filesDir) ? p : null;
    }

    /** Decodes an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(byte[] body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** One form POST; answers "success", a failure text, or null for an unknown endpoint. */
    static synchronized String post(String op, Map<String, String> p) throws IOException {
        Table account = tables.get("useraccount"), product = tables.get("product"), review = tables.get("review"),
              token = tables.get("token"), notifi = tables.get("notifi");
        switch (op) {
            case "insert_account": return account.insert(p);
            case "update_accountinfo":
                return account.update("Id", p.get("Id"), p, "Hoten", "Gioitinh", "Email", "Diachi", "Dienthoai", "Avatarlink");
            case "update_accountpass": return account.update("Id", p.get("Id"), p, "Pass");
            case "update_accountavatar": return account.update("Id", p.get("Id"), p, "Avatarlink");
            case "update_accountwallet": return account.update("Id", p.get("Id"), p, "Wallet");
            case "update_accountscore": return account.update("Id", p.get("Id"), p, "Score");
            case "insert_token": return token.insert(p);
            case "update_useroftoken": return token.update("Username", p.get("Username"), p, "TokenID");
            case "insert_product": return product.insert(p);
            case "delete_product": return product.delete("Code", p.get("CodeSp"));
            case "update_clickofproduct": return product.update("Id", p.get("Id"), p, "Click");
            case "update_downloadproduct": return product.update("Id", p.get("Id"), p, "Download");
            case "update_starofproduct": return product.update("Code", p.get("Code"), p, "Star");
            case "update_productamount": return tables.get("menu").update("Id", p.get("Id"), p, "Amount");
            case "insert_review": return review.insert(p);
            case "update_reviewinfo": return review.update("Id", p.get("Id"), p, "Star", "Comment", "Date");
            case "update_replyofreview": return review.update("Id", p.get("Id"), p, "Reply", "Datereply");
            case "insert_notifi": return notifi.insert(p);
            case "delete_notifi": return notifi.delete("Id", p.get("Idno"));
            case "delete_allnotifi_user": notifi.delete("User", p.get("Username")); return "success";
            case "insert_buy": return tables.get("buy").insert(p);
            case "sent_notify": {
                String id = p.getOrDefault("TokenID", ""), line = esc(id) + "\t" + esc(p.getOrDefault("Title", ""))
                        + "\t" + esc(p.getOrDefault("Body", "")) + "\n";
                Files.writeString(dataDir.resolve("sent_notify.log"), line, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return token.find("TokenID", id).isEmpty() ? "failure: unknown token" : "success";
            }
            case "renamefile": {
                Path from = stored(DATA_ROOT + "/" + p.getOrDefault("file", "")),
                     to = stored(DATA_ROOT + "/" + p.getOrDefault("newfile", ""));
                if (from == null || to == null || !Files.isRegularFile(from)) return "failure: no such file";
                Files.createDirectories(to.getParent());
                Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
                return "success";
            }
            default: return null;
        }
    }

    /** Multipart upload: parts "file" (with a file name) and "fordername". */
    static String upload(HttpExchange ex, String root) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        String boundary = bm.find() ? bm.group(1) : firstLine(body).substring(2);
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = null;
        byte[] all = new byte[body.length + 2];
        all[0] = '\r'; all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= all.length && all[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;  // after the CRLF ending the boundary line
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(all, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(all, headEnd + 4, next));
                if (n.group(1).equals("file") && f.find()) fileName = f.group(1);
            }
            pos = next;
        }
        String folder = parts.containsKey("fordername") ? new String(parts.get("fordername"), StandardCharsets.UTF_8) : "";
        if (fileName != null) fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (fileName == null || !parts.containsKey("file") || !plainName(fileName) || !plainName(folder))
            return "{\"status\":\"false\",\"message\":\"file and fordername expected\"}";
        String relative = root + "/Account/" + folder + "/" + fileName;
        Path target = stored(relative);
        synchronized (StubServer.class) {
            Files.createDirectories(target.getParent());
            Files.write(target, parts.get("file"));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String url = "https://" + (host == null ? "localhost:" + port : host) + "/" + relative;
        return "{\"status\":\"true\",\"url\":" + quote(url) + "}";
    }

    static boolean plainName(String s) {
        return !s.isEmpty() && !s.equals(".") && !s.equals("..") && !s.contains("/") && !s.contains("\\");
    }

    static String firstLine(byte[] b) {
        int i = 0;
        while (i < b.length && b[i] != '\r' && b[i] != '\n') i++;
        return new String(b, 0, i, StandardCharsets.ISO_8859_1);
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- tables

    static synchronized String json(Table t) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] row : t.rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int c = 0; c < t.cols.length; c++) {
                if (c > 0) sb.append(',');
                sb.append(quote(t.cols[c])).append(':');
                sb.append(t.types[c] == 'i' || t.types[c] == 'n' ? row[c] : quote(row[c]));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    static String unesc(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else sb.append(ch);
        }
        return sb.toString();
    }

    /** A table kept in memory in Id order and written whole to <dataDir>/<name>.tsv on each change. */
    static class Table {
        final String[] cols;
        final char[] types;
        final Path file;
        final List<String[]> rows = new ArrayList<>();
        long nextId = 1;

        Table(String name, String[] spec) throws IOException {
            cols = new String[spec.length];
            types = new char[spec.length];
            for (int i = 0; i < spec.length; i++) {
                cols[i] = spec[i].replaceAll(":.*", "");
                types[i] = spec[i].contains(":") ? spec[i].charAt(spec[i].length() - 1) : 's';
            }
            file = dataDir.resolve(name + ".tsv");
            if (!Files.exists(file)) return;
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            List<String> head = Arrays.asList(lines.get(0).split("\t", -1));
            for (String line : lines.subList(1, lines.size())) {
                String[] v = line.split("\t", -1), row = new String[cols.length];
                for (int c = 0; c < cols.length; c++) {
                    int at = head.indexOf(cols[c]);
                    row[c] = value(c, at >= 0 && at < v.length ? unesc(v[at]) : "");
                }
                rows.add(row);
                nextId = Math.max(nextId, Long.parseLong(row[0]) + 1);
            }
        }

        /** A value in its stored form: numbers that do not parse count as 0, as in a lenient SQL column. */
        String value(int c, String v) {
            if (types[c] == 's') return v;
            try {
                if (types[c] != 'n') return String.valueOf(Long.parseLong(v.trim()));
                double d = Double.parseDouble(v.trim());
                if (Double.isNaN(d) || Double.isInfinite(d)) return "0";
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
            } catch (NumberFormatException e) {
                return "0";
            }
        }

        int col(String name) { return Arrays.asList(cols).indexOf(name); }

        List<String[]> find(String col, String v) {
            List<String[]> found = new ArrayList<>();
            int c = col(col);
            for (String[] row : rows) if (v != null && row[c].equals(value(c, v))) found.add(row);
            return found;
        }

        String insert(Map<String, String> p) throws IOException {
            String[] row = new String[cols.length];
            row[0] = String.valueOf(nextId++);
            for (int c = 1; c < cols.length; c++) row[c] = value(c, p.getOrDefault(cols[c], ""));
            rows.add(row);
            save();
            return "success";
        }

        String update(String keyCol, String key, Map<String, String> p, String... set) throws IOException {
            List<String[]> found = find(keyCol, key);
            if (found.isEmpty()) return "failure: no row with " + keyCol + " " + key;
            for (String[] row : found)
                for (String s : set) if (p.containsKey(s)) row[col(s)] = value(col(s), p.get(s));
            save();
            return "success";
        }

        String delete(String keyCol, String key) throws IOException {
            List<String[]> found = find(keyCol, key);
            if (found.isEmpty()) return "failure: no row with " + keyCol + " " + key;
            rows.removeAll(found);
            save();
            return "success";
        }

        void save() throws IOException {
            StringBuilder sb = new StringBuilder(String.join("\t", cols)).append('\n');
            for (String[] row : rows) {
                for (int c = 0; c < row.length; c++) sb.append(c > 0 ? "\t" : "").append(esc(row[c]));
                sb.append('\n');
            }
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, sb, StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }
}
