package com.JalsaNo.Main;

/**
 * One contact, group or radio channel row as the core lists it and as the contact DB stores it.
 * The same class is the element of the "MuteGroup" preference list, which Gson writes and reads
 * field by field: the readers match an entry by g or by contactId, so both always carry the row's
 * id. The main screen's group list reads its rows as groupId, groupName and groupType, which are
 * kept equal to id, name and type the same way.
 */
public class RowData {
    public long id;
    /** The id under which the mute-list readers look a group up; always equal to id. */
    public long g;
    /** The id under which the mute-list removal looks a group up; always equal to id. */
    public long contactId;
    public long groupId;
    public String groupName;
    public int groupType;
    public int index;
    public int coreIndex;
    public String name;
    public int status;
    public int isLarge;
    public int type;
    public boolean isSelected;
    public boolean isMute;

    /**
     * For Gson and the DB readers, which fill the row through the setters.
     */
    public RowData() {
    }

    public RowData(int index, int coreIndex, long id, String name, int status, boolean isSelected, int isLarge, int type) {
        this.index = index;
        this.coreIndex = coreIndex;
        setId(id);
        setName(name);
        this.status = status;
        this.isSelected = isSelected;
        this.isLarge = isLarge;
        setType(type);
    }

    public long getID() {
        return id;
    }

    /**
     * Keeps the other names of the id in step with it.
     */
    public void setId(long id) {
        this.id = id;
        this.g = id;
        this.contactId = id;
        this.groupId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.groupName = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCoreIndex() {
        return coreIndex;
    }

    public void setCoreIndex(int coreIndex) {
        this.coreIndex = coreIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIsLarge() {
        return isLarge;
    }

    public void setIsLarge(int isLarge) {
        this.isLarge = isLarge;
    }

    /**
     * The group or contact type; ContactDBAdapter stores it through setType.
     */
    public int getIsType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        this.groupType = type;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
