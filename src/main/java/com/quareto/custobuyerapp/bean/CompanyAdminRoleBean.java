/*
 * Holds one role assignment linking a company and user to their crm_ counterparts, with role,
 * start and end dates and status kept as plain strings.
 */
package com.quareto.custobuyerapp.bean;

import java.io.Serializable;

/**
 * Serializable with every field a String, so an instance can be written and read back whole by
 * Java serialization.
 */
public class CompanyAdminRoleBean implements Serializable {
    public String id;
    public String companyId;
    public String userId;
    public String crm_userId;
    public String crm_companyId;
    public String crm_companyName;
    public String userRole;
    public String startDate;
    public String endDate;
    public String status;

    public CompanyAdminRoleBean(String id, String companyId, String userId, String crm_userId, String crm_companyId, String crm_companyName, String userRole, String startDate, String endDate, String status) {
        this.id = id;
        this.companyId = companyId;
        this.userId = userId;
        this.crm_userId = crm_userId;
        this.crm_companyId = crm_companyId;
        this.crm_companyName = crm_companyName;
        this.userRole = userRole;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
    }
}
