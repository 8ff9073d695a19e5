/*
 * Stand-in for the forum server, which is not part of the app: a small XML-RPC forum kept in
 * memory from stubs/data/forum.json (users with passwords, conversations, board statistics,
 * feature flags). Mounted under /forum by StubServer. A signed-in session is a cookie. Errors
 * are a struct with result false and result_text. Only the methods the app calls.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    /** The forum's state; tests may change it, reset() reads the data file again. */
    public static Data data;
    /** Session cookie value to user id. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static class Data {
        public Map<String, Boolean> config;
        public Map<String, Integer> statistics;
        public List<User> users;
        public List<Conv> conversations;
    }

    public static class User {
        public String id, name, password, avatar;
    }

    public static class Conv {
        public String id, title, author, date, content;
        public List<String> with;
    }

    /** The request's config, carrying the exchange so that methods can read and set the cookie. */
    static class Exchange extends XmlRpcHttpRequestConfigImpl {
        final HttpExchange exchange;

        Exchange(HttpExchange exchange) {
            this.exchange = exchange;
        }
    }

    public static synchronized void reset() throws IOException {
        data = new Gson().fromJson(Files.readString(Path.of("stubs/data/forum.json")), Data.class);
        sessions.clear();
    }

    static void mount(HttpServer server) throws IOException {
        reset();
        XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
        };
        rpc.setHandlerMapping(name -> request -> call(name, request));
        server.createContext("/forum", exchange -> {
            try {
                rpc.execute(new Exchange(exchange), new ServerStreamConnection() {
                    @Override
                    public InputStream newInputStream() {
                        return exchange.getRequestBody();
                    }

                    @Override
                    public OutputStream newOutputStream() throws IOException {
                        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                        exchange.sendResponseHeaders(200, 0);
                        return exchange.getResponseBody();
                    }

                    @Override
                    public void close() {
                        exchange.close();
                    }
                });
            } catch (XmlRpcException ex) {
                throw new IOException(ex);
            }
        });
    }

    static synchronized Object call(String method, XmlRpcRequest request) throws XmlRpcException {
        HttpExchange exchange = ((Exchange) request.getConfig()).exchange;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        User me = cookie == null ? null : user("id", sessions.get(cookie.replace("forum_session=", "")));
        switch (method) {
            case "get_config":
                return new HashMap<>(data.config);
            case "login":
                User user = user("name", (String) request.getParameter(0));
                if (user == null || !user.password.equals(request.getParameter(1))) {
                    return error("Wrong user name or password.");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.id);
                exchange.getResponseHeaders().add("Set-Cookie", "forum_session=" + token + "; Path=/forum");
                return userInfo(user);
            case "get_board_stat":
                return data.statistics == null ? error("The board statistics are not available.") : new HashMap<>(data.statistics);
        }
        if (me == null) {
            return error("Please sign in first.");
        }
        switch (method) {
            case "get_user_info":
                return userInfo(me);
            case "logout_user":
                sessions.remove(cookie.replace("forum_session=", ""));
                return ok();
            case "get_conversations":
                return conversations(me, (Integer) request.getParameter(0), (Integer) request.getParameter(1));
            case "new_conversation":
                Conv conv = new Conv();
                conv.with = new ArrayList<>();
                for (Object name : (Object[]) request.getParameter(0)) {
                    User to = user("name", (String) name);
                    if (to == null) {
                        return error("There is no user named " + name + ".");
                    }
                    conv.with.add(to.id);
                }
                conv.id = "c" + (data.conversations.size() + 1);
                conv.title = (String) request.getParameter(1);
                conv.content = (String) request.getParameter(2);
                conv.author = me.id;
                conv.date = Instant.now().toString();
                data.conversations.add(0, conv);
                Map<String, Object> reply = ok();
                reply.put("conv_id", conv.id);
                return reply;
        }
        throw new XmlRpcException("No method " + method);
    }

    /** The user's conversations, newest first, from start. */
    static Map<String, Object> conversations(User me, int start, int size) {
        List<Object> list = new ArrayList<>();
        for (Conv conv : data.conversations) {
            if (conv.author.equals(me.id) || conv.with.contains(me.id)) {
                Map<String, Object> participants = new HashMap<>();
                for (String id : concat(conv.author, conv.with)) {
                    User user = user("id", id);
                    Map<String, Object> participant = new HashMap<>();
                    participant.put("username", user.name.getBytes(StandardCharsets.UTF_8));
                    participant.put("icon_url", user.avatar);
                    participants.put(id, participant);
                }
                Map<String, Object> item = new HashMap<>();
                item.put("conv_id", conv.id);
                item.put("conv_subject", conv.title);
                item.put("author_id", conv.author);
                item.put("conv_time", Date.from(Instant.parse(conv.date)));
                item.put("participants", participants);
                item.put("short_content", conv.content);
                list.add(item);
            }
        }
        Map<String, Object> reply = ok();
        reply.put("list", list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())).toArray());
        return reply;
    }

    static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(rest);
        all.add(0, first);
        return all;
    }

    static User user(String field, String value) {
        for (User user : data.users) {
            if (("id".equals(field) ? user.id : user.name).equals(value)) {
                return user;
            }
        }
        return null;
    }

    static Map<String, Object> userInfo(User user) {
        Map<String, Object> reply = ok();
        reply.put("user_id", user.id);
        reply.put("username", user.name.getBytes(StandardCharsets.UTF_8));
        reply.put("icon_url", user.avatar);
        return reply;
    }

    static Map<String, Object> ok() {
        Map<String, Object> reply = new HashMap<>();
        reply.put("result", true);
        return reply;
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("result", false);
        reply.put("result_text", message);
        return reply;
    }
}
