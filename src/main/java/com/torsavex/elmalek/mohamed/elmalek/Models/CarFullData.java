/*
 * Serializable record of one car's full details: id, name and model image, price strings, three
 * down-payment and installment pairs labelled 30, 40 and 50, a date, a brand, an AllAccess string,
 * a list of Images and two lists of NameValueData. The constructor passes each of its seventeen
 * arguments to the matching setter, storing ModelName as Name, and the getters return the stored
 * values unchanged.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

/**
 * Java serialization of a filled instance also needs the Images and NameValueData elements, and
 * the list classes passed in, to be serializable.
 */
public class CarFullData implements java.io.Serializable {
    private String Id;
    private String Name;
    private String ModelImage;

    /**
     * The three lists are kept as the caller's own references, not copies, so later edits to them
     * show through the getters.
     */
    private List<Images> ImagesList;
    private List<NameValueData> NameValueDataMain;
    private List<NameValueData> NameValueDataOther;
    /**
     * All amounts are kept as the strings given; nothing here parses or checks them.
     */
    private String Price;
    private String FPrice;
    private String DownP30;
    private String Installment30;
    private String DownP40;
    private String Installment40;
    private String DownP50;
    private String Installment50;
    /**
     * Date is a plain string, with no parsing or format check.
     */
    private String Date;
    private String Brand;
    private String AllAccess;

    /**
     * Arguments are positional and mostly String, so the compiler cannot catch two swapped
     * amounts. The setter calls run in a different order from the parameters, which has no effect
     * because each call touches only its own field.
     */
    public CarFullData(String Id,String ModelName,String Price,String FPrice,String DownP30,String Installment30,String DownP40,String Installment40,String DownP50,String Installment50,
                       String Date,String Brand,String ModelImage,List<Images> ImagesList,List<NameValueData> NameValueDataMain,List<NameValueData> NameValueDataOther,String AllAccess){
        setId(Id);
        // The parameter is ModelName, but its value lands in Name and is read back through
        // getName.
        setName(ModelName);
        setImagesList(ImagesList);
        setPrice(Price);
        setDownP30(DownP30);
        setDownP40(DownP40);
        setDownP50(DownP50);
        setModelImage(ModelImage);
        setInstallment30(Installment30);
        setInstallment40(Installment40);
        setInstallment50(Installment50);
        setDate(Date);
        setBrand(Brand);
        setNameValueDataMain(NameValueDataMain);
        setNameValueDataOther(NameValueDataOther);
        setAllAccess(AllAccess);
        setFPrice(FPrice);
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<Images> getImagesList() {
        return ImagesList;
    }

    public void setImagesList(List<Images> imagesList) {
        ImagesList = imagesList;
    }

    public List<NameValueData> getNameValueDataMain() {
        return NameValueDataMain;
    }

    public void setNameValueDataMain(List<NameValueData> nameValueDataMain) {
        NameValueDataMain = nameValueDataMain;
    }

    public List<NameValueData> getNameValueDataOther() {
        return NameValueDataOther;
    }

    public void setNameValueDataOther(List<NameValueData> nameValueDataOther) {
        NameValueDataOther = nameValueDataOther;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getDownP30() {
        return DownP30;
    }

    public void setDownP30(String downP30) {
        DownP30 = downP30;
    }

    public String getInstallment30() {
        return Installment30;
    }

    public void setInstallment30(String installment30) {
        Installment30 = installment30;
    }

    public String getDownP40() {
        return DownP40;
    }

    public void setDownP40(String downP40) {
        DownP40 = downP40;
    }

    public String getInstallment40() {
        return Installment40;
    }

    public void setInstallment40(String installment40) {
        Installment40 = installment40;
    }

    public String getDownP50() {
        return DownP50;
    }

    public void setDownP50(String downP50) {
        DownP50 = downP50;
    }

    public String getInstallment50() {
        return Installment50;
    }

    public void setInstallment50(String installment50) {
        Installment50 = installment50;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getModelImage() {
        return ModelImage;
    }

    public void setModelImage(String modelImage) {
        ModelImage = modelImage;
    }

    public String getAllAccess() {
        return AllAccess;
    }

    public void setAllAccess(String allAccess) {
        AllAccess = allAccess;
    }

    public String getFPrice() {
        return FPrice;
    }

    public void setFPrice(String FPrice) {
        this.FPrice = FPrice;
    }
}
