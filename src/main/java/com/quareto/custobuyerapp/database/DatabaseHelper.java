/*
 * Defines the schema of the app's local SQLite database, wartydb, and manages its life cycle
 * through Android's SQLiteOpenHelper. Each table is held as a create statement in its own string
 * constant, and createTables runs them in a fixed order on the database the helper hands over. The
 * helper calls onCreate when the file has no schema yet and onUpgrade when the stored version is
 * below DATABASE_VERSION. onUpgrade drops every table and then runs onCreate, so an upgrade keeps
 * no rows. None of the create statements declares a foreign key, so columns that repeat another
 * table's id, such as w_id, are tied to it only by the values callers write.
 */
package com.quareto.custobuyerapp.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	// The database version must be incremented when the schema changes
	private static final int DATABASE_VERSION = 12;

	// This is the database name
	public static final String DATABASE_NAME = "wartydb";

	public static Context mcontext;

	// warranty tables
	private static final String product_category_table = "create table if not exists m_product_category (_id INTEGER primary key autoincrement, c_id INTEGER, c_name text );";

	/**
	 * c_id shares its name with the column in m_product_category, but no constraint ties them, so
	 * a row here may name a category that has no row. list_of_comp_id is one text value, so SQLite
	 * cannot join on its parts.
	 */
	private static final String product_table = "create table if not exists m_product_sub_category (_id INTEGER primary key autoincrement, p_id INTEGER, c_id INTEGER, name text, list_of_comp_id text );";

	/**
	 * Apart from comp_id, every column here is declared text and so has TEXT affinity. Numbers are
	 * stored as strings, and comparing or sorting lat, lon or rating works on characters, where
	 * "10" sorts before "9". Numeric queries need a CAST.
	 */
	private static final String company_table = "create table if not exists company (_id INTEGER primary key autoincrement, comp_id INTEGER, name text, email text, mobile text, address text, website text, tieup_state text, compalain_status text, company_status text, service_center_url text, complaint_page_url text, logo text, location_flag text, emailsupport text, phone_no text, m_state_id text, facebook text, twitter text, banner_img text, rules text, rating text, food_service text, lat text, lon text, short_name text, faq_url text, manual_url text, contact_us text, product_url text );";

	private static final String company_service_center_table = "create table if not exists company_service_center (_id INTEGER primary key autoincrement, service_center_id INTEGER, comp_id INTEGER, address text, email text, mobile text, state_id INTEGER, city_id text );";

	/**
	 * Dates, months and price are text as well. For price values "1500" and "999", ORDER BY price
	 * puts "1500" first, because the first characters compare 1 against 9.
	 */
	private static final String warranty_table = "create table if not exists warranty (_id INTEGER primary key autoincrement, w_id INTEGER, comp_id INTEGER, cat_id INTEGER, sub_cat_id INTEGER, sub_cat_name text, p_id INTEGER, pro_name text, UserFilledProductName text, UserFilledCompanyName text, model text, model_name text, date_of_purchase text, warranty_months text, price text, product_serial_number text, barcode text, bought_from text, photo1 text, file1 text, audiofile text, bill_invoice_number text, sku text, created_by text, created_on text, img, text, remarks text, productservice text );";

	/**
	 * w_id shares its name with the warranty column but is not declared as a foreign key. Deleting
	 * a warranty row leaves its extended rows in place unless the caller deletes them too.
	 */
	private static final String extended_table = "create table if not exists extended (_id INTEGER primary key autoincrement, w_id INTEGER, date_of_extended text, price text, date_valid_till text );";

	private static final String profile_table = "create table if not exists profile (_id INTEGER primary key autoincrement, name text, msisdn text, email text, state_id INTEGER );";

	private static final String review_table = "create table if not exists review (_id INTEGER primary key autoincrement, review_id INTEGER, review_type_id INTEGER, description text, date text, rating text, m_type_id text, cid text, pid text, comid text );";

	private static final String state_table = "create table if not exists state (_id INTEGER primary key autoincrement, state_id INTEGER, name text );";

	private static final String city_table = "create table if not exists city (_id INTEGER primary key autoincrement, city_id INTEGER, name text );";

	private static final String country_table = "create table if not exists country (_id INTEGER primary key autoincrement, country_id INTEGER, country_name text );";

	private static final String review_bookmarks_table = "create table if not exists review_bookmarks (_id INTEGER primary key autoincrement, server_review_id INTEGER, product_id INTEGER, product_name text, company_id INTEGER, company_name text, user_name text, user_mobile text, review_desc text, review_date text, status text, rating text );";

	/**
	 * As with extended, w_id links to warranty only by value. onUpgrade drops this table by the
	 * same name, Waranty_Insurance, and SQLite matches table names without regard to case.
	 */
	private static final String insurance_table = "create table if not exists Waranty_Insurance (_id INTEGER primary key autoincrement, server_insurance_id INTEGER, w_id INTEGER, start_date text, end_date text, compnay_name text, policy_no text, photo text );";

	private static final String apperciate_table = "create table if not exists apperciate (_id INTEGER primary key autoincrement, server_review_id INTEGER, status text );";

	private static final String manage_document_table = "create table if not exists documents (_id INTEGER primary key autoincrement, server_documents_id INTEGER, date text, doc_name text, doc_path text, status INTEGER );";

	// password keeper tables
	private static final String paswword_keeper_password_table = "create table if not exists pk_password (_id INTEGER primary key autoincrement, password text );";

	private static final String encrypt_decrypt_key_table = "create table if not exists encrypt_decrypt_key (_id INTEGER primary key autoincrement, key text );";


	private static final String local_notification_table = "create table if not exists local_notification (_id INTEGER primary key autoincrement, message text, status INTEGER );";

	private static final String local_notification_table_usha = "create table if not exists local_notification_usha (_id INTEGER primary key autoincrement, noti_id text, item_id text, type text, title text, message text, date text, image text, url text, root_type text, comp_id text, comp_name text );";

	private static final String password_keeper_type_table = "create table if not exists password_keeper_type (_id INTEGER primary key autoincrement, p_id INTEGER, type text );";

	// to do list table
	private static final String to_do_list_table = "create table if not exists todo_list (_id INTEGER primary key autoincrement, server_todo_list_id INTEGER, user_id text, type_id INTEGER, desc text, date text, time text, priority INTEGER, reminder_id INTEGER, other_reminder text, color_code text, photo text, file_attachment text, voice_note text, data text, data_checked text, generated_by text, autogenerated text, is_repeating_task text, old_task_id INTEGER, task_type INTEGER, just_for_me INTEGER, sender_ref_no INTEGER, status INTEGER );";

	private static final String delegated_to_table = "create table if not exists delegated_to (_id INTEGER primary key autoincrement, server_table_id INTEGER, todo_list_id INTEGER, person_user_ids text, group_id INTEGER, type INTEGER );";

	private static final String custo_group_table = "create table if not exists custo_group (_id INTEGER primary key autoincrement, server_group_id INTEGER, group_name text, person_user_ids text );";

	private static final String custo_users_table = "create table if not exists custo_users (_id INTEGER primary key autoincrement, user_name text, mobile_no text );";

	private static final String reminder_type_table = "create table if not exists reminder_type (_id INTEGER primary key autoincrement, type text );";

	private static final String task_icons_table = "create table if not exists task_icons (_id INTEGER primary key autoincrement, name text, icon text, form text, date text, count INTEGER, status INTEGER );";

	private static final String task_reminders_table = "create table if not exists task_reminders (_id INTEGER primary key autoincrement, task_id INTEGER, date_time text, status INTEGER );";

	private static final String user_table = "create table if not exists user (_id INTEGER primary key autoincrement, name text, mobileno text, email text, photo text, country text, state_id INTEGER, gender INTEGER, qualificationValue INTEGER, profession INTEGER, dob INTEGER, termsstatus INTEGER, wallet INTEGER, profile_status text );";

	/**
	 * The four recurring-task tables each carry task_id and status and keep their day, week and
	 * month choices in text columns, so SQLite does no range checking on those values.
	 */
	private static final String daily_recurring_task_table = "create table if not exists daily_recurring_task (_id INTEGER primary key autoincrement, task_id INTEGER, everydayOrselectedDay text, days text, status INTEGER );";

	private static final String weekly_recurring_task_table = "create table if not exists weekly_recurring_task (_id INTEGER primary key autoincrement, task_id INTEGER, everydayOrselectedDay text, weeks text, days text, status INTEGER );";

	private static final String monthly_recurring_task_table = "create table if not exists monthly_recurring_task (_id INTEGER primary key autoincrement, task_id INTEGER, dayOrWeek text, date text, months text, status INTEGER );";

	private static final String yearly_recurring_task_table = "create table if not exists yearly_recurring_task (_id INTEGER primary key autoincrement, task_id INTEGER, recuuringAfterNoOfYear text, dayOrWeek text, date text, months text, status INTEGER );";

	private static final String location_table = "create table if not exists location (_id INTEGER primary key autoincrement, title INTEGER, address text, networkLat text, networkLon text, gpsLat text, gpsLon text );";

	private static final String task_manager_setting_table = "create table if not exists task_manager_setting (_id INTEGER primary key autoincrement, type INTEGER, status text );";

	private static final String server_ads_table = "create table if not exists server_ads (_id INTEGER primary key autoincrement, server_add_id INTEGER, company_name text, image_url text, description text, link text, fromdate text, todate text, frequency text, created_by text, datetime text, status text );";

	private static final String Wallet_History = "create table if not exists Wallet (_id INTEGER primary key autoincrement, server_id INTEGER, date text, description text, amount text, status text, comp_name text, comp_id text, scratch_coupen text, type text );";

	/**
	 * date_of_redeem is declared DateTime, a type name that contains none of SQLite's INT, CHAR,
	 * CLOB, TEXT, BLOB, REAL, FLOA or DOUB markers, so the column gets NUMERIC affinity. A value
	 * that reads as a number, such as "12", is stored as the integer 12, while a date string with
	 * dashes stays text.
	 */
	private static final String redeem_table = "create table if not exists redeem (_id INTEGER primary key autoincrement, server_id INTEGER, mobile_no text, operator text, circle text, ammount text, date_of_redeem DateTime, previous_balance text, transaction_no text, status text, current_balance text );";

	/**
	 * Id types are mixed here: product_id and query_id are INTEGER, while company_id and
	 * crm_companyid are text. Comparing company_id with an INTEGER company_id in another table,
	 * such as deal_table, relies on SQLite applying numeric affinity to the text side.
	 */
	private static final String complaint_user_table = "create table if not exists complaint_user_table (_id INTEGER primary key autoincrement, mobile text, address text, product_id INTEGER, image text, query text, query_id INTEGER, status text, comp_date text, productName text, dateOfPurchase text, otp_code text, techncian_name text, model text, user_written_model text, company_id text, complaint_type text, crm_companyid text, crm_company_name text, complaint_status text, user_role text );";

	private static final String refer_friend_table = "create table if not exists refer_friend_table (_id INTEGER primary key autoincrement, user_mobile text, product_id text, warranty_serverid INTEGER, contact_number text, contact_name text );";

	private static final String gcm_data_table = "create table if not exists gcm_data_table (_id INTEGER primary key autoincrement, name text, mobile_no text, query_id text );";

	private static final String user_history_table = "create table if not exists user_history_table (_id INTEGER primary key autoincrement, server_id INTEGER, company_id INTEGER, company_name text, category_id INTEGER, category_name text, sub_category_id INTEGER, sub_category_name text, product_id text, product_name text, modal_id text, modal_name text, other text, logo text, website text, date text, status text );";

	private static final String deal_table = "create table if not exists deal_table (_id INTEGER primary key autoincrement, deal_id INTEGER, company_id INTEGER, category_id INTEGER, category_name text, subcate_id INTEGER, subCat_name text, product_id INTEGER, pro_name text, model_id INTEGER, modal_name text, specific_product_id INTEGER, image text, todate text, fromdate text, date_added text, is_enable text, type text, message text, keytype text, deal_url text, exchange_scheme text, dealOn text );";

	private static final String credit_checkin_table = "create table if not exists credit_checkin_table (_id INTEGER primary key autoincrement, daily_credit text, daily_status text, bonus_credit text, bonus_status text, total_days text );";

	private static final String daily_checkin_table = "create table if not exists daily_checkin_table (_id INTEGER primary key autoincrement, credit_date text, daily_bonus text, week_bonus text, active_days text );";

	private static final String daily_date = "create table if not exists daily_date (_id INTEGER primary key autoincrement, date text, status text, noti_type text );";

	private static final String scrach_card_table = "create table if not exists scratch_card (_id INTEGER primary key autoincrement, scratch_card_id text, job_id text, image_url text, company_logo text, title text, message text, company_id text, company_name text, claim_status text, gift_id text );";

	private static final String daily_warranty_notificaion = "create table if not exists daily_warranty_notifi (_id INTEGER primary key autoincrement, date text, pro_id text );";

	private static final String subscription = "create table if not exists subscription (_id INTEGER primary key autoincrement, subscriptionid text, companyid text, crm_userid text, crm_companyid text, crm_companyname text, startdate text, enddate text, user_role text, amc_product text, amc_product_image text, user_rating text, membership_no text, sub_pro_id text );";

	private static final String service_complaint_tcket = "create table if not exists service_complaint_tcket (_id INTEGER primary key autoincrement, comp_id text, ticket_id text, chat text, chat_id text, chat_type text, date text, image text );";

	private static final String coupen_table = "create table if not exists coupen_table (_id INTEGER primary key autoincrement, coupon_id text, coupon_code text, company_id text, status text, coupon_title text, coupon_message text, couponstart_date text, couponend_date text, image text, coumpanyLogo text );";

	private static final String redeem_parameter_table = "create table if not exists redeem_parameter_table (_id INTEGER primary key autoincrement, recharge_point text, rupee_conversion text, message text, complete_profile_amt text, refer_amt text, complete_task_amt text );";

	private static final String group_table = "create table if not exists group_table (_id INTEGER primary key autoincrement, group_id INTEGER, title text, description text, group_cat_id INTEGER, group_cat_name text, create_date text, group_admin_id INTEGER, admin_name text, admin_email text, admin_mobile text, member text );";

	private static final String company_rating_table = "create table if not exists company_rating_table (_id INTEGER primary key autoincrement, companyId INTEGER, rating text, warranty_id text, message text );";

	private static final String club_notification_table = "create table if not exists club_notofocation (_id INTEGER primary key autoincrement, club_notification_id text, company_id text, company_name text, title text, message text, image_url text, company_logo text, notifi_type text );";

	private static final String vendor_stall_id_table = "create table if not exists vendor_stall_id_table (_id INTEGER primary key autoincrement, stall_id text, stall_name text, vendor_id text, vendor_name text );";

	private static final String vendor_place_order = "create table if not exists vendor_place_order (_id INTEGER primary key autoincrement, order_id text, date text, array text );";

	/**
	 * The _json columns hold JSON as plain text. SQLite neither parses nor checks it, so malformed
	 * content is stored as given and fails only when read back and parsed.
	 */
	private static final String company_all_service_center_table = "create table if not exists company_all_service_center (_id INTEGER primary key autoincrement, company_id INTEGER, service_cetner_json text, service_center_timing text, showroom_json text, showroom_timing text, road_side_assistence text, car_type text );";

	private static final String buy_Pro_Rating ="create table if not exists buy_pro_rating (_id INTEGER primary key autoincrement, pro_id text, pro_name text, review text, rating text );";

	/**
	 * pro_id is text in both buy_ tables, unlike the INTEGER p_id in m_product_sub_category. A
	 * query such as pro_id = 5 still matches the stored '5', because SQLite applies the column's
	 * TEXT affinity to the literal.
	 */
	private static final String Buy_New_Price="create table if not exists buy_new_price (_id INTEGER primary key autoincrement, pro_id text, old_price text, new_price text );";


	/** constructor for the database */
	public DatabaseHelper(Context context) {
		// A null cursor factory gives the default cursors, and the file is not opened here:
		// onCreate or onUpgrade runs only on the first getWritableDatabase or getReadableDatabase
		// call. The helper compares DATABASE_VERSION with the version stored in the file. A device
		// at 11 opened with 12 gets onUpgrade(db, 11, 12). A stored version above 12 reaches the
		// default onDowngrade, which throws.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** called when the database is created for the first time */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The two identical prints bracket table creation on standard output, so a log that shows
		// only one of them means createTables did not return.
		System.out.println("............onCreate");
		// SQLiteOpenHelper runs onCreate inside a transaction and records the version after it
		// returns. Because createTables swallows SQLException, a failing statement still lets
		// version 12 be stored, and the tables it skipped are not retried on later opens.
		createTables(db);
		System.out.println("............onCreate");
	}

	/**
	 * called when the database version changes; drops all tables and
	 * recreates them, discarding the old data
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drops must come before onCreate because every create statement uses if not exists.
		// Without a drop, an old table with a different column list would stay as it was. Each
		// table created in createTables has a matching drop here, so a new table needs a line in
		// both places. The version arguments are never read, so an upgrade from 3 to 12 takes the
		// same path as one from 11 to 12.
		db.execSQL("DROP TABLE IF EXISTS m_product_category");
		db.execSQL("DROP TABLE IF EXISTS m_product_sub_category");
		db.execSQL("DROP TABLE IF EXISTS company");
		db.execSQL("DROP TABLE IF EXISTS company_service_center");
		db.execSQL("DROP TABLE IF EXISTS warranty");
		db.execSQL("DROP TABLE IF EXISTS extended");
		db.execSQL("DROP TABLE IF EXISTS profile");
		db.execSQL("DROP TABLE IF EXISTS review");
		db.execSQL("DROP TABLE IF EXISTS state");
		db.execSQL("DROP TABLE IF EXISTS city");
		db.execSQL("DROP TABLE IF EXISTS country");
		db.execSQL("DROP TABLE IF EXISTS review_bookmarks");
		db.execSQL("DROP TABLE IF EXISTS Waranty_Insurance");
		db.execSQL("DROP TABLE IF EXISTS apperciate");
		db.execSQL("DROP TABLE IF EXISTS documents");
		db.execSQL("DROP TABLE IF EXISTS pk_password");
		db.execSQL("DROP TABLE IF EXISTS encrypt_decrypt_key");
		db.execSQL("DROP TABLE IF EXISTS local_notification");
		db.execSQL("DROP TABLE IF EXISTS local_notification_usha");
		db.execSQL("DROP TABLE IF EXISTS password_keeper_type");
		db.execSQL("DROP TABLE IF EXISTS todo_list");
		db.execSQL("DROP TABLE IF EXISTS delegated_to");
		db.execSQL("DROP TABLE IF EXISTS custo_group");
		db.execSQL("DROP TABLE IF EXISTS custo_users");
		db.execSQL("DROP TABLE IF EXISTS reminder_type");
		db.execSQL("DROP TABLE IF EXISTS task_icons");
		db.execSQL("DROP TABLE IF EXISTS task_reminders");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS daily_recurring_task");
		db.execSQL("DROP TABLE IF EXISTS weekly_recurring_task");
		db.execSQL("DROP TABLE IF EXISTS monthly_recurring_task");
		db.execSQL("DROP TABLE IF EXISTS yearly_recurring_task");
		db.execSQL("DROP TABLE IF EXISTS location");
		db.execSQL("DROP TABLE IF EXISTS task_manager_setting");
		db.execSQL("DROP TABLE IF EXISTS server_ads");
		db.execSQL("DROP TABLE IF EXISTS Wallet");
		db.execSQL("DROP TABLE IF EXISTS redeem");
		db.execSQL("DROP TABLE IF EXISTS complaint_user_table");

		db.execSQL("DROP TABLE IF EXISTS refer_friend_table");
		db.execSQL("DROP TABLE IF EXISTS gcm_data_table");

		db.execSQL("DROP TABLE IF EXISTS user_history_table");
		db.execSQL("DROP TABLE IF EXISTS deal_table");
		db.execSQL("DROP TABLE IF EXISTS credit_checkin_table");
		db.execSQL("DROP TABLE IF EXISTS daily_checkin_table");
		db.execSQL("DROP TABLE IF EXISTS daily_date");
		db.execSQL("DROP TABLE IF EXISTS scratch_card");
		db.execSQL("DROP TABLE IF EXISTS daily_warranty_notifi");
		db.execSQL("DROP TABLE IF EXISTS subscription");
		db.execSQL("DROP TABLE IF EXISTS service_complaint_tcket");
		db.execSQL("DROP TABLE IF EXISTS coupen_table");

		db.execSQL("DROP TABLE IF EXISTS redeem_parameter_table");
		db.execSQL("DROP TABLE IF EXISTS group_table");
		db.execSQL("DROP TABLE IF EXISTS company_rating_table");
		db.execSQL("DROP TABLE IF EXISTS club_notofocation");

		db.execSQL("DROP TABLE IF EXISTS vendor_stall_id_table");
		db.execSQL("DROP TABLE IF EXISTS vendor_place_order");
		db.execSQL("DROP TABLE IF EXISTS company_all_service_center");
		db.execSQL("DROP TABLE IF EXISTS buy_pro_rating");
		db.execSQL("DROP TABLE IF EXISTS buy_new_price");
		// Recreates the current schema inside the same transaction the helper opened for the
		// upgrade, leaving every table empty.
		onCreate(db);
	}

	/**
	 * Runs the create statements one at a time. Since the schema declares no foreign keys, their
	 * order matters only in deciding which tables exist when a statement fails partway through.
	 */
	private void createTables(SQLiteDatabase database) {
		// One try covers the whole list, so the first SQLException skips every statement after it.
		// For example, a failure at warranty_table leaves extended_table and everything after it
		// uncreated.
		try {
			database.execSQL(product_category_table);
			database.execSQL(product_table); // create the table
			database.execSQL(company_table);
			database.execSQL(company_service_center_table);
			database.execSQL(warranty_table);
			database.execSQL(extended_table);
			database.execSQL(profile_table);
			database.execSQL(review_table);
			database.execSQL(state_table);
			database.execSQL(city_table);
			database.execSQL(country_table);
			database.execSQL(review_bookmarks_table);
			database.execSQL(insurance_table);
			database.execSQL(apperciate_table);
			database.execSQL(manage_document_table);
			database.execSQL(paswword_keeper_password_table);
			database.execSQL(encrypt_decrypt_key_table);
			database.execSQL(local_notification_table);
			database.execSQL(local_notification_table_usha);
			database.execSQL(password_keeper_type_table);
			database.execSQL(to_do_list_table);
			database.execSQL(delegated_to_table);
			database.execSQL(custo_group_table);
			database.execSQL(custo_users_table);
			database.execSQL(reminder_type_table);
			database.execSQL(task_icons_table);
			database.execSQL(task_reminders_table);
			database.execSQL(user_table);
			database.execSQL(daily_recurring_task_table);
			database.execSQL(weekly_recurring_task_table);
			database.execSQL(monthly_recurring_task_table);
			database.execSQL(yearly_recurring_task_table);
			database.execSQL(location_table);
			database.execSQL(task_manager_setting_table);
			database.execSQL(server_ads_table);
			database.execSQL(Wallet_History);
			database.execSQL(redeem_table);
			database.execSQL(complaint_user_table);

			database.execSQL(refer_friend_table);
			database.execSQL(gcm_data_table);
			database.execSQL(user_history_table);
			database.execSQL(deal_table);
			database.execSQL(credit_checkin_table);
			database.execSQL(daily_checkin_table);
			database.execSQL(daily_date);
			database.execSQL(scrach_card_table);
			database.execSQL(daily_warranty_notificaion);
			database.execSQL(subscription);
			database.execSQL(service_complaint_tcket);
			database.execSQL(coupen_table);
			database.execSQL(redeem_parameter_table);
			database.execSQL(group_table);
			database.execSQL(company_rating_table);
			database.execSQL(club_notification_table);
			database.execSQL(vendor_stall_id_table);
			database.execSQL(vendor_place_order);
			database.execSQL(company_all_service_center_table);
			database.execSQL(buy_Pro_Rating);
			database.execSQL(Buy_New_Price);
		} catch (SQLException e) {
			// The error is printed and not rethrown, so onCreate and onUpgrade return as if
			// creation had succeeded.
			e.printStackTrace();
		}
	}
}
