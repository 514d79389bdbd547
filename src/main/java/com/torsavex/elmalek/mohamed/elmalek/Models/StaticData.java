/*
 * Mutable static fields shared across the app; WakeelFragment sets BrandType and reads phoneInch
 * to size images.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

public class StaticData {

    public static String ModelId ;
    public static String TypeId;
    public static String CarId;
    public static Boolean AddToCompare = false;
    public static int phoneInch = 0;
    public static String language;
    public static String BrandType;
}
