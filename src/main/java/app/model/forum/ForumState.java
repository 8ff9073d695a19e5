package app.model.forum;

/** What the forum screens hand on to each other. */
public class ForumState {
    /** The conversation last selected in a conversation list. */
    public Conversation currentConversation;
}
