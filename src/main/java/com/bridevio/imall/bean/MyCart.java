/*
 * Plain data holder for one car record: fifteen string fields, each with a matching getter and
 * setter, and no validation or conversion. MyCartAdapter reads the short code, the number, the
 * brand, the cars_born value, the frame and engine numbers, and the default flag; it does not read
 * the other fields.
 */
package com.bridevio.imall.bean;

public class MyCart {

    /**
     * Every field stays null until its setter is called, since there is no constructor that takes
     * values.
     */
    private String cars_brand_id;
    private String cars_letter;
    private String cars_type_id;
    private String cars_infos_id;
    private String cars_infos_name;
    private String cars_id;
    /**
     * cars_short and cars_num are joined with no separator to form the row title in MyCartAdapter.
     */
    private String cars_short;
    private String cars_num;
    private String cars_brand;
    private String cars_type;
    private String cars_emissions;
    /**
     * Shown in MyCartAdapter after the brand, separated from it by a single space.
     */
    private String cars_born;
    private String cars_framenum;
    private String cars_enginenum;
    /**
     * Kept as a string, not a boolean: MyCartAdapter treats only "1" as the default car and every
     * other value, null included, as not default.
     */
    private String isdefault;

    public String getCars_brand_id() {
        return cars_brand_id;
    }

    public void setCars_brand_id(String cars_brand_id) {
        this.cars_brand_id = cars_brand_id;
    }

    public String getCars_letter() {
        return cars_letter;
    }

    public void setCars_letter(String cars_letter) {
        this.cars_letter = cars_letter;
    }

    public String getCars_type_id() {
        return cars_type_id;
    }

    public void setCars_type_id(String cars_type_id) {
        this.cars_type_id = cars_type_id;
    }

    public String getCars_infos_id() {
        return cars_infos_id;
    }

    public void setCars_infos_id(String cars_infos_id) {
        this.cars_infos_id = cars_infos_id;
    }

    public String getCars_infos_name() {
        return cars_infos_name;
    }

    public void setCars_infos_name(String cars_infos_name) {
        this.cars_infos_name = cars_infos_name;
    }

    public String getCars_id() {
        return cars_id;
    }

    public void setCars_id(String cars_id) {
        this.cars_id = cars_id;
    }

    public String getCars_short() {
        return cars_short;
    }

    public void setCars_short(String cars_short) {
        this.cars_short = cars_short;
    }

    public String getCars_num() {
        return cars_num;
    }

    public void setCars_num(String cars_num) {
        this.cars_num = cars_num;
    }

    public String getCars_brand() {
        return cars_brand;
    }

    public void setCars_brand(String cars_brand) {
        this.cars_brand = cars_brand;
    }

    public String getCars_type() {
        return cars_type;
    }

    public void setCars_type(String cars_type) {
        this.cars_type = cars_type;
    }

    public String getCars_emissions() {
        return cars_emissions;
    }

    public void setCars_emissions(String cars_emissions) {
        this.cars_emissions = cars_emissions;
    }

    public String getCars_born() {
        return cars_born;
    }

    public void setCars_born(String cars_born) {
        this.cars_born = cars_born;
    }

    public String getCars_framenum() {
        return cars_framenum;
    }

    public void setCars_framenum(String cars_framenum) {
        this.cars_framenum = cars_framenum;
    }

    public String getCars_enginenum() {
        return cars_enginenum;
    }

    public void setCars_enginenum(String cars_enginenum) {
        this.cars_enginenum = cars_enginenum;
    }

    public String getIsdefault() {
        return isdefault;
    }

    /**
     * Stores whatever string it is given without normalising it, so the value must be exactly "1"
     * for the adapter to show this car as the default.
     */
    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }
}
