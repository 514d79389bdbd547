/*
 * Keeps one plan as five strings that the constructor sets once. Value, Ratio and Years are not
 * parsed here, so a caller that computes with them must convert them and handle bad text.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

/**
 * One installment plan; value, ratio and years are kept as received.
 */
public class Installment {

    private String Id;
    private String Title;
    private String Value;
    private String Ratio;
    private String Years;

    public Installment(String Id, String Title, String Value, String Ratio, String Years) {
        this.Id = Id;
        this.Title = Title;
        this.Value = Value;
        this.Ratio = Ratio;
        this.Years = Years;
    }

    public String getTitle() {
        return Title;
    }

    public String getValue() {
        return Value;
    }

    public String getRatio() {
        return Ratio;
    }

    public String getYears() {
        return Years;
    }
}
