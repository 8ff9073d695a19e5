package app.model.forum;

import java.util.Date;
import java.util.HashMap;

/**
 * One conversation of the signed-in user. author is the starter's user id, the key of his entry
 * in participants; each entry is a struct with "username" (bytes) and "icon_url".
 */
public class Conversation {
    public String id;
    public String title;
    public String author;
    public Date date;
    public HashMap<String, Object> participants;
    public String shortContent;
}
