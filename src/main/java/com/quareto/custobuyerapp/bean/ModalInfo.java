/*
 * A model entry with id, name and image; the modalname parameter is stored in ModalName.
 */
package com.quareto.custobuyerapp.bean;

public class ModalInfo {

    public String modalId;
    public String ModalName;
    public String modalImage;

    public ModalInfo(String modalId,String modalname,String modalImage){

        this.modalId=modalId;
        this.ModalName=modalname;
        this.modalImage=modalImage;

    }
}
