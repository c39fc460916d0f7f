/*
 * Holds one WORK row in memory: a key, four file paths, five boolean flags and two timestamps.
 * WorkDao builds instances from cursors through the full constructor or the setters, and reads
 * them back through the getters when binding statements. The key is null until an insert; after
 * the insert, WorkDao writes the new row id into it. patternPath, snapshotPath, createdAt and
 * updatedAt must be set before saving, because WorkDao binds them without null checks into NOT
 * NULL columns. paintPath and thumbPath may stay null and are stored as SQL NULL. The boolean
 * fields default to false on the no-argument constructor, and the dates default to null.
 */
package com.ixtafen.colorfit.dao;

import java.util.Date;

/**
 * Entity mapped to table "WORK".
 */
public class Work {

    /**
     * Null means the row is not stored yet; an insert then lets SQLite pick the id.
     */
    private Long id;
    private String patternPath;
    private String paintPath;
    private String snapshotPath;
    private String thumbPath;
    private boolean hasModified;
    private boolean showInGallery;
    private boolean isGallery;
    private boolean show;
    private boolean lock;
    private Date createdAt;
    private Date updatedAt;

    public Work() {
    }

    /**
     * The argument order matches column indexes 0 to 11, which WorkDao.readEntity passes
     * positionally.
     */
    public Work(Long id, String patternPath, String paintPath, String snapshotPath, String thumbPath, boolean hasModified, boolean showInGallery, boolean isGallery, boolean show, boolean lock, Date createdAt, Date updatedAt) {
        this.id = id;
        this.patternPath = patternPath;
        this.paintPath = paintPath;
        this.snapshotPath = snapshotPath;
        this.thumbPath = thumbPath;
        this.hasModified = hasModified;
        this.showInGallery = showInGallery;
        this.isGallery = isGallery;
        this.show = show;
        this.lock = lock;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPatternPath() {
        return patternPath;
    }

    public void setPatternPath(String patternPath) {
        this.patternPath = patternPath;
    }

    public String getPaintPath() {
        return paintPath;
    }

    public void setPaintPath(String paintPath) {
        this.paintPath = paintPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean getHasModified() {
        return hasModified;
    }

    public void setHasModified(boolean hasModified) {
        this.hasModified = hasModified;
    }

    public boolean getShowInGallery() {
        return showInGallery;
    }

    public void setShowInGallery(boolean showInGallery) {
        this.showInGallery = showInGallery;
    }

    /**
     * Named isGallery and setGallery, unlike the other getters; WorkDao calls exactly these names.
     */
    public boolean isGallery() {
        return isGallery;
    }

    public void setGallery(boolean isGallery) {
        this.isGallery = isGallery;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
