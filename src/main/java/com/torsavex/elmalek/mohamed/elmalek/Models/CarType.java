/*
 * Plain record for one car type: id, name, price strings, three down-payment and installment pairs
 * labelled 30, 40 and 50, a date, a type, a brand and an int I. The constructor passes its
 * fourteen arguments through the setters, storing ModelName as Name, and the getters return the
 * values unchanged. Unlike CarFullData, it is not Serializable and carries no image or name/value
 * lists.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

public class CarType {

    private String Id;
    private String Name;
    /**
     * Amounts stay as the strings given; no parsing or checks happen here.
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
     * Date is stored as an unparsed string.
     */
    private String Date;
    private String Type;
    private String Brand;
    private int I;

    /**
     * Arguments are positional and mostly String, so swapped amounts compile without complaint.
     * The order of the setter calls has no effect, because each sets only its own field.
     */
    public CarType(String Id,String ModelName,String Price,String FPrice,String DownP30,String Installment30,String DownP40,String Installment40,String DownP50,String Installment50,
                       String Date,String Type,String Brand,int I){
        setId(Id);
        // ModelName is stored as Name and read back through getName.
        setName(ModelName);
        setPrice(Price);
        setDownP30(DownP30);
        setDownP40(DownP40);
        setDownP50(DownP50);
        setInstallment30(Installment30);
        setInstallment40(Installment40);
        setInstallment50(Installment50);
        setDate(Date);
        setType(Type);
        setBrand(Brand);
        setI(I);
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

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public int getI() {
        return I;
    }

    public void setI(int i) {
        I = i;
    }

    public String getFPrice() {
        return FPrice;
    }

    public void setFPrice(String FPrice) {
        this.FPrice = FPrice;
    }
}
