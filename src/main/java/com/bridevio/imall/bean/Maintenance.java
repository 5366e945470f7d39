/*
 * Describes one maintenance project option, with id, icon, name, code and a description link, plus
 * a selected flag for the caller's choice state.
 */
package com.bridevio.imall.bean;

public class Maintenance {


    /**
     * maintain_project_id : 11
     * maintain_project_name : 正时皮带99998
     * maintain_project_code : ZSPD
     */
    private boolean selected;//是否选中
    /**
     * All fields but selected are strings, including the id, which the sample shows as 11.
     */
    private String maintain_project_id;
    private String maintain_project_icon;
    private String maintain_project_name;
    private String maintain_project_code;
    /**
     * desc_url is kept as given; nothing here checks or opens it.
     */
    private String desc_url;

    /**
     * selected is not among the sample keys; it defaults to false and changes only through
     * setSelected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMaintain_project_id() {
        return maintain_project_id;
    }

    public void setMaintain_project_id(String maintain_project_id) {
        this.maintain_project_id = maintain_project_id;
    }

    public String getMaintain_project_icon() {
        return maintain_project_icon;
    }

    public void setMaintain_project_icon(String maintain_project_icon) {
        this.maintain_project_icon = maintain_project_icon;
    }

    public String getMaintain_project_name() {
        return maintain_project_name;
    }

    public void setMaintain_project_name(String maintain_project_name) {
        this.maintain_project_name = maintain_project_name;
    }

    public String getMaintain_project_code() {
        return maintain_project_code;
    }

    public void setMaintain_project_code(String maintain_project_code) {
        this.maintain_project_code = maintain_project_code;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }
}
