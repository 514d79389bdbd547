/*
 * Holds one title string, set by the constructor or by setTitle.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

public class Rules {
    private String Title;
    public Rules(String Title){
        setTitle(Title);
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
