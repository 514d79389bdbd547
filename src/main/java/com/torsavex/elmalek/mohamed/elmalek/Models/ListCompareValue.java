package com.torsavex.elmalek.mohamed.elmalek.Models;

/**
 * One comparison row: a name and the value of each car.
 */
public class ListCompareValue {

    private String Name;
    private String Value1;
    private String Value2;

    public ListCompareValue(String Name, String Value1, String Value2) {
        this.Name = Name;
        this.Value1 = Value1;
        this.Value2 = Value2;
    }

    public String getName() {
        return Name;
    }

    public String getValue1() {
        return Value1;
    }

    public String getValue2() {
        return Value2;
    }
}
