/*
 * Wraps the forum XML-RPC calls for forum modules. getForumModule builds and caches each module's
 * state from its database row; call sends one request to the module's URL; failed turns a false
 * result into the ServiceResult's message. One cookie is shared by all calls: the transport sends
 * it with each request and replaces it whenever a reply sets a new one, and switching to another
 * module drops it. Methods that take a module id select that module first, but signIn works on the
 * module selected last, so getForumModule or another id-taking method must run before it.
 */
package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.google.gson.JsonParser;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.model.forum.Conversation;
import app.model.forum.ConversationPage;
import app.model.forum.ForumModule;
import app.model.forum.ForumStatistics;
import app.service.result.ServiceResult;
import app.util.ErrorLogger;

/**
 * Talks XML-RPC with the forum servers of the forum modules (the address is the "Url" of the
 * module's JsonData). A reply struct with result false carries the server's message in
 * result_text. The server keeps the signed-in session under a cookie, which this manager keeps
 * and sends back; the session belongs to the module last asked for with getForumModule.
 */
public class ForumManager {
    private final ApplicationContext context;
    /**
     * Guarded by the synchronized getForumModule; entries are never removed.
     */
    private final HashMap<Long, ForumModule> modules = new HashMap<>();
    private final XmlRpcClient client = new XmlRpcClient();
    /**
     * Written only in getForumModule; volatile, so a thread reading it sees the last write.
     */
    private volatile ForumModule current;
    /**
     * Holds only the name=value part of the Set-Cookie header: "sid=abc; Path=/" is kept as
     * "sid=abc". Null means there is no session.
     */
    private volatile String cookie;

