package com.belrorix.voxox.api.response;

/**
 * One find-me number of the data summary. The getters are named by SessionManager's data items:
 * kind (active), name (the number), value (its label), type, then sequence, timeout and caller id
 * type.
 */
public class DataItem {
    private String active;
    private String phoneNumber;
    private String label;
    private String typeId;
    private String sequence;
    private String timeout;
    private String cidType;

    public void setActive(String active) {
        this.active = active;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setCidType(String cidType) {
        this.cidType = cidType;
    }

    public String getGroupType() {
        return this.active;
    }

    public String getName() {
        return this.phoneNumber;
    }

    public String getValue() {
        return this.label;
    }

    public String getType() {
        return this.typeId;
    }

    public String getText1() {
        return this.sequence;
    }

    public String getText2() {
        return this.timeout;
    }

    public String getText3() {
        return this.cidType;
    }
}
