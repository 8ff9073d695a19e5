package app.model.forum;

/** The board's counts; a count the server leaves out is null. */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
