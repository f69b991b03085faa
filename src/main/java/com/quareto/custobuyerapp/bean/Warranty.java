/*
 * Holds one product warranty record. It carries two int ids, and the company, category,
 * subcategory, product and model it belongs to. It also holds user-typed names, purchase date,
 * warranty months and price, serial, barcode, invoice and SKU numbers, photo, file and voice note,
 * review and rating, insurance details, creator and company tie-up. The constructor copies its
 * long parameter list into these fields, leaving linked objects, the extension list, review,
 * warranty type and transfer fields for callers to set. Dates, months and price stay strings, so
 * any arithmetic needs parsing first.
 */
package com.quareto.custobuyerapp.bean;

import java.util.Date;
import java.util.List;

public class Warranty {
	 /**
	  * Named int values; warrantyType is not set by the constructor and so reads 0, the value of
	  * SELF, until assigned.
	  */
	 public   static final int SELF = 0;
	 public static final int ELECTRONIC= 1;	
	
	public int WarrantyTableId;	
	
	public int WarrantyServerId;
	public String companyId;
	public String companyName;
    public String categoryId;
    public String categoryName;
    public String subCatId;
    public String subCatName;
    public String productId;
    public String productName;
    /**
     * Held alongside productName and companyName; the constructor fills both pairs from separate
     * parameters.
     */
    public String UserFilledProductName;
    public String UserFilledCompanyName;
    public String modalId;
	public String modalName;
    public String dateOfPurchase;
	public String warrantyMonths;
	public String price;
	public String productSerialNumber;
	public String boughtFrom;
	public String photoPath1;
	public String filePath1;
	public String voiceNote;
	public String billInvoiceNumber;
	public String sku;
	public String remarks;
	public String barcodevalue;
	public String review;
	public int rating;
	public String insuranceStartDate;
	public String insuranceEndDate;
	public String insuranceCompanyName;
	public String insurancePolicyNo;
	public String insurancePhoto;
	public String createdOn;
	public String createdBy;
	public String companyTieip;
	public String imageUrl;
	public String website;
	public String productService;
	
	public Product product;
	public Company company;
	public String manualPath;
	
	/**
	 * Package-private and never set here, so both stay null until code in this package assigns
	 * them.
	 */
	ServerReviews myReview;
	List<Extended> extendedList;
	
	public String defaultOrExtended;	
	
	public int warrantyType;
	public String transferredBy;
	public String transferredOn;
	

	
	/**
	 * Inner, not static, so each Extended must be created through a Warranty instance, e.g.
	 * warranty.new Extended(). Unlike the outer string fields, its months are an int and its date
	 * a java.util.Date.
	 */
	public class Extended {		
		public int warrantyMonths;
		public Date extendedDate;
		public String price;
	}
	/**
	 * Parameter and field orders differ: barcodeValue follows product_serial_number, audioFile
	 * fills voiceNote, photo1 and file1 fill photoPath1 and filePath1, and modelId fills modalId.
	 */
	public Warranty(int Warranty_Table_id,int Warranty_server_id,String company_id,String company_name,
			String category_id,String categoryName,String subCatId,String subCatName,
            String product_id,String product_name,String UserFilledProductName,String UserFilledCompanyName,
            String modelId,String modalName,String date_of_purchase,String warranty_months,String price,
            String product_serial_number,String barcodeValue,String bought_from,String photo1,String file1,
            String audioFile,String bill_invoice_number,String sku,String review,int rating,
            String insuranceStartDate,String insuranceEndDate,String insuranceCompanyName,
            String insurancePolicyNo,String insurancePhoto,String createdOn,String createdBy,
            String companyTieip,String imageUrl,String website,String productService
            ) {
		
		this.WarrantyTableId=Warranty_Table_id;		
		this.WarrantyServerId=Warranty_server_id;		
		this.companyId=company_id;
		this.companyName=company_name;
		this.categoryId=category_id;
        this.categoryName=categoryName;
        this.subCatId=subCatId;
        this.subCatName=subCatName;
        this.productId=product_id;
		this.productName=product_name;
        this.UserFilledProductName=UserFilledProductName;
        this.UserFilledCompanyName=UserFilledCompanyName;
		this.modalId=modelId;
		this.modalName=modalName;
		this.dateOfPurchase=date_of_purchase;
		this.warrantyMonths=warranty_months;
		this.price=price;
		this.productSerialNumber=product_serial_number;
		this.boughtFrom=bought_from;
		this.photoPath1=photo1;
		this.filePath1=file1;
		this.voiceNote=audioFile;
		this.billInvoiceNumber=bill_invoice_number;
		this.sku=sku;
		this.remarks=remarks;
		this.barcodevalue=barcodeValue;
		this.review=review;
		this.rating=rating;
		this.insuranceStartDate=insuranceStartDate;
		this.insuranceEndDate=insuranceEndDate;
        this.insuranceCompanyName=insuranceCompanyName;
		this.insurancePolicyNo=insurancePolicyNo;
		this.insurancePhoto=insurancePhoto;
		this.createdOn=createdOn;
		this.createdBy=createdBy;
        this.companyTieip=companyTieip;
        this.imageUrl=imageUrl;
        this.website=website;
        this.productService=productService;

		
	}
	
}
