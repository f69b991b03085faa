/*
 * Keeps the app's local SQLite copy of warranties, the user profile, states, companies, deals,
 * coupons, scratch cards, notifications, ratings, complaints, wallet entries and product reviews,
 * and turns rows into strings, beans or static fields of MainActivity. Nearly every method opens
 * its own connection through the shared DatabaseHelper, runs one or two statements and closes the
 * connection before returning, so no connection is meant to stay open between calls. Writes are
 * mostly upserts: a SELECT counts rows holding a key, then the method inserts when the count is
 * zero and updates otherwise. Many readers join several column values with "@" or "@@" for callers
 * to split. Most methods catch and print exceptions and return 0, "", null or a partly filled
 * list. The static claim method is the only network code here: it fetches a URL and returns the
 * response body.
 */
package com.quareto.custobuyerapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quareto.custobuyerapp.MainActivity;
import com.quareto.custobuyerapp.bean.ClubNotificationDetail;
import com.quareto.custobuyerapp.bean.CompanyBean;
import com.quareto.custobuyerapp.bean.CompanyCategory;
import com.quareto.custobuyerapp.bean.CoupenDetail;
import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.bean.RatingBean;
import com.quareto.custobuyerapp.bean.ScratchCardDetail;
import com.quareto.custobuyerapp.bean.Warranty;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatabaseAdapter {
    /**
     * Connection used by the current call. open, or a direct dh call, replaces it at the start of
     * each method, and the method normally closes it before returning, so callers should not rely
     * on it between calls.
     */
    public SQLiteDatabase database;
    /**
     * Static, so every adapter shares one helper. The first constructor call creates it with its
     * own context, and later instances reuse it whatever context they pass.
     */
    public static DatabaseHelper dh = null;
    private Context mContext;

    public DatabaseAdapter(Context context) {
        mContext = context;

        if (dh == null)
            dh = new DatabaseHelper(context);
    }

    /**
     * open database in read or write mode
     *
     * @param readWriteMode
     * @throws Exception
     */
    public void open(boolean readWriteMode) throws Exception {
        // Callers pass true before any insert, update or delete and false for plain reads, though
        // getCompanyLogo, getCompanyLogoNmae and serviceCenterData also open writable just to
        // read. The connection is stored in the database field, so each open must be followed by
        // database.close in the same method.
        if (readWriteMode)
            database = dh.getWritableDatabase();
        else
            database = dh.getReadableDatabase();
    }

    /**
     * Upserts one purchase into the warranty table, keyed by the server warranty id w_id and not
     * by the local _ID. Returns the new row id after an insert (-1 if SQLite rejects it), the
     * number of changed rows after an update, or 0 when an exception stops it earlier. Example:
     * the first call for w_id 57 inserts and returns the new _ID, and a repeat call for 57 updates
     * that row and returns 1.
     */
    public int AddNewPurchaseInSqllite(int warrantyServerId, String company_id, String Product_category, String Product_Sub_category,
                                       String Product_Sub_category_name, String productId, String productName, String userWrittenProname, String userWrittenCompanyName,
                                       String modal, String modalName, String serial_number, String barcodename, String billno, String Bought_from, String dop,
                                       String Warranty_Months, String Buying_price, String skuName, String Invoice_Image, String Warranty_File, String Audio_File,
                                       String createdOn, String createdBy, String compImgname, String prodservive) {
        int ret = 0;
        try {

            open(true);
            ContentValues cValue = new ContentValues();
            cValue.put("w_id", warrantyServerId);
            cValue.put("comp_id", company_id);
            cValue.put("cat_id", Product_category);
            cValue.put("sub_cat_id", Product_Sub_category);
            cValue.put("sub_cat_name", Product_Sub_category_name);
            cValue.put("p_id", productId);
            cValue.put("pro_name", productName);
            //User_filled_product_name
            cValue.put("UserFilledProductName", userWrittenProname);
            cValue.put("UserFilledCompanyName", userWrittenCompanyName);
            cValue.put("model", modal);
            cValue.put("model_name", modalName);
            cValue.put("product_serial_number", serial_number);
            cValue.put("barcode", barcodename);
            cValue.put("bill_invoice_number", billno);
            cValue.put("bought_from", Bought_from);
            cValue.put("date_of_purchase", dop);
            cValue.put("warranty_months", Warranty_Months);
            cValue.put("price", Buying_price);
            cValue.put("photo1", Invoice_Image);
            cValue.put("file1", Warranty_File);
            cValue.put("audiofile", Audio_File);
            cValue.put("sku", skuName);
            cValue.put("created_on", createdOn);
            cValue.put("created_by", createdBy);

            // img and productservice are read back by readWarrantyFromSqliteAndManipulateLocally
            // as companyImage and productService, so renaming either column breaks that reader.
            cValue.put("img", compImgname);
            cValue.put("productservice", prodservive);

            // Only the row count of this lookup is needed, so the cursor is closed before the
            // write; the count decides between insert and update.
            String sql = "SELECT * from warranty where w_id='" + warrantyServerId + "'";
            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();
            mCur.close();

            // insert returns a long row id that is cast to int. update returns how many rows share
            // the w_id, which is more than 1 only if duplicates already exist.
            if (cnt == 0)
                ret = (int) database.insert("warranty", null, cValue);
            else
                ret = database.update("warranty", cValue, "w_id ='"
                        + warrantyServerId + "'", null);

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Treats the user table as holding a single profile: it inserts a row when the table is empty
     * and otherwise overwrites these fields in every existing row. Returns the row id or the
     * updated-row count, and 0 after an exception. Columns not listed here, such as country and
     * profile_status, keep their stored values on update.
     */
    public int updateMyProfileInfo(String name, String mobileno, String email, int state_id, String profilephoto, int genderValue, int qualificationValue, int professionValue, String dob) {
        int ret = 0;

        try {
            open(true);
            ContentValues cValue = new ContentValues();


            cValue.put("name", name);
            cValue.put("mobileno", mobileno);
            cValue.put("email", email);
            cValue.put("state_id", state_id);
            cValue.put("photo", profilephoto);
            cValue.put("gender", genderValue);
            cValue.put("qualificationValue", qualificationValue);
            cValue.put("profession", professionValue);
            cValue.put("dob", dob);

            String sql = "SELECT * from user";
            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();
            mCur.close();

            // The _ID!='' condition matches every row whose _ID is set and not empty, so all
            // profile rows get identical values; updateProfileStatus and updateUserMobileNumber
            // use the same clause.
            if (cnt == 0)
                ret = (int) database.insert("user", null, cValue);
            else
                ret = database.update("user", cValue, "_ID!=''", null);


            database.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * returns how many scratch cards are stored under the given id
     *
     * @param scratchCardId
     * @return
     */
    public int getClaimCount(String scratchCardId) {
        int count = 0;
        try {
            open(false);

            // Counts by fetching every matching row, the same rows that getScratchCardDetail and
            // getClaimStatus read. 0 also comes back when the query throws, so 0 alone does not
            // prove the card is absent.
            String sql = "SELECT * from scratch_card where scratch_card_id=?";
            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(scratchCardId)});
            count = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * Counts local notifications that match noti_id, item_id and type together. A count above 0
     * means that exact combination is already stored, which matters because
     * saveIntoLocalNotificationTableForUsha inserts without checking. Returns 0 on error too.
     */
    public int getLocalNotificationCount(String notiId, String itemId, String type) {

        int cnt = 0;
        try {
            open(false);

            String sql = "SELECT * from local_notification_usha where noti_id = ? and item_id=? and type=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(notiId), String.valueOf(itemId), String.valueOf(type)});
            cnt = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /**
     * Appends one row to local_notification_usha on every call and never looks for an existing
     * row, so preventing duplicates is up to the caller. Every value is stored as given except the
     * date.
     */
    public void saveIntoLocalNotificationTableForUsha(String notifiactionId, String itemId, String type,
                                                      String title, String msg, String image, String url, String rootType, String compId, String compName, String date1) {
        String date;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = Calendar.getInstance().getTime();
        // An empty date1 stores today's device date in yyyy-MM-dd form, the pattern the
        // notification readers parse back. Any other value is stored unchanged, so it must already
        // follow that pattern for those readers to reformat it. A null date1 throws here, before
        // the try block, so that exception reaches the caller.
        if (date1.equals("")) {
            date = formatter.format(myDate);
        } else {
            date = date1;
        }

        try {
            open(true);
            ContentValues cValue = new ContentValues();

            cValue.put("noti_id", notifiactionId);
            cValue.put("item_id", itemId);
            cValue.put("type", type);
            cValue.put("title", title);
            cValue.put("message", msg);
            cValue.put("date", date);
            cValue.put("image", image);
            cValue.put("url", url);
            cValue.put("root_type", rootType);
            cValue.put("comp_id", compId);
            cValue.put("comp_name", compName);

            int ret = (int) database.insert("local_notification_usha", null, cValue);

            if (ret >= 0) {

            }

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a scratch_card row on every call with no existence check. Calling twice with one
     * scratchCardId therefore leaves two rows, and getClaimCount then reports 2. No try block
     * surrounds the open, so an exception from getWritableDatabase reaches the caller instead of
     * being printed.
     */
    public void insertScratchCardDetail(String scratchCardId, String jobId, String imageUrl, String companyLogo, String title, String message, String companyId, String companyName, String claimStatus, String giftId) {
        database = dh.getWritableDatabase();

        ContentValues cValue = new ContentValues();

        cValue.put("scratch_card_id", scratchCardId);
        cValue.put("job_id", jobId);
        cValue.put("image_url", imageUrl);
        cValue.put("company_logo", companyLogo);

        cValue.put("title", title);
        cValue.put("message", message);
        cValue.put("company_id", companyId);
        cValue.put("company_name", companyName);
        cValue.put("claim_status", claimStatus);
        cValue.put("gift_id", giftId);

        database.insert("scratch_card", null, cValue);

        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Returns one column of the company whose comp_id equals cId, with type choosing the column,
     * or "" when no company matches. When several rows match, the loop overwrites value each time,
     * so the last row wins.
     */
    public String companyById(String cId, String type) {
        String value = "";
        try {
            open(false);

            String sql = "SELECT * from company where comp_id=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(cId)});
            int cnt = mCur.getCount();


            if (mCur != null) {

                if (mCur.moveToFirst()) {
                    do {
                        // Most type keys differ from their column: "service_center" reads
                        // service_center_url, "faq" reads faq_url, "contactus" reads contact_us,
                        // "menual" reads manual_url, "product" reads product_url and "tieup" reads
                        // tieup_state. Any unknown type, including a misspelled one, falls through
                        // to the company name.
                        if (type.equals("service_center")) {
                            value = mCur.getString(mCur.getColumnIndex("service_center_url"));
                        } else if (type.equals("compalain_status")) {
                            value = mCur.getString(mCur.getColumnIndex("compalain_status"));
                        } else if (type.equals("email")) {
                            value = mCur.getString(mCur.getColumnIndex("email"));
                        } else if (type.equals("complaint_page_url")) {
                            value = mCur.getString(mCur.getColumnIndex("complaint_page_url"));
                        } else if (type.equals("mobile")) {
                            value = mCur.getString(mCur.getColumnIndex("mobile"));
                        } else if (type.equals("faq")) {
                            value = mCur.getString(mCur.getColumnIndex("faq_url"));
                        } else if (type.equals("contactus")) {
                            value = mCur.getString(mCur.getColumnIndex("contact_us"));
                        } else if (type.equals("menual")) {
                            value = mCur.getString(mCur.getColumnIndex("manual_url"));
                        } else if (type.equals("product")) {
                            value = mCur.getString(mCur.getColumnIndex("product_url"));
                        } else if (type.equals("tieup")) {
                            value = mCur.getString(mCur.getColumnIndex("tieup_state"));
                        } else {
                            value = mCur.getString(mCur.getColumnIndex("name"));
                        }
                    } while (mCur.moveToNext());
                }

            }
            mCur.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Looks up the company by name when flagForSql is "1" and by comp_id otherwise, and reads the
     * logo of the first match only. Returns "" when nothing matches. A stored null logo makes
     * indexOf throw; the exception is caught, and null is returned because logo already holds that
     * null.
     */
    public String getCompanyLogo(String NewCompId, String flagForSql) {
        String logo = "";

        try {
            open(true);
            String sql = "";
            if (flagForSql.equals("1")) {
                sql = "SELECT * from company where name =?";
            } else {
                sql = "SELECT * from company where comp_id =?";
            }

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(NewCompId)});
            int cnt = mCur.getCount();

            if (cnt != 0) {
                mCur.moveToFirst();

                int ind = mCur.getColumnIndex("logo");
                logo = mCur.getString(ind);

                if (logo.indexOf("http") < 0) {
                    logo = "http://" + logo;
                }
            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return logo;
    }

    public String getDeal(String companyId, String catId) {
        Cursor mCur = null;
        String result = "";
        try {
            open(false);

            String sql = "";

            if (result.equals("")) {
                try {
                    sql = "SELECT * from deal_table where category_id=?";
                    mCur = database.rawQuery(sql, new String[]{String.valueOf(catId)});
                    int subcatcount = mCur.getCount();

                    if (subcatcount != 0) {
                        mCur.moveToFirst();

                        // Every matching row overwrites result, so with several deals for the
                        // category only the last row in cursor order survives. The query sets no
                        // ordering, so SQLite decides which row that is.
                        while (mCur.isAfterLast() == false) {
                            String dealUrl = mCur.getString(mCur.getColumnIndex("deal_url"));
                            String todate = mCur.getString(mCur.getColumnIndex("todate"));
                            result = dealUrl + "@@" + todate;
                            mCur.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting result after a failure lets the company lookup below still run.
                    result = "";
                }
            }

            if (result.equals("")) {
                try {
                    sql = "SELECT * from deal_table where company_id=?";
                    // The category cursor is closed before the variable is reused, because only
                    // the final cursor is closed at the end.
                    if (mCur != null) mCur.close();
                    mCur = database.rawQuery(sql, new String[]{String.valueOf(companyId)});
                    int proCount = mCur.getCount();

                    if (proCount != 0) {
                        mCur.moveToFirst();
                        while (mCur.isAfterLast() == false) {
                            String dealUrl = mCur.getString(mCur.getColumnIndex("deal_url"));
                            String todate = mCur.getString(mCur.getColumnIndex("todate"));
                            result = dealUrl + "@@" + todate;
                            mCur.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                }
            }

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getProfileInfo(String NewType) {
        String result = "";
        String name = "";
        String mobileno = "";
        String email = "";
        String photo = "";
        String country = "";
        String stateid = "";
        String gender = "";
        String qualificationValue = "";
        String profession = "";
        String dob = "";

        try {
            open(false);

            String sql = "SELECT * from user";

            Cursor mCur = database.rawQuery(sql, null);

            if (mCur != null) {
                int cnt = mCur.getCount();

                if (mCur.moveToFirst()) {
                    do {
                        name = mCur.getString(mCur.getColumnIndex("name"));
                        mobileno = mCur.getString(mCur.getColumnIndex("mobileno"));
                        email = mCur.getString(mCur.getColumnIndex("email"));
                        photo = mCur.getString(mCur.getColumnIndex("photo"));
                        country = mCur.getString(mCur.getColumnIndex("country"));
                        stateid = mCur.getString(mCur.getColumnIndex("state_id"));
                        gender = mCur.getString(mCur.getColumnIndex("gender"));
                        qualificationValue = mCur.getString(mCur.getColumnIndex("qualificationValue"));
                        profession = mCur.getString(mCur.getColumnIndex("profession"));
                        dob = mCur.getString(mCur.getColumnIndex("dob"));
                    } while (mCur.moveToNext());
                }
            }
            mCur.close();

            database.close();

            // Only gender, dob, qualificationValue and profession are checked for null. A null
            // name, mobileno, email, photo or stateid throws at equals, the exception is caught,
            // and result stays "". Example with name A, an empty mobile and the other fields set:
            // A@@na@@email@@photo@@stateid@@gender@@dob@@qualification@@profession.
            if (NewType.equals("1")) {

                if (name.equals(""))
                    name = "na";

                if (mobileno.equals(""))
                    mobileno = "na";

                if (email.equals(""))
                    email = "na";

                if (photo.equals(""))
                    photo = "na";

                if (stateid.equals(""))
                    stateid = "na";
                if (gender == null || gender.equals(""))
                    gender = "na";
                if (dob == null || dob.equals(""))
                    dob = "na";

                if (qualificationValue == null || qualificationValue.equals(""))
                    qualificationValue = "na";

                if (profession == null || profession.equals(""))
                    profession = "na";

                result = name + "@@" + mobileno + "@@" + email + "@@"
                        + photo + "@@" + stateid + "@@" + gender + "@@" + dob + "@@" + qualificationValue + "@@" + profession;
            } else if (NewType.equals("3")) {
                result = email;
            } else {

                result = name + "@@" + photo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes profile_status into every user row and returns the number of rows changed. With an
     * empty table it returns 0, because no row is inserted. There is no try block, so database
     * errors reach the caller.
     */
    public int updateProfileStatus(int profileStatus) {
        database = dh.getWritableDatabase();

        ContentValues cValue = new ContentValues();

        cValue.put("profile_status", profileStatus);

        int ret = database.update("user", cValue, "_ID!=''", null);
        database.close();

        return ret;
    }

    /***********************
     * rechargePoint,rupeeConversion,message ,  completeProAmt,referAmt,completeTaskAmt
     * 0                1                  2                3           4       5
     *
     * @return
     */
    public ArrayList<String> getRedeemParameter() {

        // The list holds six strings per stored row, in the order given above. After
        // insertRedeemParameter has run, the table holds one row, which gives exactly six entries
        // that callers index from 0 to 5. An empty table or an error gives an empty list, so check
        // the size before indexing.
        ArrayList<String> data = new ArrayList<>();

        try {
            open(false);

            String sql = "SELECT * from  redeem_parameter_table";

            Cursor mCur = database.rawQuery(sql, null);


            if (mCur != null) {

                if (mCur.moveToFirst()) {
                    do {
                        String rechargePoint = mCur.getString(mCur.getColumnIndex("recharge_point"));
                        String rupeeConversion = mCur.getString(mCur.getColumnIndex("rupee_conversion"));
                        String message = mCur.getString(mCur.getColumnIndex("message"));
                        String completeProAmt = mCur.getString(mCur.getColumnIndex("complete_profile_amt"));
                        String referAmt = mCur.getString(mCur.getColumnIndex("refer_amt"));
                        String completeTaskAmt = mCur.getString(mCur.getColumnIndex("complete_task_amt"));


                        data.add(rechargePoint);
                        data.add(rupeeConversion);
                        data.add(message);
                        data.add(completeProAmt);
                        data.add(referAmt);
                        data.add(completeTaskAmt);

                    } while (mCur.moveToNext());
                }

            }
            mCur.close();
            database.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Copies the user row into MainActivity static fields by column position rather than by name.
     * It relies on id, name, mobile, email, photo, country and state id sitting at positions 0 to
     * 6 and wallet at 8, and it skips position 7. The returned string is always "". With several
     * rows, the last row's values remain in the fields.
     */
    public String readUserProfileFromSqlite() {
        String data = "";
        try {
            open(false);

            String sql = "SELECT * from user";

            Cursor mCur = database.rawQuery(sql, null);


            if (mCur != null) {
                mCur.moveToFirst();

                while (mCur.isAfterLast() == false) {

                    // Parsing the id only checks that it is numeric. A non-numeric id throws, the
                    // exception is caught, and the remaining fields are not assigned.
                    Integer.parseInt(mCur.getString(0)); // id
                    MainActivity.m_myName = mCur.getString(1);// name
                    MainActivity.m_myMSISDN = mCur.getString(2);// mobile
                    MainActivity.m_emailUser = mCur.getString(3);// email
                    MainActivity.userPhoto = mCur.getString(4);//photo
                    MainActivity.m_myCountry = mCur.getString(5);// country

                    String stateIdText = mCur.getString(6);// state id

                    int stateId = 0;
                    // State id and wallet both treat null, empty and the text "null" as 0; for
                    // example "12" gives 12 and "null" gives 0. Any other non-numeric text throws
                    // and ends the read.
                    if (stateIdText != null && !stateIdText.equals("") && !stateIdText.equals("null")) {
                        stateId = Integer.parseInt(stateIdText);
                    }
                    MainActivity.m_stateId = stateId;

                    String walletText = mCur.getString(8);// wallet
                    int wallet = 0;
                    if (walletText != null && !walletText.equals("") && !walletText.equals("null")) {
                        wallet = Integer.parseInt(walletText);
                    }
                    MainActivity.userWallet = wallet;
                    mCur.moveToNext();
                }

            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Rebuilds MainActivity.warrantyManager.myWarrantyList from the warranty table joined with
     * category, sub-category, company, review and insurance rows. The list is cleared before the
     * database is opened, so after an error it holds only the rows read before the failure, or
     * none. Left joins keep warranties that lack any of these related rows, and their joined
     * columns come back null.
     */
    public void readWarrantyFromSqliteAndManipulateLocally(TinyDB tDb) {
        MainActivity.warrantyManager.myWarrantyList.clear();

        try {
            open(false);

            String companyTieupStatus = "";
            String companyName = "";
            String category_id = "0";
            String category = "0";
            String sub_category_id = "0";
            String sub_category = "0";
            String product_id = "0";
            String product = "";
            String UserFilledProductName = "";
            String UserFilledCompanyName = "";
            String modal = "";
            String modal_name = "";
            String date_of_purchase = "";
            String warranty_months = "0";
            String price = "0";
            String product_serial_number = "";
            String barcode = "";
            String bill_invoice_number = "";
            String bought_from = "";
            String photo1 = "";
            String file1 = "";
            String audiofile = "";
            String sku = "";
            String remarks = "";
            String reviewDesc = "";
            String created_on = "";
            String created_by = "";
            String companyImage = "";
            String productService = "";

            String insuranceSDate = "";
            String insuranceEDate = "";
            String insuranceCname = "";
            String insurancePno = "";

            // The company name is aliased to companyName so it stays apart from the sub-category
            // name column, and only website and tieup_state are taken from company besides it, so
            // comp_id is read from warranty. Review and insurance rows are linked by the local
            // warranty._ID, not by w_id.
            String sql = "SELECT warranty.*,m_product_category.c_name,Waranty_Insurance.start_date,Waranty_Insurance.end_date," +
                    "Waranty_Insurance.compnay_name,Waranty_Insurance.policy_no,m_product_sub_category.name," +
                    "company.website,company.tieup_state,company.name as companyName,review.rating,review.description from warranty " +
                    "left join m_product_category on m_product_category.c_id=warranty.cat_id " +
                    "left join m_product_sub_category on m_product_sub_category.p_id=warranty.sub_cat_id " +
                    "left join company on company.comp_id=warranty.comp_id " +
                    "left join review on review.review_type_id=warranty._ID " +
                    "left join Waranty_Insurance on Waranty_Insurance.w_id=warranty._ID";

            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();

            Cursor records = mCur;
            if (records != null) {
                records.moveToFirst();
                while (records.isAfterLast() == false) {

                    // Column 0 is the first column of warranty.*, read as the local table id. It
                    // is the key used for de-duplication and must match what the review and
                    // insurance joins use.
                    String Table_id = records.getString(0);

                    int Warranty_Table_id = Integer.parseInt(Table_id);
                    String WID = records.getString(records.getColumnIndex("w_id"));
                    // The table id and w_id must be numeric. A null or non-numeric value throws
                    // NumberFormatException, which the outer catch handles, so the loop stops and
                    // later warranties are missing from the list.
                    int Warranty_server_id = Integer.parseInt(WID);
                    String company_id = records.getString(records.getColumnIndex("comp_id"));
                    String website = records.getString(records.getColumnIndex("website"));
                    companyTieupStatus = records.getString(records.getColumnIndex("tieup_state"));
                    // A warranty whose company row is missing gets null from the left join.
                    // tieup_state is replaced with "", while other joined values such as website
                    // or companyName stay null.
                    if (companyTieupStatus == null)
                        companyTieupStatus = "";

                    category_id = records.getString(records.getColumnIndex("cat_id"));
                    category = records.getString(records.getColumnIndex("c_name"));
                    sub_category_id = records.getString(records.getColumnIndex("sub_cat_id"));
                    sub_category = records.getString(records.getColumnIndex("sub_cat_name"));
                    product_id = records.getString(records.getColumnIndex("p_id"));
                    product = records.getString(records.getColumnIndex("pro_name"));
                    UserFilledProductName = records.getString(records.getColumnIndex("UserFilledProductName"));
                    companyName = records.getString(records.getColumnIndex("companyName"));
                    UserFilledCompanyName = records.getString(records.getColumnIndex("UserFilledCompanyName"));
                    modal = records.getString(records.getColumnIndex("model"));
                    modal_name = records.getString(records.getColumnIndex("model_name"));
                    date_of_purchase = records.getString(records.getColumnIndex("date_of_purchase"));
                    warranty_months = records.getString(records.getColumnIndex("warranty_months"));
                    price = records.getString(records.getColumnIndex("price"));
                    product_serial_number = records.getString(records.getColumnIndex("product_serial_number"));
                    bought_from = records.getString(records.getColumnIndex("bought_from"));
                    photo1 = records.getString(records.getColumnIndex("photo1"));
                    file1 = records.getString(records.getColumnIndex("file1"));
                    bill_invoice_number = records.getString(records.getColumnIndex("bill_invoice_number"));
                    sku = records.getString(records.getColumnIndex("sku"));
                    remarks = records.getString(records.getColumnIndex("remarks"));

                    reviewDesc = records.getString(records.getColumnIndex("description"));

                    barcode = records.getString(records.getColumnIndex("barcode"));

                    audiofile = records.getString(records.getColumnIndex("audiofile"));

                    created_on = records.getString(records.getColumnIndex("created_on"));
                    created_by = records.getString(records.getColumnIndex("created_by"));

                    companyImage = records.getString(records.getColumnIndex("img"));
                    productService = records.getString(records.getColumnIndex("productservice"));

                    //insurance
                    insuranceSDate = records.getString(records.getColumnIndex("start_date"));
                    insuranceEDate = records.getString(records.getColumnIndex("end_date"));
                    insuranceCname = records.getString(records.getColumnIndex("compnay_name"));
                    insurancePno = records.getString(records.getColumnIndex("policy_no"));

                    int rating = 0;
                    // A missing review gives null, and non-numeric text throws inside this inner
                    // try. Both leave rating at 0 without aborting the row.
                    try {
                        String r = records.getString(records.getColumnIndex("rating"));
                        if (r != null && !r.equals("")) {
                            rating = Integer.parseInt(r);
                        }
                    } catch (Exception e) {
                        rating = 0;
                        e.printStackTrace();
                    }

                    // the joins can return a warranty more than once; keep only the first row
                    boolean isWExist = false;
                    // This is a linear search over the rows added so far, so building the list
                    // takes time proportional to the square of the warranty count. A warranty with
                    // two reviews keeps only the values of whichever joined row comes first.
                    for (int i = 0; i < MainActivity.warrantyManager.myWarrantyList.size(); i++) {
                        if (MainActivity.warrantyManager.myWarrantyList.get(i).WarrantyTableId == Warranty_Table_id) {
                            isWExist = true;
                            break;
                        }
                    }

                    // The cursor must advance before continue; otherwise the loop would read the
                    // same row forever.
                    if (isWExist == true) {

                        records.moveToNext();
                        continue;
                    }

                    // Arguments are positional, so their order must match the Warranty
                    // constructor. The empty string passed after insurancePno is a fixed value,
                    // not a column.
                    Warranty warranty = new Warranty(Warranty_Table_id, Warranty_server_id, company_id, companyName, category_id,
                            category, sub_category_id, sub_category, product_id, product, UserFilledProductName, UserFilledCompanyName,
                            modal, modal_name, date_of_purchase, warranty_months, price, product_serial_number, barcode, bought_from, photo1,
                            file1, audiofile, bill_invoice_number, sku, reviewDesc, rating,
                            insuranceSDate, insuranceEDate, insuranceCname, insurancePno, "", created_on, created_by, companyTieupStatus,companyImage,website,productService);

                    MainActivity.warrantyManager.myWarrantyList.add(warranty);

                    records.moveToNext();
                }
            }
            mCur.close();
            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one state keyed by state_id. Returns the row id after an insert, the updated-row
     * count after an update, or 0 after an exception.
     */
    public int SaveStatesInSqlite(int stateid, String statename) {
        int ret = 0;
        try {

            open(true);
            ContentValues cValue = new ContentValues();

            cValue.put("state_id", stateid);
            cValue.put("name", statename);

            String sql = "SELECT * from state where state_id='" + stateid + "'";
            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();
            mCur.close();

            if (cnt == 0)
                ret = (int) database.insert("state", null, cValue);
            else
                ret = database.update("state", cValue, "state_id='" + stateid + "'", null);

            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns all state ids and all state names as two comma lists joined by "@", each list
     * starting with a comma. Example: rows (1, A) and (2, B) give ",1,2@,A,B", so splitting a list
     * on "," yields an empty first element that callers must skip. An empty table gives "@", and
     * an error gives "".
     */
    public String readStateFromSqlite() {
        String state_ids = "";
        String State_names = "";
        String result = "";
        try {

            open(false);

            String sql = "SELECT * from state";

            Cursor mCur = database.rawQuery(sql, null);

            if (mCur != null) {
                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {
                    state_ids = state_ids + "," + mCur.getString(mCur.getColumnIndex("state_id"));
                    State_names = State_names + "," + mCur.getString(mCur.getColumnIndex("name"));
                    mCur.moveToNext();
                }

                result = state_ids + "@" + State_names;

            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /******************************
     * Check if states already exists in DB
     *
     * @return
     */
    public int areStatesExistingInDB() {
        // Returns 1 when the state table has at least one row and 0 when it is empty. An exception
        // also yields 0, which reads the same as no states stored.
        int ret = 0;
        try {

            open(false);

            String sql = "SELECT * from state";
            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();

            if (cnt == 0)
                ret = 0;
            else
                ret = 1;

            mCur.close();


            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /************************************************************************************
     * update user mobile number in Sqlite
     *
     * @return
     */
    public int updateUserMobileNumber(String usermobileNo) {
        // Sets mobileno on every user row and returns how many rows changed. If no user row exists
        // yet, nothing is written and 0 is returned, unlike updateMyProfileInfo, which inserts.
        int ret = 0;
        try {
            open(true);
            ContentValues cValue = new ContentValues();

            cValue.put("mobileno", usermobileNo);
            ret = database.update("user", cValue, "_ID!=''", null);

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns how many warranty rows carry this server id. 0 means the purchase is not stored
     * locally, and a value above 1 means it is stored more than once.
     */
    public int warrantyId(String warrantId) {
        ArrayList<String> array_list = new ArrayList<String>();
        int count = 0;
        try {
            open(false);

            String sql = "SELECT * from warranty where w_id=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(warrantId)});

            count = mCur.getCount();
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Inserts a category only if its c_id is not present. An existing row keeps its old c_name,
     * since there is no update branch. The inner try lets the close below still run after a failed
     * query or insert.
     */
    public void FillProductCategoryInDatabase(String catId, String catName) {
        try {
            open(true);

            try {

                ContentValues cValue = new ContentValues();

                cValue.put("c_id", catId);
                cValue.put("c_name", catName);

                String sql = "SELECT * from m_product_category where c_id=?";

                Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(catId)});

                int cnt = mCur.getCount();
                mCur.close();

                if (cnt == 0)       // if record does not exist
                {
                    database.insert("m_product_category", null, cValue);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a sub-category keyed by p_id only when it is absent. Existing rows stay unchanged,
     * so a later name or company list for that p_id is not stored.
     */
    public void FillProductSubCategoryInDatabase(String cid, String scid, String scname, String companyId, String companyName) {
        try {
            open(true);

            ContentValues cValue = new ContentValues();

            cValue.put("c_id", cid);
            cValue.put("p_id", scid);
            cValue.put("name", scname);
            cValue.put("list_of_comp_id", companyId);

            String sql = "SELECT * from m_product_sub_category where p_id=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(scid)});

            int cnt = mCur.getCount();

            if (cnt == 0) {
                long ret = database.insert("m_product_sub_category", null, cValue);
                if (ret >= 0) {

                }
            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************************************************************************************************
     * insert deal
     */
    public void insertDeal(String dealId, String companyId, String catId, String catName, String subCatId, String subCatName, String proId, String proName, String modalId, String modalName,
                           String specificProId, String image, String todate, String fromDate, String dateAdded, String isEnable, String type, String message, String keytype, String dealUrl, String exchangeScheme, String dealOn) {

        // Upserts a deal keyed by deal_id after turning the id fields into ints. Each id that
        // fails to parse, including null or "", becomes 0; for example catId "12" is stored as 12
        // and catId "" as 0. An unparseable dealId therefore maps to key 0, so all such deals
        // update the same row.
        try {

            database = dh.getWritableDatabase();
            int serverId = 0, catIds, subCatIds, compIds, proIdInt, modalIdInt, speProId;

            try {
                catIds = Integer.parseInt(catId);
            } catch (Exception e) {
                catIds = 0;
            }


            try {
                subCatIds = Integer.parseInt(subCatId);
            } catch (Exception e) {
                subCatIds = 0;
            }


            try {
                compIds = Integer.parseInt(companyId);
            } catch (Exception e) {
                compIds = 0;
            }


            try {
                serverId = Integer.parseInt(dealId);
            } catch (Exception e) {
                serverId = 0;
            }

            try {
                proIdInt = Integer.parseInt(proId);
            } catch (Exception e) {
                proIdInt = 0;
            }

            try {
                modalIdInt = Integer.parseInt(modalId);
            } catch (Exception e) {
                modalIdInt = 0;
            }

            try {
                speProId = Integer.parseInt(specificProId);
            } catch (Exception e) {
                speProId = 0;
            }


            ContentValues cValue = new ContentValues();

            cValue.put("deal_id", serverId);
            cValue.put("company_id", compIds);
            cValue.put("category_id", catIds);
            cValue.put("category_name", catName);
            cValue.put("subcate_id", subCatIds);
            cValue.put("subCat_name", subCatName);

            cValue.put("product_id", proIdInt);
            cValue.put("pro_name", proName);
            cValue.put("model_id", modalIdInt);
            cValue.put("modal_name", modalName);
            cValue.put("specific_product_id", speProId);
            cValue.put("image", image);

            cValue.put("todate", todate);
            cValue.put("fromdate", fromDate);
            cValue.put("date_added", dateAdded);
            cValue.put("is_enable", isEnable);
            cValue.put("type", type);
            cValue.put("message", message);
            cValue.put("keytype", keytype);
            cValue.put("deal_url", dealUrl);
            cValue.put("exchange_scheme", exchangeScheme);
            cValue.put("dealOn", dealOn);

            String sql = "SELECT * from deal_table where deal_id='" + serverId + "'";
            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();
            mCur.close();

            if (cnt == 0) {
                int ret = (int) database.insert("deal_table", null, cValue);
            } else {
                int ret = database.update("deal_table", cValue, "deal_id='" + serverId + "'", null);
            }

            database.close();
            // This log line is written whenever no exception occurred, even when insert returned
            // -1.
            Log.d("deal_table", "success");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts scratch notifications by matching the argument against comp_id, not item_id, with
     * root_type fixed to 'scratch'. Returns 0 on error as well.
     */
    public int getLocalUshaNotificationScardCount(String scCardId) {

        int cnt = 0;
        try {
            open(false);

            String sql = "SELECT * from local_notification_usha where comp_id=? and root_type='scratch'";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(scCardId)});
            cnt = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /**
     * Counts coupon notifications whose comp_id equals couId and whose item_id equals
     * notificationId, with root_type 'coupen'. Returns 0 after an error too.
     */
    public int getLocalUshaNotificationCoupenCount(String couId, String notificationId) {

        int cnt = 0;
        try {
            open(false);

            String sql = "SELECT * from local_notification_usha where comp_id=? and root_type='coupen' and item_id=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(couId), String.valueOf(notificationId)});
            cnt = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /**
     * Upserts a coupon keyed by coupon_id; getCoupenCardDetail reads the same columns back. The
     * writable open runs before the try, so an exception from it reaches the caller, while errors
     * in the query or write are printed.
     */
    public void insertCoupenDetail(String couponId, String couponCode, String companyId, String status, String couponTitle, String couponMessage, String couponstartDate, String couponEndDate, String image, String comapnyLogo) {

        database = dh.getWritableDatabase();

        ContentValues cValue = new ContentValues();


        cValue.put("coupon_id", couponId);
        cValue.put("coupon_code", couponCode);
        cValue.put("company_id", companyId);
        cValue.put("status", status);

        cValue.put("coupon_title", couponTitle);
        cValue.put("coupon_message", couponMessage);
        cValue.put("couponstart_date", couponstartDate);
        cValue.put("couponend_date", couponEndDate);
        cValue.put("image", image);
        cValue.put("coumpanyLogo", comapnyLogo);


        try {
            String sql = "SELECT * from coupen_table where coupon_id=?";
            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(couponId)});
            int cnt = mCur.getCount();
            mCur.close();

            if (cnt == 0) {
                database.insert("coupen_table", null, cValue);
            } else
                database.update("coupen_table", cValue, "coupon_id=?", new String[]{String.valueOf(couponId)});

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a company of the home sync, keyed by comp_id.
     */
    public void insertCompany(String compId, String name, String logo, String tieupState, String complaintStatus,
                              String companyStatus, String locationFlag, String email, String mobile, String address,
                              String website, String facebook, String twitter, String serviceCenterUrl,
                              String complaintPageUrl, String faqUrl, String manualUrl, String contactUs, String productUrl) {
        ContentValues cValue = new ContentValues();

        // Column names must match what the readers use; for example, complaint status goes to
        // compalain_status, the spelling companyById and onlyOneCompanyData read. emailsupport,
        // phone_no, m_state_id, banner_img, rules, rating, food_service, lat and lon are not set
        // here, so an update leaves their old values in place.
        cValue.put("comp_id", compId);
        cValue.put("name", name);
        cValue.put("logo", logo);
        cValue.put("tieup_state", tieupState);
        cValue.put("compalain_status", complaintStatus);
        cValue.put("company_status", companyStatus);
        cValue.put("location_flag", locationFlag);
        cValue.put("email", email);
        cValue.put("mobile", mobile);
        cValue.put("address", address);
        cValue.put("website", website);
        cValue.put("facebook", facebook);
        cValue.put("twitter", twitter);
        cValue.put("service_center_url", serviceCenterUrl);
        cValue.put("complaint_page_url", complaintPageUrl);
        cValue.put("faq_url", faqUrl);
        cValue.put("manual_url", manualUrl);
        cValue.put("contact_us", contactUs);
        cValue.put("product_url", productUrl);

        upsert("company", "comp_id", compId, cValue);
    }

    /**
     * Replaces the one row of reward settings.
     */
    public void insertRedeemParameter(String rechargePoint, String rupeeConversion, String message, String completeProAmt,
                                      String referAmt, String completeTaskAmt) {
        ContentValues cValue = new ContentValues();

        cValue.put("recharge_point", rechargePoint);
        cValue.put("rupee_conversion", rupeeConversion);
        cValue.put("message", message);
        cValue.put("complete_profile_amt", completeProAmt);
        cValue.put("refer_amt", referAmt);
        cValue.put("complete_task_amt", completeTaskAmt);

        try {
            open(true);
            // Deleting every row before inserting keeps a single settings row, which
            // getRedeemParameter relies on for its six-entry layout. The two steps are not in a
            // transaction, so a failed insert leaves the table empty.
            database.delete("redeem_parameter_table", null, null);
            database.insert("redeem_parameter_table", null, cValue);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a club notification's details, keyed by club_notification_id.
     */
    public void insertClubNotification(String clubNotificationId, String companyId, String companyName, String title,
                                       String message, String imageUrl, String companyLogo, String type) {
        ContentValues cValue = new ContentValues();

        cValue.put("club_notification_id", clubNotificationId);
        cValue.put("company_id", companyId);
        cValue.put("company_name", companyName);
        cValue.put("title", title);
        cValue.put("message", message);
        cValue.put("image_url", imageUrl);
        cValue.put("company_logo", companyLogo);
        cValue.put("notifi_type", type);

        // The table name is spelled club_notofocation, the same name clubDetail queries.
        upsert("club_notofocation", "club_notification_id", clubNotificationId, cValue);
    }

    /**
     * Inserts the row, or updates the rows whose key column holds this key.
     */
    private void upsert(String table, String keyColumn, String key, ContentValues cValue) {
        // The key is bound as a selection argument, while table and keyColumn are concatenated
        // into the SQL, so they must be fixed names from this class. Every row holding the key is
        // updated, and the cursor stays open until the write is done.
        try {
            open(true);
            Cursor mCur = database.rawQuery("SELECT * from " + table + " where " + keyColumn + "=?", new String[]{key});
            if (mCur.getCount() == 0) {
                database.insert(table, null, cValue);
            } else {
                database.update(table, cValue, keyColumn + "=?", new String[]{key});
            }
            mCur.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes complaint_status on the complaint rows whose query_id matches. Zero matching rows is
     * not an error, and nothing is inserted.
     */
    public void updateStatusFromServer(String queryid, String compalintstatus) {
        try {
            database = dh.getWritableDatabase();

            ContentValues cValue = new ContentValues();

            cValue.put("complaint_status", compalintstatus);

            database.update("complaint_user_table", cValue, "query_id = ?", new String[]{String.valueOf(queryid)});
            database.close();
            Log.d("update", "success");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************************************************************
     * returns all companies of the given type
     *
     * @return
     */
    public ArrayList<CompanyBean> GetAllCompanyOfType(int type) {
        // Selects companies whose company_status equals the type written as a quoted number, so
        // type 2 matches '2'. Returns id and name pairs in cursor order; after an error it returns
        // the companies read so far.
        ArrayList<CompanyBean> companyList = new ArrayList<CompanyBean>();

        try {
            open(false);

            String sql = "SELECT * from company where company_status = '"+type+"'";

            Cursor mCur = database.rawQuery(sql, null);


            if (mCur != null) {

                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {
                    String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                    String names = mCur.getString(mCur.getColumnIndex("name"));

                    companyList.add(new CompanyBean(compId, names));
                    mCur.moveToNext();
                }
            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return companyList;
    }

    /***************
     * delete warranty row on given id
     *
     * @param warrantyServerId
     */
    public void DeleteWarrantyTableData(int warrantyServerId) {
        // Deletes every warranty row with this server id. Review and insurance rows linked by the
        // local _ID are not removed here.
        try {

            open(true);
            database.delete("warranty", "w_id" + "=" + warrantyServerId, null);


            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first company with this comp_id and returns two fields joined by "@": "name_logo"
     * gives name@logo, "name_type" gives name@company_status and "logo_website" gives
     * website@logo. An unknown LogoChecker or no match returns "".
     */
    public String getCompanyLogoNmae(String CmpId, String LogoChecker) {
        String result = "";
        try {
            open(true);
            String sql = "";

            sql = "SELECT * from company where comp_id =?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(CmpId)});
            int cnt = mCur.getCount();

            if (cnt != 0) {
                mCur.moveToFirst();

                if (LogoChecker.equals("name_logo")) {
                    String name = mCur.getString(mCur.getColumnIndex("name"));
                    String logo = mCur.getString(mCur.getColumnIndex("logo"));

                    result = name + "@" + logo;

                } else if (LogoChecker.equals("name_type")) {
                    String name = mCur.getString(mCur.getColumnIndex("name"));
                    String status = mCur.getString(mCur.getColumnIndex("company_status"));

                    result = name + "@" + status;
                } else if (LogoChecker.equals("logo_website")) {
                    String webSite = mCur.getString(mCur.getColumnIndex("website"));
                    String logo = mCur.getString(mCur.getColumnIndex("logo"));

                    result = webSite + "@" + logo;
                }
            }

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public String companyLogo(String NewCompId, String flagForSql) {
        String logo = null;
        try {
            open(false);
            String sql = "SELECT * from company where comp_id=?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(NewCompId)});

            if (mCur != null) {
                if (mCur.moveToFirst()) {
                    do {
                        if (flagForSql.equals("company_type")) {

                            logo = mCur.getString(mCur.getColumnIndex("company_status"));

                        } else if (flagForSql.equals("location_flag")) {

                            String locationFlag = mCur.getString(mCur.getColumnIndex("location_flag"));
                            String companyStatus = mCur.getString(mCur.getColumnIndex("company_status"));

                            logo = locationFlag + "@@" + companyStatus;

                        } else if (flagForSql.equals("comp_detil")) {
                            String email = mCur.getString(mCur.getColumnIndex("email"));
                            String mobile = mCur.getString(mCur.getColumnIndex("mobile"));
                            String website = mCur.getString(mCur.getColumnIndex("website"));

                            String address = mCur.getString(mCur.getColumnIndex("address"));
                            String type = mCur.getString(mCur.getColumnIndex("company_status"));

                            logo = email + "@@" + mobile + "@@" + website + "@@" + address + "@@" + type;

                        } else {
                            logo = mCur.getString(mCur.getColumnIndex("logo"));
                        }
                    } while (mCur.moveToNext());
                }
            }
            mCur.close();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logo;

    }

    /**
     * Upserts a rating keyed by companyId when it parses to a nonzero int, and by warranty_id
     * otherwise. Example: companyId "0" with warrantyId "88" inserts or updates the row for
     * warranty 88, while companyId "7" touches the row for company 7 whatever the warranty. A
     * non-numeric companyId throws at parseInt, and nothing is written.
     */
    public void insertRating(String companyId, String rating, String message, String warrantyId) {

        try {

            open(true);
            ContentValues cValue = new ContentValues();


            cValue.put("companyId", Integer.parseInt(companyId));
            cValue.put("rating", rating);
            cValue.put("message", message);
            cValue.put("warranty_id", warrantyId);
            String sql = "";
            String[] args;
            int compIdNew = Integer.parseInt(companyId);

            if (compIdNew != 0) {
                sql = "SELECT * from company_rating_table where companyId='" + compIdNew + "'";
                args = null;
            } else {
                sql = "SELECT * from company_rating_table where warranty_id=?";
                args = new String[]{String.valueOf(warrantyId)};
            }

            Cursor mCur = database.rawQuery(sql, args);
            int cnt = mCur.getCount();

            int ret = 0;

            if (cnt == 0)
                ret = (int) database.insert("company_rating_table", null, cValue);
            else {

                if (compIdNew != 0) {
                    ret = database.update("company_rating_table", cValue, "companyId='" + compIdNew + "'", null);
                } else {
                    ret = database.update("company_rating_table", cValue, "warranty_id=?", new String[]{String.valueOf(warrantyId)});
                }

            }

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key choice as insertRating. Each bean takes companyId and warrantId from the
     * arguments and only rating and message from the row, so all beans share those two ids. A
     * non-numeric stored companyId throws at parseInt, and the list holds only the rows read
     * before it.
     */
    public ArrayList<RatingBean> getRatingParameter(int companyId, String warrantId) {

        ArrayList<RatingBean> data = new ArrayList<>();

        try {
            open(false);
            String sql = "";
            String[] args;

            if (companyId != 0) {
                sql = "SELECT * from  company_rating_table where companyId='" + companyId + "'";
                args = null;
            } else {
                sql = "SELECT * from  company_rating_table where warranty_id=?";
                args = new String[]{String.valueOf(warrantId)};
            }
            Cursor mCur = database.rawQuery(sql, args);

            if (mCur != null) {
                if (mCur.moveToFirst()) {
                    do {

                        Integer.parseInt(mCur.getString(mCur.getColumnIndex("companyId")));
                        String rating = mCur.getString(mCur.getColumnIndex("rating"));
                        String message = mCur.getString(mCur.getColumnIndex("message"));

                        data.add(new RatingBean(companyId
                                , rating, message, warrantId));

                    } while (mCur.moveToNext());
                }

            }
            mCur.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /******************************************************************************************************
     * get data which is saved locally to show on the json data
     *
     * @return
     */
    public ArrayList<NotifictionBean> getUshaLocalNotificationData() {


        // Reads every local notification and reformats its date from yyyy-MM-dd to day-month; for
        // example, a stored date with month 03 and day 15 becomes "15-Mar". A null, empty or
        // "null" date, or one that fails to parse, leaves the date as "".
        ArrayList<NotifictionBean> notificationList = new ArrayList<>();

        try {
            open(false);

            String sql = "SELECT * from local_notification_usha";

            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();


            if (mCur != null) {
                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {

                    String msg = mCur.getString(mCur.getColumnIndex("message"));
                    String date = mCur.getString(mCur.getColumnIndex("date"));
                    String image = mCur.getString(mCur.getColumnIndex("image"));
                    String url = mCur.getString(mCur.getColumnIndex("url"));
                    String type = mCur.getString(mCur.getColumnIndex("type"));
                    String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                    String compName = mCur.getString(mCur.getColumnIndex("comp_name"));
                    String rootType = mCur.getString(mCur.getColumnIndex("root_type"));
                    String title = mCur.getString(mCur.getColumnIndex("title"));
                    String finalString = "";

                    if (date !=null && !date.equals("null") && !date.equals("")) {
                        try {
                            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date parsedDate = newFormat.parse(date);
                            // Parsing and formatting again normalises the text, so a month written
                            // as 3 comes back as 03 and the split below yields year, month and day
                            // parts.
                            finalString = newFormat.format(parsedDate);

                            String daeArray[] = finalString.split("-");
                            String month = "";
                            switch (Integer.parseInt(daeArray[1])) {
                                case 1:
                                    month = "Jan";
                                    break;
                                case 2:
                                    month = "Feb";
                                    break;
                                case 3:
                                    month = "Mar";
                                    break;
                                case 4:
                                    month = "Apr";
                                    break;
                                case 5:
                                    month = "May";
                                    break;
                                case 6:
                                    month = "Jun";
                                    break;
                                case 7:
                                    month = "Jul";
                                    break;
                                case 8:
                                    month = "Aug";
                                    break;
                                case 9:
                                    month = "Sep";
                                    break;
                                case 10:
                                    month = "Oct";
                                    break;
                                case 11:
                                    month = "Nov";
                                    break;
                                case 12:
                                    month = "Dec";
                                    break;
                                default:
                                    break;
                            }

                            finalString = daeArray[2] + "-" + month;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    notificationList.add(new NotifictionBean(msg, finalString, image, url, rootType, compId, compName, type, title));

                    mCur.moveToNext();
                }
            }
            mCur.close();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationList;

    }


    /************************************************************************************
     * get data which is saved locally to show on the json data
     *
     * @return
     */
    public ArrayList<NotifictionBean> getUshaLocalNotificationData(String cmpName) {

        // Filters local notifications by the argument. "All Notifications", the first entry
        // GetAllCompanyForNotification adds, returns all rows. Text containing "type" is split on
        // "@", with part 1 used as noti_id and part 2 as root_type. Any other text is matched
        // against comp_name. Example: "type@45@coupen" selects noti_id 45 with root_type coupen.
        ArrayList<NotifictionBean> notificationList = new ArrayList<>();

        try {
            open(false);
            String sql = "";
            String[] args = null;
            if (cmpName.equals("All Notifications")) {
                sql = "SELECT * from local_notification_usha";
            } else if (cmpName.contains("type")) {
                // A filter with fewer than three "@" parts throws when indexing; the outer catch
                // runs and an empty list is returned.
                String[] parts = cmpName.split("@");
                sql = "SELECT * from local_notification_usha where noti_id=? and root_type=?";
                args = new String[]{parts[1], parts[2]};
            } else {
                sql = "SELECT * from local_notification_usha where comp_name=?";
                args = new String[]{cmpName};
            }
            Cursor mCur = database.rawQuery(sql, args);
            int cnt = mCur.getCount();


            if (mCur != null) {
                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {

                    String msg = mCur.getString(mCur.getColumnIndex("message"));
                    String date = mCur.getString(mCur.getColumnIndex("date"));
                    String image = mCur.getString(mCur.getColumnIndex("image"));
                    String url = mCur.getString(mCur.getColumnIndex("url"));
                    String type = mCur.getString(mCur.getColumnIndex("type"));
                    String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                    String compName = mCur.getString(mCur.getColumnIndex("comp_name"));
                    String roottype = mCur.getString(mCur.getColumnIndex("root_type"));
                    String title = mCur.getString(mCur.getColumnIndex("title"));
                    String finalString = "";

                    // Unlike the unfiltered reader, this has no null check. A null date makes
                    // parse throw, which is caught, so the date again ends up "".
                    try {
                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date parsedDate = newFormat.parse(date);
                        finalString = newFormat.format(parsedDate);

                        String daeArray[] = finalString.split("-");
                        String month = "";
                        switch (Integer.parseInt(daeArray[1])) {
                            case 1:
                                month = "Jan";
                                break;
                            case 2:
                                month = "Feb";
                                break;
                            case 3:
                                month = "Mar";
                                break;
                            case 4:
                                month = "Apr";
                                break;
                            case 5:
                                month = "May";
                                break;
                            case 6:
                                month = "Jun";
                                break;
                            case 7:
                                month = "Jul";
                                break;
                            case 8:
                                month = "Aug";
                                break;
                            case 9:
                                month = "Sep";
                                break;
                            case 10:
                                month = "Oct";
                                break;
                            case 11:
                                month = "Nov";
                                break;
                            case 12:
                                month = "Dec";
                                break;
                            default:
                                break;
                        }

                        finalString = daeArray[2] + "-" + month;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    notificationList.add(new NotifictionBean(msg, finalString, image, url, roottype, compId, compName, type, title));
                    mCur.moveToNext();
                }
            }
            mCur.close();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationList;

    }

    public ArrayList<NotifictionBean> getUshaLocalNotificationDataBYId(int id, String type) {

        // Only type "id" is handled. It returns rows whose comp_id equals id, with the stored date
        // as is rather than the day-month form the other readers produce.
        ArrayList<NotifictionBean> notificationList = new ArrayList<>();
        String sql = null;
        try {


            open(false);
            if (type.equals("id")) {
                sql = "SELECT * from local_notification_usha where comp_id='" + id + "'";
            }

            Cursor mCur = database.rawQuery(sql, null);
            int cnt = mCur.getCount();


            if (mCur != null) {
                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {

                    String msg = mCur.getString(mCur.getColumnIndex("message"));
                    String date = mCur.getString(mCur.getColumnIndex("date"));
                    String image = mCur.getString(mCur.getColumnIndex("image"));
                    String url = mCur.getString(mCur.getColumnIndex("url"));
                    String rowType = mCur.getString(mCur.getColumnIndex("type"));
                    String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                    String compName = mCur.getString(mCur.getColumnIndex("comp_name"));
                    String rootType = mCur.getString(mCur.getColumnIndex("root_type"));
                    String title = mCur.getString(mCur.getColumnIndex("title"));
                    notificationList.add(new NotifictionBean(msg, date, image, url, rootType, compId, compName, rowType, title));

                    mCur.moveToNext();
                }
            }
            mCur.close();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationList;

    }

    public ArrayList<CompanyCategory> onlyOneCompanyData(String companyId, String type) {

        // Returns the company with this comp_id as CompanyCategory beans, normally zero or one.
        // After an error it returns what was read so far.
        ArrayList<CompanyCategory> companyData = new ArrayList<CompanyCategory>();

        try {

            open(false);

            String sql = "SELECT * from company where comp_id =?";

            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(companyId)});

            if (mCur != null) {
                mCur.moveToFirst();
                while (mCur.isAfterLast() == false) {
                    String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                    String compName = mCur.getString(mCur.getColumnIndex("name"));
                    String logo = mCur.getString(mCur.getColumnIndex("logo"));
                    String tieupStatus = mCur.getString(mCur.getColumnIndex("tieup_state"));
                    String webSite = mCur.getString(mCur.getColumnIndex("website"));
                    String complaintAllow = mCur.getString(mCur.getColumnIndex("compalain_status"));
                    String stateType = mCur.getString(mCur.getColumnIndex("company_status"));
                    String serviceCenterUrl = mCur.getString(mCur.getColumnIndex("service_center_url"));
                    String locationFlag = mCur.getString(mCur.getColumnIndex("location_flag"));
                    String complaintUrl = mCur.getString(mCur.getColumnIndex("complaint_page_url"));
                    String email = mCur.getString(mCur.getColumnIndex("email"));
                    String emailSupport = mCur.getString(mCur.getColumnIndex("emailsupport"));
                    String mobileNumber = mCur.getString(mCur.getColumnIndex("mobile"));
                    String phoneNumber = mCur.getString(mCur.getColumnIndex("phone_no"));
                    String address = mCur.getString(mCur.getColumnIndex("address"));
                    String stateId = mCur.getString(mCur.getColumnIndex("m_state_id"));
                    String facebookUrl = mCur.getString(mCur.getColumnIndex("facebook"));
                    String twitterUrl = mCur.getString(mCur.getColumnIndex("twitter"));
                    String bannerImage = mCur.getString(mCur.getColumnIndex("banner_img"));
                    String rules = mCur.getString(mCur.getColumnIndex("rules"));
                    String rating = mCur.getString(mCur.getColumnIndex("rating"));
                    String food_service = mCur.getString(mCur.getColumnIndex("food_service"));
                    String lat = mCur.getString(mCur.getColumnIndex("lat"));
                    String lon = mCur.getString(mCur.getColumnIndex("lon"));
                    // The constructor takes webSite before tieupStatus, the reverse of the read
                    // order above, so argument positions must follow the constructor, not the
                    // column list. getComapnyInfo builds the same bean in the same order.
                    companyData.add(new CompanyCategory(compId, compName, logo, webSite, tieupStatus, complaintAllow, stateType, serviceCenterUrl, locationFlag, complaintUrl, email, emailSupport, mobileNumber, phoneNumber, address, stateId, facebookUrl, twitterUrl, bannerImage, rules, rating, food_service, lat, lon));
                    mCur.moveToNext();


                }
            }
            mCur.close();
            database.close();
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }


        return companyData;
    }

    public String serviceCenterData(String companyid, String LogoChecker) {
        String result = "";
        try {

            open(true);

            String sql = "SELECT * from company_all_service_center where company_id =?";
            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(companyid)});
            int cnt = mCur.getCount();


            if (cnt != 0) {

                mCur.moveToFirst();
                if (LogoChecker.equals("carType_roadassi")) {
                    String road_side_assistence = mCur.getString(mCur.getColumnIndex("road_side_assistence"));
                    String car_type = mCur.getString(mCur.getColumnIndex("car_type"));
                    result = road_side_assistence + "@" + car_type;
                } else if (LogoChecker.equals("service_center")) {
                    String serviceCenterJson = mCur.getString(mCur.getColumnIndex("service_cetner_json"));
                    String car_type = mCur.getString(mCur.getColumnIndex("car_type"));
                    result = serviceCenterJson + "@@" + car_type;
                }
            }

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts all stored local notifications; 0 means none are stored or an error occurred.
     */
    public int getLocalUshaNotification() {

        int cnt = 0;
        try {
            open(false);

            String sql = "SELECT * from local_notification_usha";

            Cursor mCur = database.rawQuery(sql, null);
            cnt = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /*********************************************************************************************************************
     * returns the companies that have local notifications, after an "All Notifications" entry
     *
     * @return
     */
    public ArrayList<CompanyBean> GetAllCompanyForNotification() {

        // The "All Notifications" entry with id "0" comes first even when no notification exists,
        // so the list always has at least one element; getUshaLocalNotificationData(String)
        // recognises that name.
        ArrayList<CompanyBean> companyList = new ArrayList<CompanyBean>();

        companyList.add(new CompanyBean("0", "All Notifications"));

        try {

            open(false);

            // Companies are matched to notifications by name, not by id, and distinct drops
            // repeats, so a company appears once however many notifications it has.
            String sql = "SELECT distinct company.comp_id as comp_id, company.name as name from company inner join local_notification_usha on company.name = local_notification_usha.comp_name";

            Cursor mCur = database.rawQuery(sql, null);

            if (mCur != null) {

                if (mCur.moveToFirst()) {
                    do {
                        String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                        String names = mCur.getString(mCur.getColumnIndex("name"));
                        companyList.add(new CompanyBean(compId, names));
                        // This do-while advances first and then checks isAfterLast. It behaves
                        // like the usual moveToNext loop because moveToFirst already proved a row
                        // exists.
                        mCur.moveToNext();
                    } while (mCur.isAfterLast() == false) ;
                }
            }
            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return companyList;
    }

    /**
     * Returns the stored club notification details for one id; an unknown id gives an empty list.
     * There is no try block, so exceptions reach the caller.
     */
    public ArrayList<ClubNotificationDetail> clubDetail(String notifiId) {

        database = dh.getReadableDatabase();
        ArrayList<ClubNotificationDetail> list = new ArrayList<ClubNotificationDetail>();
        String sql = "SELECT * from club_notofocation where club_notification_id = ?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(notifiId)});
        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {
                    String id = mCur.getString(mCur.getColumnIndex("club_notification_id"));
                    String imageUrl = mCur.getString(mCur.getColumnIndex("image_url"));
                    String companyLogo = mCur.getString(mCur.getColumnIndex("company_logo"));
                    String title = mCur.getString(mCur.getColumnIndex("title"));
                    String message = mCur.getString(mCur.getColumnIndex("message"));
                    String companyId = mCur.getString(mCur.getColumnIndex("company_id"));
                    String companyNmae = mCur.getString(mCur.getColumnIndex("company_name"));
                    String type = mCur.getString(mCur.getColumnIndex("notifi_type"));
                    list.add(new ClubNotificationDetail(id, imageUrl, companyLogo, title, message, companyId, companyNmae, type));

                } while (mCur.moveToNext());
            }

        }

        mCur.close();
        database.close();

        return list;

    }

    /**
     * Returns every scratch_card row for the id, one bean each, so repeated inserts show up as
     * repeated beans. The constructor takes message last, after giftId, not in column order.
     * Exceptions reach the caller.
     */
    public ArrayList<ScratchCardDetail> getScratchCardDetail(String scardId) {

        database = dh.getReadableDatabase();
        ArrayList<ScratchCardDetail> datas = new ArrayList<>();

        String sql = "SELECT * from scratch_card where scratch_card_id=?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(scardId)});
        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {
                    String scratchCardId = mCur.getString(mCur.getColumnIndex("scratch_card_id"));
                    String jobId = mCur.getString(mCur.getColumnIndex("job_id"));
                    String imageUrl = mCur.getString(mCur.getColumnIndex("image_url"));
                    String companyLogo = mCur.getString(mCur.getColumnIndex("company_logo"));
                    String title = mCur.getString(mCur.getColumnIndex("title"));
                    String message = mCur.getString(mCur.getColumnIndex("message"));
                    String companyId = mCur.getString(mCur.getColumnIndex("company_id"));
                    String companyName = mCur.getString(mCur.getColumnIndex("company_name"));
                    String claimStatus = mCur.getString(mCur.getColumnIndex("claim_status"));
                    String giftId = mCur.getString(mCur.getColumnIndex("gift_id"));

                    datas.add(new ScratchCardDetail(scratchCardId, jobId, imageUrl, companyLogo, title, companyId, companyName, claimStatus, giftId, message));

                } while (mCur.moveToNext());
            }
        }

        mCur.close();
        database.close();

        return datas;
    }

    /**
     * Returns claim_status of the last row with this card id, or "" when none exists;
     * updateClaimStatus sets this value to "0".
     */
    public String getClaimStatus(String cardId) {

        database = dh.getReadableDatabase();
        String claimStatus = "";

        String sql = "SELECT * from scratch_card where scratch_card_id=?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(cardId)});

        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {
                    claimStatus = mCur.getString(mCur.getColumnIndex("claim_status"));

                } while (mCur.moveToNext());
            }

        }

        mCur.close();
        database.close();

        return claimStatus;

    }

    /**
     * Sets claim_status to "0" on every row with this id and returns how many rows changed, which
     * is 0 when the card is not stored.
     */
    public int updateClaimStatus(String scardId) {

        database = dh.getWritableDatabase();

        ContentValues cValue = new ContentValues();

        cValue.put("claim_status", "0");

        int ret = database.update("scratch_card", cValue, "scratch_card_id=?", new String[]{String.valueOf(scardId)});

        database.close();
        return ret;
    }

    /**
     * Adds a wallet entry only when no row has this server_id; an existing entry is left unchanged
     * and 0 is returned. Example: newId 301 inserts on the first call and returns its row id, and
     * a second call with 301 returns 0. Errors also give 0.
     */
    public int insertTarnsactionHistory(int newId, String amount, String date, String status,
                                        String description, String companyName, String compId, String scratchCardId, String cardtype) {
        int ret = 0;

        try {

            open(true);

            String query = "select * from Wallet where server_id=" + newId;
            Cursor cur = database.rawQuery(query, null);
            if (cur.getCount() == 0) {

                ContentValues cValue = new ContentValues();

                cValue.put("description", description);
                cValue.put("server_id", newId);
                cValue.put("date", date);
                cValue.put("amount", amount);
                cValue.put("status", status);
                cValue.put("comp_name", companyName);
                cValue.put("comp_id", compId);
                cValue.put("scratch_coupen", scratchCardId);
                cValue.put("type", cardtype);

                ret = (int) database.insert("Wallet", null, cValue);

            }
            cur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param urlStr http request url
     * @return String response
     */

    public static String claim(String urlStr) {
        // Requests the URL and returns the response body, with its lines joined without
        // separators. Any status other than 200, or any exception, returns "". Both timeouts are
        // AppConfigSettings.APP_TIME_OUT seconds converted to milliseconds, so a setting of 30
        // gives 30000. Android rejects network access on the main thread, so callers must run this
        // in the background.
        String serverResponseMessage = "";

        Log.e("server url", urlStr);

        System.out.println("url for device id  " + urlStr);

        try {

            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection
                    .setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
            connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // getResponseCode sends the request and waits for the status line, so a slow server is
            // bounded by the timeouts set above.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                serverResponseMessage = connection.getResponseMessage();

                serverResponseMessage = "";

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    serverResponseMessage += inputLine;
                }
                in.close();

            }

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getMessage()));
        }

        System.out.println("gmid responceee " + serverResponseMessage);
        return serverResponseMessage;
    }

    /**
     * Returns coupon details for the id, normally one bean since insertCoupenDetail upserts by
     * coupon_id. Exceptions reach the caller.
     */
    public ArrayList<CoupenDetail> getCoupenCardDetail(String coupenId) {

        database = dh.getReadableDatabase();
        ArrayList<CoupenDetail> datas = new ArrayList<>();

        String sql = "SELECT * from coupen_table where coupon_id=?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(coupenId)});
        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {
                    String coupon_id = mCur.getString(mCur.getColumnIndex("coupon_id"));
                    String coupenCode = mCur.getString(mCur.getColumnIndex("coupon_code"));
                    String copuenCompanyId = mCur.getString(mCur.getColumnIndex("company_id"));
                    String status = mCur.getString(mCur.getColumnIndex("status"));
                    String couponTitle = mCur.getString(mCur.getColumnIndex("coupon_title"));
                    String couponMessage = mCur.getString(mCur.getColumnIndex("coupon_message"));
                    String couponstartDate = mCur.getString(mCur.getColumnIndex("couponstart_date"));
                    String couponEndtDate = mCur.getString(mCur.getColumnIndex("couponend_date"));
                    String copuenImageUrl = mCur.getString(mCur.getColumnIndex("image"));
                    String comapnyLogo = mCur.getString(mCur.getColumnIndex("coumpanyLogo"));

                    datas.add(new CoupenDetail(coupon_id, coupenCode, copuenCompanyId, status, couponTitle, couponMessage, couponstartDate, couponEndtDate, copuenImageUrl, comapnyLogo));

                } while (mCur.moveToNext());
            }
        }

        mCur.close();
        database.close();

        return datas;
    }

    /************************************************************************************
     * insert complaint table
     */

    public void insertComplaint(String mobileno, String address, int prod_id, String image, String query,
                                String query_id, String status, String date, String productName,

                                String dateOfPurchase, String productModel, String enterModel, String compId,
                                String complaitype, String crm_companyid, String crm_company_name, String user_role, String complaintStatus) {

        // Appends a complaint without a duplicate check. updateStatusFromServer later changes
        // complaint_status through query_id, so a row's status updates only reach it when its
        // query_id is set.
        try {

            database = dh.getWritableDatabase();
            ContentValues cValue = new ContentValues();


            cValue.put("mobile", mobileno);
            cValue.put("address", address);
            cValue.put("product_id", prod_id);
            cValue.put("image", image);
            cValue.put("query", query);
            cValue.put("query_id", query_id);
            cValue.put("status", status);
            cValue.put("comp_date", date);
            cValue.put("productName", productName);
            cValue.put("dateOfPurchase", dateOfPurchase);
            cValue.put("model", productModel);
            cValue.put("user_written_model", enterModel);
            cValue.put("company_id", compId);
            cValue.put("complaint_type", complaitype);
            cValue.put("crm_companyid", crm_companyid);
            cValue.put("crm_company_name", crm_company_name);
            cValue.put("user_role", user_role);
            cValue.put("complaint_status", complaintStatus);


            int ret = (int) database.insert("complaint_user_table", null, cValue);


            database.close();
            Log.d("insert", "success");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getComapnyInfo(String NewType) {

        // For "forAll", every company is appended to MainActivity.companyCategoryList without
        // clearing it first, so a caller that loads twice must clear the list itself to avoid
        // repeated entries.
        Cursor mCur = null;
        try {
            open(false);
            String sql = "";


            if (NewType.equalsIgnoreCase("forAll")) {
                sql = "SELECT * from company";
                mCur = database.rawQuery(sql, null);


                if (mCur != null) {
                    mCur.moveToFirst();
                    while (mCur.isAfterLast() == false) {
                        String compId = mCur.getString(mCur.getColumnIndex("comp_id"));
                        String compName = mCur.getString(mCur.getColumnIndex("name"));
                        String logo = mCur.getString(mCur.getColumnIndex("logo"));
                        String tieupStatus = mCur.getString(mCur.getColumnIndex("tieup_state"));
                        String webSite = mCur.getString(mCur.getColumnIndex("website"));
                        String complaintAllow = mCur.getString(mCur.getColumnIndex("compalain_status"));
                        String stateType = mCur.getString(mCur.getColumnIndex("company_status"));
                        String serviceCenterUrl = mCur.getString(mCur.getColumnIndex("service_center_url"));
                        String locationFlag = mCur.getString(mCur.getColumnIndex("location_flag"));
                        String complaintUrl = mCur.getString(mCur.getColumnIndex("complaint_page_url"));
                        String email = mCur.getString(mCur.getColumnIndex("email"));
                        String emailSupport = mCur.getString(mCur.getColumnIndex("emailsupport"));
                        String mobileNumber = mCur.getString(mCur.getColumnIndex("mobile"));
                        String phoneNumber = mCur.getString(mCur.getColumnIndex("phone_no"));
                        String address = mCur.getString(mCur.getColumnIndex("address"));
                        String stateId = mCur.getString(mCur.getColumnIndex("m_state_id"));
                        String facebookUrl = mCur.getString(mCur.getColumnIndex("facebook"));
                        String twitterUrl = mCur.getString(mCur.getColumnIndex("twitter"));
                        String bannerImage = mCur.getString(mCur.getColumnIndex("banner_img"));
                        String rules = mCur.getString(mCur.getColumnIndex("rules"));
                        String rating = mCur.getString(mCur.getColumnIndex("rating"));
                        String foodService = mCur.getString(mCur.getColumnIndex("food_service"));
                        String lat = mCur.getString(mCur.getColumnIndex("lat"));
                        String lon = mCur.getString(mCur.getColumnIndex("lon"));

                        MainActivity.companyCategoryList.add(new CompanyCategory(compId, compName, logo, webSite, tieupStatus, complaintAllow,
                                stateType, serviceCenterUrl, locationFlag, complaintUrl, email, emailSupport, mobileNumber, phoneNumber, address,
                                stateId, facebookUrl, twitterUrl, bannerImage, rules, rating, foodService, lat, lon));


                        mCur.moveToNext();
                    }
                }

            } else if (NewType.equalsIgnoreCase("forCompalint")) {
                // Limits the rows to companies with compalain_status 1 and company_status 1, 2 or
                // 3.
                sql = "SELECT * from company where compalain_status=1 AND (company_status = 1 OR company_status = 3 OR company_status = 2)";
                Cursor cCur2 = database.rawQuery(sql, null);

                if (cCur2 != null) {
                    int cnt2 = cCur2.getCount();
                    cCur2.moveToFirst();


                    while (cCur2.isAfterLast() == false) {
                        String compId = cCur2.getString(cCur2.getColumnIndex("comp_id"));
                        String compName = cCur2.getString(cCur2.getColumnIndex("name"));
                        String logo = cCur2.getString(cCur2.getColumnIndex("logo"));
                        String tieupStatus = cCur2.getString(cCur2.getColumnIndex("tieup_state"));
                        String webSite = cCur2.getString(cCur2.getColumnIndex("website"));
                        String complaintUrl = cCur2.getString(cCur2.getColumnIndex("complaint_page_url"));
                        String locationFlag = cCur2.getString(cCur2.getColumnIndex("location_flag"));
                        String stateType = cCur2.getString(cCur2.getColumnIndex("company_status"));

                        cCur2.moveToNext();
                    }
                    cCur2.close();
                }
            }


            if (mCur != null) mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a product review keyed by pro_id in two phases. A read-only connection counts
     * existing rows and is closed, then a writable one inserts or updates. A failed count stays at
     * 0, so the method inserts. Returns the row id or the updated count.
     */
    public int AddBuyReview(String prodId, String prodName, String review, String rating) {
        int cntPRo = 0;
        try {
            open(false);
            String sql = "SELECT * from buy_pro_rating where pro_id=?";
            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(prodId)});
            cntPRo = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        int ret = 0;
        try {
            open(true);
            ContentValues cValue = new ContentValues();


            cValue.put("pro_id", prodId);
            cValue.put("pro_name", prodName);
            cValue.put("review", review);
            cValue.put("rating", rating);

            if (cntPRo == 0)
                ret = (int) database.insert("buy_pro_rating", null, cValue);
            else
                ret = database.update("buy_pro_rating", cValue, "pro_id =?", new String[]{String.valueOf(prodId)});

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns "review@rating" from the last row for the product, or "" when there is none. There
     * is no try block, so exceptions reach the caller.
     */
    public String getReview(String keyId) {

        database = dh.getReadableDatabase();
        String res = "";

        String sql = "SELECT * from buy_pro_rating where pro_id=?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(keyId)});
        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {
                    String proid = mCur.getString(mCur.getColumnIndex("pro_id"));
                    String proname = mCur.getString(mCur.getColumnIndex("pro_name"));
                    String review = mCur.getString(mCur.getColumnIndex("review"));
                    String rating = mCur.getString(mCur.getColumnIndex("rating"));
                    res = review + "@" + rating;

                } while (mCur.moveToNext());
            }
        }

        mCur.close();
        database.close();

        return res;
    }

    /**
     * Uses the same two-phase upsert as AddBuyReview to store the old and new price for the
     * product, returning the row id or the updated count.
     */
    public int BuyProNewPrice(String prodId, String oldPrice, String newPrice) {
        int cntPRo = 0;
        int ret = 0;
        try {
            open(false);
            String sql = "SELECT * from buy_new_price where pro_id=?";
            Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(prodId)});
            cntPRo = mCur.getCount();

            mCur.close();

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            open(true);
            ContentValues cValue = new ContentValues();

            cValue.put("pro_id", prodId);
            cValue.put("old_price", oldPrice);
            cValue.put("new_price", newPrice);

            if (cntPRo == 0)
                ret = (int) database.insert("buy_new_price", null, cValue);
            else
                ret = database.update("buy_new_price", cValue, "pro_id =?", new String[]{String.valueOf(prodId)});

            if (database != null && database.isOpen()) {
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Returns new_price from the last row for the product, or "" when there is none. Exceptions
     * reach the caller.
     */
    public String newPrice(String prodId) {

        database = dh.getReadableDatabase();
        String res = "";

        String sql = "SELECT * from buy_new_price where pro_id=?";
        Cursor mCur = database.rawQuery(sql, new String[]{String.valueOf(prodId)});
        int cnt = mCur.getCount();

        if (mCur != null) {

            if (mCur.moveToFirst()) {

                do {

                    res = mCur.getString(mCur.getColumnIndex("new_price"));

                } while (mCur.moveToNext());
            }

        }

        mCur.close();
        database.close();

        return res;
    }
}
