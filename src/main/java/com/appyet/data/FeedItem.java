/*
 * Carries one feed item between the database, parsers and list rows. DatabaseHelper reads and
 * writes the stored fields, while the download and play fields live only in memory. compare checks
 * a fresh copy against the shown item, and applyChange copies those same fields across. Setting
 * the thumbnail also computes its MD5, and addThumbnail fills the three image slots in order
 * without repeats.
 */
package com.appyet.data;

import com.appyet.context.ApplicationContext;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.google.android.exoplayer2.offline.Download;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Objects;

/**
 * An item of a feed (a row of the FeedItem table), with the download and playback state that a
 * list row shows.
 */
public class FeedItem {

    public enum ArticleStatusEnum {
        DownloadPending, DownloadCompleted
    }

    public enum FlagEnum {
        None
    }

    /** An ExoPlayer Download state; -2 until looked up, -1 when there is no download. */
    public int DownloadState = -2;
    /**
     * Not stored; a copy read from the database has these at 0 or false.
     */
    public float PercentDownloaded;
    public boolean isPlaying;
    public int playState;

    private Long feedItemId;
    private Feed feed;
    private String guid;
    private String title;
    private String link;
    private Date pubDate;
    /**
     * Not a database column, so a copy read by DatabaseHelper has it null.
     */
    private String description;
    private String snippet;
    private String thumbnail;
    private String thumbnail1;
    private String thumbnail2;
    private String thumbnailMD5;
    private String enclosureLink;
    private String enclosureType;
    /**
     * Integer, so an unknown duration or unset position stays null instead of 0.
     */
    private Integer enclosureDuration;
    private Integer enclosureCurrentPosition;
    private boolean isRead;
    private boolean isStar;
    private boolean isDeleted;
    private ArticleStatusEnum articleStatus;
    private FlagEnum flag = FlagEnum.None;

    /**
     * Whether this item, read anew from the database, still matches the shown item in what the
     * list shows and the user changes; a shown download state must still be the tracker's.
     */
    public boolean compare(FeedItem shown, ApplicationContext context) {
        // Called on the fresh copy with the shown item as argument. If the shown row has
        // DownloadState -1 and the tracker now holds a download of the enclosure, the last test
        // fails. A shown -2 skips the tracker lookup through short-circuit.
        return isRead == shown.isRead && isStar == shown.isStar && isDeleted == shown.isDeleted
                && Objects.equals(title, shown.title) && Objects.equals(snippet, shown.snippet)
                && Objects.equals(enclosureCurrentPosition, shown.enclosureCurrentPosition)
                && (shown.DownloadState == -2 || shown.DownloadState == trackedDownloadState());
    }

    /** The download tracker's state of this item's media, -1 when there is no download. */
    private int trackedDownloadState() {
        // The enclosure link is the tracker's key; an item without one counts as having no
        // download.
        Download download = enclosureLink == null ? null : ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(enclosureLink);
        return download == null ? -1 : download.state;
    }

    /** Takes over what compare looks at from the latest copy of this item. */
    public void applyChange(FeedItem latest) {
        // A copy read from the database has DownloadState -2, so taking it over resets the row to
        // not looked up, and the next compare skips the tracker.
        DownloadState = latest.DownloadState;
        isRead = latest.isRead;
        isStar = latest.isStar;
        isDeleted = latest.isDeleted;
        title = latest.title;
        snippet = latest.snippet;
        enclosureCurrentPosition = latest.enclosureCurrentPosition;
    }

    /** Puts an image into the first free thumbnail slot, unless the item has it already. */
    public void addThumbnail(String url) {
        // Example: with thumbnail a and thumbnail1 null, addThumbnail(b) fills thumbnail1, and
        // addThumbnail(a) does nothing. Once all three slots are full, further images are dropped.
        if (url == null || url.equals(thumbnail) || url.equals(thumbnail1) || url.equals(thumbnail2)) {
            return;
        }
        if (thumbnail == null) {
            // Goes through setThumbnail, unlike the other slots, so thumbnailMD5 follows the first
            // image.
            setThumbnail(url);
        } else if (thumbnail1 == null) {
            thumbnail1 = url;
        } else if (thumbnail2 == null) {
            thumbnail2 = url;
        }
    }

    /** The media a download or the player fetches: the enclosure. */
    public String getMediaUrl() {
        return enclosureLink;
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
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

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /** The item's HTML text as the feed gives it; the snippet and thumbnails come from it. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        // Every change of the main thumbnail recomputes the hash, so getThumbnailMD5 always
        // matches it; thumbnail1 and thumbnail2 have no hash.
        thumbnailMD5 = thumbnail == null ? null : md5(thumbnail);
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public void setThumbnail1(String thumbnail1) {
        this.thumbnail1 = thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public void setThumbnail2(String thumbnail2) {
        this.thumbnail2 = thumbnail2;
    }

    /** The MD5 of the thumbnail's link, in hex; null without a thumbnail. */
    public String getThumbnailMD5() {
        return thumbnailMD5;
    }

    private static String md5(String text) {
        try {
            // Hashes the link's UTF-8 bytes. Signum 1 reads the 16 bytes as a positive number, and
            // %032x pads back to 32 hex digits a leading zero that BigInteger drops.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public String getEnclosureLink() {
        return enclosureLink;
    }

    public void setEnclosureLink(String enclosureLink) {
        this.enclosureLink = enclosureLink;
    }

    public String getEnclosureType() {
        return enclosureType;
    }

    public void setEnclosureType(String enclosureType) {
        this.enclosureType = enclosureType;
    }

    /** In seconds. */
    public Integer getEnclosureDuration() {
        return enclosureDuration;
    }

    public void setEnclosureDuration(Integer enclosureDuration) {
        this.enclosureDuration = enclosureDuration;
    }

    /** The playback position, in seconds. */
    public Integer getEnclosureCurrentPosition() {
        return enclosureCurrentPosition;
    }

    public void setEnclosureCurrentPosition(Integer enclosureCurrentPosition) {
        this.enclosureCurrentPosition = enclosureCurrentPosition;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public void setIsStar(boolean isStar) {
        this.isStar = isStar;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public ArticleStatusEnum getArticleStatus() {
        return articleStatus;
    }

    public void setFlag(FlagEnum flag) {
        this.flag = flag;
    }
}
