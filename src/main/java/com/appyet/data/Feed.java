/*
 * Holds one feed's fields behind getters and setters. DatabaseHelper fills the stored columns.
 * imageLink and feedItems have no column, so a Feed read from the database has them null, and the
 * Feed attached to an item read from the database holds only its id.
 * ApplicationContext.getFeedImageUris reads favIcon, then imageLink.
 */
package com.appyet.data;

import java.util.List;

/**
 * A feed of a module (a row of the Feed table), or a feed as a parser read it.
 */
public class Feed {

    /**
     * Stored by name in the FeedType column and read back with valueOf, so renaming a constant
     * makes existing rows unreadable.
     */
    public enum FeedTypeEnum {
        RSS, ATOM, RDF
    }

    private Long feedId;
    private Long moduleId;
    private String guid;
    private String title;
    private String link;
    private FeedTypeEnum feedType;
    /**
     * Not a database column; it is only set in memory.
     */
    private String imageLink;
    private String favIcon;
    private boolean isModuleImageDefault;
    private boolean isShowPublisher;
    private boolean isShowPubDate;
    /**
     * Not filled by DatabaseHelper; it stays null unless set.
     */
    private List<FeedItem> feedItems;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public FeedTypeEnum getFeedType() {
        return feedType;
    }

    public void setFeedType(FeedTypeEnum feedType) {
        this.feedType = feedType;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getFavIcon() {
        return favIcon;
    }

    public void setFavIcon(String favIcon) {
        this.favIcon = favIcon;
    }

    /** Whether an item without an image of its own shows the feed's image. */
    public boolean getIsModuleImageDefault() {
        return isModuleImageDefault;
    }

    public void setIsModuleImageDefault(boolean isModuleImageDefault) {
        this.isModuleImageDefault = isModuleImageDefault;
    }

    public boolean getIsShowPublisher() {
        return isShowPublisher;
    }

    public void setIsShowPublisher(boolean isShowPublisher) {
        this.isShowPublisher = isShowPublisher;
    }

    public boolean getIsShowPubDate() {
        return isShowPubDate;
    }

    public void setIsShowPubDate(boolean isShowPubDate) {
        this.isShowPubDate = isShowPubDate;
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public void setFeedItems(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }
}
