/*
 * Holds one pickable item as a Room row. It is Serializable so it can travel whole. It has a
 * public no-argument constructor for Room and an @Ignore constructor for callers building a filled
 * record.
 */
package com.cytebex.fonebackup.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One file, photo, song, video or contact shown in the pickers and stored per task (parentId is the
 * task's taskParentId). Written in Java so Kotlin can read both record.path and record.getPath().
 * state: 0 unselected, 1 selected.
 */
@Entity
public class Record implements Serializable {
    /**
     * With autoGenerate, an id of 0 means unset and Room assigns a new row id on insert. This is
     * why saveFinished zeroes id before storing a received record, while the pickers overwrite it
     * with the MediaStore or contact id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private long parentId;
    /**
     * The string fields start empty rather than null, so a record made by the no-argument
     * constructor yields empty text until set.
     */
    private String name = "";
    private String path = "";
    private String recordName = "";
    private long size;
    private long date;
    private int state;
    /**
     * StorageDataSource sets this to true for contacts as well as folders, and sendWaitingTasks
     * sends such a record as a vCard.
     */
    private boolean directory;

    public Record() {
    }

    @Ignore
    public Record(String name, String path, String recordName, long size, long date, boolean directory) {
        this.name = name;
        this.path = path;
        this.recordName = recordName;
        this.size = size;
        this.date = date;
        this.directory = directory;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getParentId() { return parentId; }

    public void setParentId(long parentId) { this.parentId = parentId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getRecordName() { return recordName; }

    public void setRecordName(String recordName) { this.recordName = recordName; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public boolean isDirectory() { return directory; }

    public void setDirectory(boolean directory) { this.directory = directory; }
}
