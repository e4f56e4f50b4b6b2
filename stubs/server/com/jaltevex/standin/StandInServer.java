/*
 * Stand-in for the app's PHP back end (getAllFull.php, updateApp.php, deleteAccount.php, updateToken.php,
 * intranet/questions/ID/N.png, testMap.php, mention.html, politique.html), which cannot be had here.
 * A JDK HttpServer on the loopback, compiled with the tests only. It reads stubs/server/standin-data.json and
 * keeps users, quiz results, friends, duels and push tokens in memory; every answer is computed from that
 * state in the form the app's callers parse (JSON read by Gson, plain HTML pages, placeholder PNGs).
 */
package com.jaltevex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final String DATA = "stubs/server/standin-data.json";
    private static final Pattern IMAGE = Pattern.compile("/intranet/questions/(\\d+)/(\\d+)\\.png");
    /** Placeholder answer images: a solid square per proposition number (red, green, blue, yellow). */
    private static final int[] COLOURS = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835};
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject quizz, perception, pages;
    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final List<int[]> amis = new ArrayList<>();          // {demandeur, receveur, etat}
    private final List<Round> duels = new ArrayList<>();

    private static final class User {
        int id, kept;                                             // kept: right answers of levels reset since
        String pseudo, password, token;
        final Map<Integer, Integer> results = new TreeMap<>();    // question id -> 0/1
        int score() { int s = kept; for (int r : results.values()) s += r; return s; }
    }

    private static final class Round {
        int a, b, categorie;
        Integer scoreA, scoreB;                                   // both set: the round is finished
        final List<Integer> questions = new ArrayList<>();
        boolean finished() { return scoreA != null && scoreB != null; }
        boolean between(int x, int y) { return (a == x && b == y) || (a == y && b == x); }
        Integer score(int who) { return who == a ? scoreA : scoreB; }
    }

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply text(int code, String type, String s) { return new Reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    /** Starts on 127.0.0.1 and the given port (0 = any free port), with the state read from the data file. */
    public static StandInServer start(int port) throws IOException {
        File f = new File(DATA);
        InputStream in = f.isFile() ? new FileInputStream(f) : StandInServer.class.getResourceAsStream("/standin-data.json");
        if (in == null) throw new FileNotFoundException(DATA + " (run from the project root)");
        JsonObject data;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { data = JsonParser.parseReader(r).getAsJsonObject(); }
        StandInServer s = new StandInServer(data, port);
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The push token updateToken.php stored for this user (null if none): lets a test see the request arrive. */
    public synchronized String token(int idUser) { User u = users.get(idUser); return u == null ? null : u.token; }

    private StandInServer(JsonObject data, int port) throws IOException {
        quizz = data.getAsJsonObject("quizz");
        perception = data.getAsJsonObject("perception");
        pages = data.getAsJsonObject("pages");
        for (JsonObject o : objs(data.getAsJsonArray("utilisateurs"))) {
            User u = new User();
            u.id = i(o, "id"); u.pseudo = s(o, "pseudo"); u.password = s(o, "password"); u.kept = i(o, "score_conserve");
            for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("resultats").entrySet())
                u.results.put(Integer.valueOf(r.getKey()), r.getValue().getAsInt());
            users.put(u.id, u);
        }
        for (JsonObject o : objs(data.getAsJsonArray("amis"))) amis.add(new int[]{i(o, "demandeur"), i(o, "receveur"), i(o, "etat")});
        for (JsonObject o : objs(data.getAsJsonArray("duels"))) {
            Round d = new Round();
            d.a = i(o, "joueur_1"); d.b = i(o, "joueur_2"); d.categorie = i(o, "categorie");
            d.scoreA = o.has("score_1") ? i(o, "score_1") : null; d.scoreB = o.has("score_2") ? i(o, "score_2") : null;
            for (JsonElement q : o.getAsJsonArray("questions")) d.questions.add(q.getAsInt());
            duels.add(d);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
            form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
            synchronized (this) { r = route(ex.getRequestURI().getPath(), p); }
            if (r == null) r = Reply.text(404, "text/plain", "introuvable : " + ex.getRequestURI());
        } catch (RuntimeException e) {
            r = Reply.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
    }

    private Reply route(String path, Map<String, String> p) throws IOException {
        String lang = "co".equals(p.get("langue")) ? "co" : "fr";
        int me = num(p.get("id_user"));
        switch (path) {
            case "/getAllFull.php": return json(table(str(p, "table"), p, lang, me));
            case "/updateApp.php": return json(action(str(p, "action"), p, me));
            case "/deleteAccount.php": return json(deleteAccount(str(p, "pseudo"), str(p, "password")));
            case "/updateToken.php": {
                User u = users.get(me);
                if (u != null) u.token = str(p, "token");
                return json(u != null ? 1 : 0);
            }
            case "/testMap.php": return carte(num(p.get("id_question")), "co".equals(p.get("lang")) ? "co" : "fr");
            case "/mention.html": case "/politique.html": return Reply.text(200, "text/html", s(pages, path.substring(1)));
        }
        Matcher m = IMAGE.matcher(path);
        return m.matches() ? image(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
    }

    private static Reply json(Object o) {
        return o == null ? Reply.text(400, "text/plain", "requête inconnue") : Reply.text(200, "application/json", GSON.toJson(o));
    }

    // ---- getAllFull.php, by its "table" field

    private Object table(String t, Map<String, String> p, String lang, int me) {
        User u = users.get(me);
        JsonArray cats = quizz.getAsJsonArray("categories"), nivs = quizz.getAsJsonArray("niveaux");
        switch (t) {
            case "connexion": return connexion(str(p, "pseudo"), str(p, "password"));
            case "categorie": return names(cats, lang);
            case "niveau": return names(nivs, lang);
            case "categoriePerception": return names(perception.getAsJsonArray("categories"), lang);
            case "question": {
                List<Object> out = new ArrayList<>();
                for (JsonObject q : level(p)) out.add(quizzJson(q, lang, u == null ? null : u.results.get(i(q, "id"))));
                return out;
            }
            case "razLevel": {
                if (u == null) return 0;
                for (JsonObject q : level(p)) { Integer r = u.results.remove(i(q, "id")); if (r != null) u.kept += r; }
                return 1;
            }
            case "getPerception": {
                int cat = idByName(perception.getAsJsonArray("categories"), p.get("thematique"));
                List<Object> out = new ArrayList<>();
                for (JsonObject q : objs(perception.getAsJsonArray("questions"))) if (i(q, "categorie") == cat) out.add(perceptionJson(q, lang));
                return out;
            }
            case "classement": return ranking(users.values());
            case "classementAmi": {
                List<User> l = u == null ? new ArrayList<User>() : friends(u);
                if (u != null) l.add(u);
                return ranking(l);
            }
            case "ami": {
                List<Object> out = new ArrayList<>();
                for (int[] r : amis) if (r[0] == me || r[1] == me)
                    out.add(map("id_demandeur", r[0], "pseudo", users.get(r[0] == me ? r[1] : r[0]).pseudo, "bloquer", 0, "etat", r[2]));
                return out;
            }
            case "duelAmi": {
                List<Object> out = new ArrayList<>();
                if (u == null) return out;
                for (User o : friends(u)) {
                    int won = 0, lost = 0;
                    for (Round d : duels) if (d.finished() && d.between(me, o.id)) {
                        int mine = d.score(me), theirs = d.score(o.id);
                        if (mine > theirs) won++; else if (theirs > mine) lost++;
                    }
                    Round d = open(me, o.id);
                    int etat = d == null ? 0 : d.score(me) == null ? 1 : 2;
                    out.add(map("id_adversaire", String.valueOf(o.id), "pseudo", o.pseudo, "score", won + "-" + lost, "etat", etat));
                }
                return out;
            }
            case "createDuel": {
                User o = byPseudo(p.get("pseudo"));
                int cat = idByName(cats, p.get("categorie"));
                if (u == null || o == null || cat == 0 || !friends(u).contains(o)) return new ArrayList<>();
                Round d = open(me, o.id);
                if (d == null) {
                    d = new Round(); d.a = me; d.b = o.id; d.categorie = cat;
                    // The category's questions this pair has met least often, then by id.
                    final Map<Integer, Integer> seen = new HashMap<>();
                    for (Round old : duels) if (old.between(me, o.id)) for (int q : old.questions) seen.merge(q, 1, Integer::sum);
                    List<Integer> pool = new ArrayList<>();
                    for (JsonObject q : objs(quizz.getAsJsonArray("questions"))) if (i(q, "categorie") == cat) pool.add(i(q, "id"));
                    pool.sort(Comparator.comparing((Integer q) -> seen.getOrDefault(q, 0)).thenComparing(q -> q));
                    d.questions.addAll(pool.subList(0, Math.min(4, pool.size())));
                    duels.add(d);
                }
                return roundJson(d, lang);
            }
            case "getDuel": {
                User o = byPseudo(p.get("pseudo"));
                Round d = o == null ? null : open(me, o.id);
                return d == null ? new ArrayList<>() : roundJson(d, lang);
            }
            case "updateDuelScore": {
                User o = byPseudo(p.get("pseudo"));
                Round d = o == null ? null : open(me, o.id);
                if (d == null || d.score(me) != null) return 0;
                if (d.a == me) d.scoreA = num(p.get("score")); else d.scoreB = num(p.get("score"));
                return 1;
            }
            case "historiqueDuel": {
                User o = byPseudo(p.get("pseudo"));
                List<Object> out = new ArrayList<>();
                if (o != null) for (Round d : duels) if (d.finished() && d.between(me, o.id))
                    out.add(map("score_1", d.score(me), "score_2", d.score(o.id)));
                return out;
            }
            default: return null;
        }
    }

    private int connexion(String pseudo, String password) {
        if (pseudo.isEmpty() || password.isEmpty()) return 0;
        User u = byPseudo(pseudo);
        if (u == null) {   // a pseudo not known yet creates that user
            u = new User();
            u.id = users.isEmpty() ? 1 : users.lastKey() + 1; u.pseudo = pseudo; u.password = password;
            users.put(u.id, u);
        }
        return u.password.equals(password) ? u.id : 0;
    }

    private int deleteAccount(String pseudo, String password) {
        final User u = byPseudo(pseudo);
        if (u == null || !u.password.equals(password)) return 0;
        users.remove(u.id);
        amis.removeIf(r -> r[0] == u.id || r[1] == u.id);
        duels.removeIf(d -> d.a == u.id || d.b == u.id);
        return 1;
    }

    // ---- updateApp.php, by its "action" field

    private Object action(String a, Map<String, String> p, int me) {
        User u = users.get(me);
        switch (a) {
            case "updateResultatSolo": {
                int q = num(p.get("id_question")), r = num(p.get("resultat"));
                if (u == null || quizzQuestion(q) == null || (r != 0 && r != 1)) return 0;
                u.results.put(q, r);
                return 1;
            }
            case "ajoutAmi": {
                User o = byPseudo(p.get("pseudo"));
                if (u == null || o == null || o == u) return 0;
                for (int[] r : amis) if ((r[0] == me && r[1] == o.id) || (r[0] == o.id && r[1] == me)) return 0;
                amis.add(new int[]{me, o.id, 0});
                return 1;
            }
            case "accepterAmi": {
                int d = num(p.get("id_demandeur"));
                for (int[] r : amis) if (r[0] == d && r[1] == me && r[2] == 0) { r[2] = 1; return 1; }
                return 0;
            }
            default: return null;
        }
    }

    // ---- pages and images

    private Reply carte(int id, String lang) {
        for (JsonObject q : objs(perception.getAsJsonArray("questions"))) if (i(q, "id") == id) {
            JsonObject t = q.getAsJsonObject(lang);
            return Reply.text(200, "text/html", "<html><head><meta charset='utf-8'><title>" + esc(s(t, "titre")) + "</title></head><body><h1>"
                    + esc(s(t, "titre")) + "</h1><p>" + esc(s(t, "question")) + "</p><p>"
                    + ("co".equals(lang) ? "Carta di e regione d'Europa : " : "Carte des régions d'Europe : ") + esc(s(q, "var_geojson")) + "</p></body></html>");
        }
        return null;
    }

    private Reply image(int id, int n) throws IOException {
        JsonObject q = quizzQuestion(id);
        if (q == null || !"image".equals(s(q, "type")) || n < 1 || n > q.getAsJsonObject("fr").getAsJsonArray("propositions").size()) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 64];
        Arrays.fill(px, COLOURS[n - 1]);
        img.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- JSON shapes the app reads

    private Map<String, Object> quizzJson(JsonObject q, String lang, Integer resultat) {
        JsonObject t = q.getAsJsonObject(lang);
        JsonArray props = t.getAsJsonArray("propositions");
        int id = i(q, "id");
        Map<String, Object> m = map("id", id, "thematique", name(quizz.getAsJsonArray("categories"), i(q, "categorie"), lang),
                "questions", s(t, "question"));
        for (int k = 1; k <= 4; k++) m.put("proposition_" + k, k <= props.size() ? props.get(k - 1).getAsString() : "");
        m.put("nb_proposition", props.size());
        m.put("reponse", props.get(i(q, "reponse") - 1).getAsString());
        m.put("niveau", name(quizz.getAsJsonArray("niveaux"), i(q, "niveau"), lang));
        m.put("sources", s(t, "sources"));
        m.put("explication", s(t, "explication"));
        m.put("type", s(q, "type"));
        m.put("resultat", resultat);   // null (left out) = not answered yet
        List<Object> liens = new ArrayList<>();
        for (JsonObject l : objs(t.getAsJsonArray("liens")))
            liens.add(map("id", id + "-" + (liens.size() + 1), "id_question", String.valueOf(id), "intitule", s(l, "intitule"), "url", s(l, "url")));
        m.put("liens", liens);
        return m;
    }

    private Map<String, Object> perceptionJson(JsonObject q, String lang) {
        JsonObject t = q.getAsJsonObject(lang);
        JsonArray props = t.getAsJsonArray("propositions"), classes = q.getAsJsonArray("classes");
        int cat = i(q, "categorie");
        Map<String, Object> m = map("id", i(q, "id"), "thematique", name(perception.getAsJsonArray("categories"), cat, lang),
                "thematique_id", cat, "titre", s(t, "titre"), "question", s(t, "question"));
        for (int k = 1; k <= 6; k++) {
            m.put("proposition_" + k, k <= props.size() ? props.get(k - 1).getAsString() : "");
            m.put("label_classe_" + k, k <= classes.size() ? classes.get(k - 1).getAsString() : "");
        }
        m.put("nb_classe", classes.size());
        m.put("reponse_juste", props.get(i(q, "reponse") - 1).getAsString());
        for (String k : new String[]{"var_geojson", "echelle_bulle", "url_donnees", "table_eurst"}) m.put(k, s(q, k));
        for (String k : new String[]{"bulles_axehorizontal", "phrase_histogramme", "credit_eurostat"}) m.put(k, s(t, k));
        return m;
    }

    private List<Object> roundJson(Round d, String lang) {
        List<Object> out = new ArrayList<>();
        for (int id : d.questions) out.add(quizzJson(quizzQuestion(id), lang, null));
        return out;
    }

    private static List<Object> ranking(Collection<User> who) {
        List<User> l = new ArrayList<>(who);
        l.sort((x, y) -> x.score() != y.score() ? y.score() - x.score() : x.pseudo.compareTo(y.pseudo));
        List<Object> out = new ArrayList<>();
        for (User u : l.subList(0, Math.min(50, l.size()))) out.add(map("displayName", u.pseudo, "score", u.score()));
        return out;
    }

    // ---- lookups

    private List<JsonObject> level(Map<String, String> p) {
        int cat = idByName(quizz.getAsJsonArray("categories"), p.get("thematique"));
        int niv = idByName(quizz.getAsJsonArray("niveaux"), p.get("niveau"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : objs(quizz.getAsJsonArray("questions"))) if (i(q, "categorie") == cat && i(q, "niveau") == niv) out.add(q);
        return out;
    }

    private JsonObject quizzQuestion(int id) {
        for (JsonObject q : objs(quizz.getAsJsonArray("questions"))) if (i(q, "id") == id) return q;
        return null;
    }

    private User byPseudo(String pseudo) {
        for (User u : users.values()) if (u.pseudo.equals(pseudo)) return u;
        return null;
    }

    private List<User> friends(User u) {
        List<User> out = new ArrayList<>();
        for (int[] r : amis) if (r[2] == 1 && (r[0] == u.id || r[1] == u.id)) out.add(users.get(r[0] == u.id ? r[1] : r[0]));
        out.sort(Comparator.comparing((User x) -> x.pseudo));
        return out;
    }

    private Round open(int x, int y) {
        for (Round d : duels) if (!d.finished() && d.between(x, y)) return d;
        return null;
    }

    /** Category and level names match in either language. */
    private static int idByName(JsonArray arr, String name) {
        for (JsonObject o : objs(arr)) if (s(o, "fr").equals(name) || s(o, "co").equals(name)) return i(o, "id");
        return 0;
    }

    private static String name(JsonArray arr, int id, String lang) {
        for (JsonObject o : objs(arr)) if (i(o, "id") == id) return s(o, lang);
        return "";
    }

    private static List<String> names(JsonArray arr, String lang) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : objs(arr)) out.add(s(o, lang));
        return out;
    }

    private static List<JsonObject> objs(JsonArray arr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

    private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static String str(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

    private static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }
}
