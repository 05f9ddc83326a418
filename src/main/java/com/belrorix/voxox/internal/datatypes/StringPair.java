/*
 * Mutable holder of two strings with no validation; both stay null until their setters are called.
 */
package com.belrorix.voxox.internal.datatypes;

public class StringPair {

    private String first;
    private String second;

    public void setFirst(String first) {

        this.first = first;
    }

    public void setSecond(String second) {

        this.second = second;
    }

    public String getSecond() {

        return this.second;
    }

    public String getFirst() {

        return this.first;
    }
}
