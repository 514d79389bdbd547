/*
 * Groups a brand's cars with its car types and price range. The constructor sets every field and
 * there are no setters, so a change needs a new object. Min and Max are strings and TypeBrand is
 * an int.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

/**
 * One brand (or model group) with its image, price range, its car types and its cars.
 */
public class CarModel {

    private String Id;
    private String Name;
    private String Image;
    private String Min;
    private String Max;
    private List<CarType> CarTypeList;
    /**
     * The list reference passed in is kept, so edits made to that list later show here.
     */
    private List<Car> Cars;
    private int TypeBrand;

    public CarModel(String Id, String Name, String Image, String Min, String Max,
                    List<CarType> CarTypeList, List<Car> Cars, int TypeBrand) {
        this.Id = Id;
        this.Name = Name;
        this.Image = Image;
        this.Min = Min;
        this.Max = Max;
        this.CarTypeList = CarTypeList;
        this.Cars = Cars;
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

    public String getMin() {
        return Min;
    }

    public String getMax() {
        return Max;
    }

    public List<CarType> getCarTypeList() {
        return CarTypeList;
    }

    public List<Car> getCars() {
        return Cars;
    }

    public int getTypeBrand() {
        return TypeBrand;
    }
}
