package com.torsavex.elmalek.mohamed.elmalek.Models;

/**
 * One ad banner: its id, image address and the link it opens.
 */
public class ImagesAdds implements java.io.Serializable {

    private String Id;
    private String Image;
    private String Link;

    public ImagesAdds(String Id, String Image, String Link) {
        this.Id = Id;
        this.Image = Image;
        this.Link = Link;
    }

    public String getImage() {
        return Image;
    }

    public String getLink() {
        return Link;
    }
}
