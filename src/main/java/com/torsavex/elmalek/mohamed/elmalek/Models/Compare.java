/*
 * Holds one comparison: each ListCompareValue row ties its Value1 to the car of Title1 and its
 * Value2 to the car of Title2.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

/**
 * Two compared cars: their titles, prices and the side-by-side rows.
 */
public class Compare {

    private String Title1;
    private String Title2;
    /**
     * Prices are kept as text, like the titles.
     */
    private String Price1;
    private String Price2;
    private List<ListCompareValue> ListCompareValues;

    public Compare(String Title1, String Title2, String Price1, String Price2,
                   List<ListCompareValue> ListCompareValues) {
        this.Title1 = Title1;
        this.Title2 = Title2;
        this.Price1 = Price1;
        this.Price2 = Price2;
        this.ListCompareValues = ListCompareValues;
    }

    public String getTitle1() {
        return Title1;
    }

    public String getTitle2() {
        return Title2;
    }

    public List<ListCompareValue> getListCompareValues() {
        return ListCompareValues;
    }
}
