/*
 * Holds one car as the server's strings. The constructor fixes every field except Fav, which
 * setFav can switch between "1" and "0"; this is the only state that changes after construction.
 * Prices and the Min/Max range stay text, so a caller that compares or adds them must parse them
 * first.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

/**
 * One car model with its start price, price range, variants, favourite flag ("1" or "0") and
 * brand type, all kept as strings.
 */
public class Car {

    private String Id;
    private String Name;
    private String Image;
    private String StartPrice;
    private String Min;
    private String Max;
    /**
     * The list passed in is stored as it is, so later changes to that list show through
     * getCarTypeList.
     */
    private List<CarType> CarTypeList;
    private String Fav;
    /**
     * A string here, while CarModel keeps its brand type as an int.
     */
    private String TypeBrand;

    public Car(String Id, String Name, String Image, String StartPrice, String Min, String Max,
               List<CarType> CarTypeList, String Fav, String TypeBrand) {
        this.Id = Id;
        this.Name = Name;
        this.Image = Image;
        this.StartPrice = StartPrice;
        this.Min = Min;
        this.Max = Max;
        this.CarTypeList = CarTypeList;
        this.Fav = Fav;
        this.TypeBrand = TypeBrand;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImage() {
        return Image;
    }

    public String getStartPrice() {
        return StartPrice;
    }

    public String getMin() {
        return Min;
    }

    public String getMax() {
        return Max;
    }

    public List<CarType> getCarTypeList() {
        return CarTypeList;
    }

    public String getFav() {
        return Fav;
    }

    public void setFav(String fav) {
        Fav = fav;
    }

    public String getTypeBrand() {
        return TypeBrand;
    }
}
