package app.model.forum;

import java.util.HashMap;

/**
 * A forum module: its server address, the server's config struct (null until loaded) and the
 * signed-in user (null when signed out). The feature checks read the config's flags.
 */
public class ForumModule {
    public long moduleId;
    public String name;
    public String url;
    public HashMap<String, Object> config;
    public User user;

    public static class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return flag("guest_search");
    }

    public boolean isSignUpEnabled() {
        return flag("sign_up");
    }

    public boolean isMessageEnabled() {
        return flag("message");
    }

    public boolean isConversationEnabled() {
        return flag("conversation");
    }

    public boolean isPeopleEnabled() {
        return flag("people");
    }

    public boolean isStatisticsEnabled() {
        return flag("statistics");
    }

    // A flag is on only when the loaded config says true.
    private boolean flag(String key) {
        return config != null && Boolean.TRUE.equals(config.get(key));
    }
}
