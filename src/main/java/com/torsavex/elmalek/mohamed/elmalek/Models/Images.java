package com.torsavex.elmalek.mohamed.elmalek.Models;

/**
 * One car image: its id and its address ("no" when the car has no image).
 */
public class Images implements java.io.Serializable {

    private String Id;
    private String Image;

    public Images(String Id, String Image) {
        this.Id = Id;
        this.Image = Image;
    }

    public String getImage() {
        return Image;
    }
}
