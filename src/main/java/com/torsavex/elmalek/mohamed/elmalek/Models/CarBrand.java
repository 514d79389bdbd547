/*
 * Groups a brand number, Min and Max strings and a list of CarModel entries; the constructor sets
 * each field through its setter.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

public class CarBrand {

    private String BrandNum;
    /**
     * setCarModels stores the caller's list itself, so later changes to that list show through
     * getCarModels.
     */
    private List<CarModel> CarModels;
    /**
     * Min and Max are kept as unparsed strings.
     */
    private String Min;
    private String Max;

    public CarBrand(String BrandNum,String Min,String Max,List<CarModel>CarModels){
        setMin(Min);
        setMax(Max);
        setBrandNum(BrandNum);
        setCarModels(CarModels);
    }

    public String getBrandNum() {
        return BrandNum;
    }

    public void setBrandNum(String brandNum) {
        BrandNum = brandNum;
    }

    public List<CarModel> getCarModels() {
        return CarModels;
    }

    public void setCarModels(List<CarModel> carModels) {
        CarModels = carModels;
    }

    public String getMin() {
        return Min;
    }

    public void setMin(String min) {
        Min = min;
    }

    public String getMax() {
        return Max;
    }

    public void setMax(String max) {
        Max = max;
    }
}