    public ForumManager(ApplicationContext context) {
        this.context = context;
        // The default Sun HTTP transport, sending the session cookie and keeping a new one.
        client.setTransportFactory(() -> new XmlRpcSunHttpTransport(client) {
            @Override
            protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
                super.initHttpHeaders(request);
                if (cookie != null) {
                    setRequestHeader("Cookie", cookie);
                }
            }

            @Override
            protected InputStream getInputStream() throws XmlRpcException {
                InputStream in = super.getInputStream();
                // Read after super.getInputStream has opened the connection; a reply without
                // Set-Cookie keeps the old cookie.
                String setCookie = getURLConnection().getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    cookie = setCookie.split(";")[0];
                }
                return in;
            }
        });
    }

    /**
     * The module's forum state, kept for the app's life; it becomes the module the session is for.
     */
    public synchronized ForumModule getForumModule(long moduleId) {
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            Module row = context.database.getModule(moduleId);
            module = new ForumModule();
            module.moduleId = moduleId;
            module.name = row.getName();
            // If the JSON is not an object or has no Url, this throws before the module is put in
            // the map, so a later call tries again.
            module.url = JsonParser.parseString(row.getJsonData()).getAsJsonObject().get("Url").getAsString();
            modules.put(moduleId, module);
        }
        // Selecting a different module drops the cookie, because it came from the previous
        // module's server. Re-selecting the same module keeps it: module 5 then 7 clears it, but 7
        // then 7 does not.
        if (current != module) {
            current = module;
            cookie = null;
        }
        return module;
    }

    /** Reads the server's config struct (its feature flags) into the module. */
    public void loadForumConfig(long moduleId) throws IOException, XmlRpcException {
        ForumModule module = getForumModule(moduleId);
        // The raw reply struct is stored as it came back.
        module.config = call(module, "get_config");
    }

    /** True while the server keeps a signed-in session for this app. */
    public boolean isSignedIn() {
        return cookie != null;
    }

    /** Signs in to the current module's forum; with no user name nothing is sent. */
    public ServiceResult<Void> signIn(String username, String password) throws IOException, XmlRpcException {
        // The old session is dropped first, so even an empty user name leaves the app signed out.
        clearSession();
        ServiceResult<Void> result = new ServiceResult<>();
        if (username == null || username.isEmpty()) {
            // Returned untouched, without calling the server.
            return result;
        }
        // Sent to current, the module selected last; a null password is sent as an empty string.
        // The reply's Set-Cookie, if any, becomes the new session.
        HashMap<String, Object> reply = call(current, "login", username, password == null ? "" : password);
        if (!failed(reply, result)) {
            result.success = true;
        }
        return result;
    }

    /** Fetches the signed-in user into the module; signed out, the module has no user. */
    public void loadUser(long moduleId) throws IOException, XmlRpcException {
        ForumModule module = getForumModule(moduleId);
        module.user = null;
        // When signed out, no request is made and the user stays null.
        if (isSignedIn()) {
            HashMap<String, Object> reply = call(module, "get_user_info");
            if (failed(reply, new ServiceResult<Void>())) {
                // The server no longer knows the session: the next load signs in again.
                clearSession();
            } else {
                ForumModule.User user = new ForumModule.User();
                user.userId = (String) reply.get("user_id");
                // The user name comes back as XML-RPC base64, which arrives as bytes and is
                // decoded here as UTF-8.
                user.userName = new String((byte[]) reply.get("username"), StandardCharsets.UTF_8);
                user.avatarUrl = (String) reply.get("icon_url");
                module.user = user;
            }
        }
    }

    /** Ends the session on the server; true when the server says so. */
    public boolean signOut(long moduleId) {
        try {
            // Any exception counts as false, and so does a reply whose result is not true. The
            // cookie is left as it is either way.
            return Boolean.TRUE.equals(call(getForumModule(moduleId), "logout_user").get("result"));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /** Forgets the session cookie. */
    public void clearSession() {
        cookie = null;
    }

    public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) throws IOException, XmlRpcException {
        HashMap<String, Object> reply = call(getForumModule(moduleId), "get_board_stat");
        ServiceResult<ForumStatistics> result = new ServiceResult<>();
        if (!failed(reply, result)) {
            ForumStatistics stats = new ForumStatistics();
            // Each count is cast from the reply's XML-RPC int.
            stats.totalThreads = (Integer) reply.get("total_threads");
            stats.totalPosts = (Integer) reply.get("total_posts");
            stats.totalMembers = (Integer) reply.get("total_members");
            stats.activeMembers = (Integer) reply.get("active_members");
            stats.totalOnline = (Integer) reply.get("total_online");
            stats.guestOnline = (Integer) reply.get("guest_online");
            result.success = true;
            result.data = stats;
        }
        return result;
    }

    /** The signed-in user's conversations, page (from 0) of pageSize, newest first. */
    @SuppressWarnings("unchecked")
    public ServiceResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) throws IOException, XmlRpcException {
        // The server takes a start index and a count: page 2 with pageSize 20 asks for 20
        // conversations starting at index 40.
        HashMap<String, Object> reply = call(getForumModule(moduleId), "get_conversations", page * pageSize, pageSize);
        ServiceResult<ConversationPage> result = new ServiceResult<>();
        if (!failed(reply, result)) {
            ConversationPage data = new ConversationPage();
            data.conversations = new ArrayList<>();
            // Conversations are kept in the order the server sends them.
            for (Object item : (Object[]) reply.get("list")) {
                HashMap<String, Object> struct = (HashMap<String, Object>) item;
                Conversation conversation = new Conversation();
                conversation.id = (String) struct.get("conv_id");
                conversation.title = (String) struct.get("conv_subject");
                conversation.author = (String) struct.get("author_id");
                conversation.date = (Date) struct.get("conv_time");
                // participants stays the raw struct from the reply.
                conversation.participants = (HashMap<String, Object>) struct.get("participants");
                conversation.shortContent = (String) struct.get("short_content");
                data.conversations.add(conversation);
            }
            result.success = true;
            result.data = data;
        }
        return result;
    }

    /** Starts a conversation with the named user; the data is the new conversation's id. */
    public ServiceResult<String> newConversation(long moduleId, String recipient, String title, String message) throws IOException, XmlRpcException {
        // The single recipient is wrapped in a one-element array, so it is sent as an XML-RPC
        // array.
        HashMap<String, Object> reply = call(getForumModule(moduleId), "new_conversation", new Object[]{recipient}, title, message);
        ServiceResult<String> result = new ServiceResult<>();
        if (!failed(reply, result)) {
            result.success = true;
            result.data = (String) reply.get("conv_id");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> call(ForumModule module, String method, Object... params) throws IOException, XmlRpcException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        // A new config is made per call because the URL depends on the module; the client and its
        // transport, and so the cookie, are shared.
        config.setServerURL(new URL(module.url));
        // A reply that is not a map fails this cast with a ClassCastException.
        return (HashMap<String, Object>) client.execute(config, method, params);
    }

    // A reply with result false puts the server's message into result.
    private static boolean failed(HashMap<String, Object> reply, ServiceResult<?> result) {
        // Only an explicit false counts as failure; a reply with no result key, or with true,
        // counts as success.
        if (Boolean.FALSE.equals(reply.get("result"))) {
            result.message = (String) reply.get("result_text");
            return true;
        }
        return false;
    }
}
