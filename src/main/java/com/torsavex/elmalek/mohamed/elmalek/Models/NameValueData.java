package com.torsavex.elmalek.mohamed.elmalek.Models;

/**
 * One row of a car sheet: a name and its value.
 */
public class NameValueData implements java.io.Serializable {

    private String Name;
    private String Value;

    public NameValueData(String Name, String Value) {
        this.Name = Name;
        this.Value = Value;
    }

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
