/*
 * Pairs a maintenance license id with a service quantity, both kept as strings.
 */
package com.bridevio.imall.bean;

public class MaintenanceId {

    /**
     * maintain_license_id : 3:2
     * service_quantity : 1
     */

    private String maintain_license_id;
    private String service_quantity;

    /**
     * The license id stays one string, such as the sample's colon-joined value, and is never split
     * here.
     */
    public String getMaintain_license_id() {
        return maintain_license_id;
    }

    public void setMaintain_license_id(String maintain_license_id) {
        this.maintain_license_id = maintain_license_id;
    }

    public String getService_quantity() {
        return service_quantity;
    }

    public void setService_quantity(String service_quantity) {
        this.service_quantity = service_quantity;
    }
}
