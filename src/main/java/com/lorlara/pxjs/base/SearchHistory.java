/*
 * greenDAO entity for one stored search key: row id, owner's user id, the key text and its
 * creation time as a long. update lives only in memory and is left out of both the table and the
 * constructor.
 */
package com.lorlara.pxjs.base;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One search key a user typed (table SEARCH_HISTORY).
 */
@Entity
public class SearchHistory {
    /**
     * A null id lets greenDAO's insert assign a new row id.
     */
    @Id
    private Long id;
    private long userId;
    private String searchKey;
    private long createTime;
    /** Not stored: true for a row read back from the table, so saving it updates that row. */
    @Transient
    private boolean update = true;

    /**
     * update is not a parameter, so every object built here, whether new or loaded, starts with
     * update true.
     */
    public SearchHistory(Long id, long userId, String searchKey, long createTime) {
        this.id = id;
        this.userId = userId;
        this.searchKey = searchKey;
        this.createTime = createTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSearchKey() {
        return this.searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean getUpdate() {
        return this.update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
