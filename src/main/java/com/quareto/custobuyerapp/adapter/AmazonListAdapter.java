/*
 * Binds a list of AmazonBean products to list rows. Each row can open the product page, add the
 * product to a favourites list or a price-alert list kept in TinyDB, delete it from those lists,
 * or have a review sent for it. The constructor's type value picks the screen: 1 shows the
 * favourite button, 2 and 3 show a delete button, and 3 also hides the custom price and shows a
 * newer price from the local database. Price-alert additions are also sent to the server by
 * PriceAlertApi. Reviews go through BuyReview, which saves them locally via DatabaseAdapter only
 * after a non-empty server reply.
 */
package com.quareto.custobuyerapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quareto.custobuyerapp.BuyItemFavList;
import com.quareto.custobuyerapp.ConnectionDetector;
import com.quareto.custobuyerapp.CustomPopup;
import com.quareto.custobuyerapp.PriceAlertList;
import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.bean.AmazonBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AmazonListAdapter extends BaseAdapter
{
	/**
	 * The caller's list itself is kept, not a copy. For types 2 and 3 the delete button writes
	 * this whole list back as the stored fav_list or price_alert value, so it should hold that
	 * stored list in full.
	 */
	private ArrayList<AmazonBean> listData;
	Context cContext;
	/**
	 * Local database, read for newer prices on type 3 rows and for a product's saved review, and
	 * written when a review submission succeeds.
	 */
	DatabaseAdapter dabase;
	/**
	 * Last rating read from a review dialog, kept on the adapter and set just before a BuyReview
	 * task starts.
	 */
	float rates=0;

	private LayoutInflater layoutInflater;
	/**
	 * Screen selector: 1 lets items be added to favourites, 2 deletes from fav_list, 3 deletes
	 * from price_alert.
	 */
	int type;
	public AmazonListAdapter(Context context, ArrayList<AmazonBean> listDat,int type)
	{
		this.listData = listDat;
		this.cContext=context;
		dabase=new DatabaseAdapter(context);
		this.type=type;
		layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position, so ids shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final ViewHolder holder;
		// Rows are recycled. A view is inflated and its holder tagged only once, and on reuse
		// every child must be set again, because it may still show another product's state.
		if (convertView == null)
		{

			// Inflating with a null parent means the layout params of the row's root are not
			// resolved against the list.
			convertView = layoutInflater.inflate(
					R.layout.amazon_list1, null);
			holder = new ViewHolder();
			holder.productImage=(ImageView)convertView.findViewById(R.id.image);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.mrp=(TextView)convertView.findViewById(R.id.mrp13);
			holder.sellingPrice=(TextView)convertView.findViewById(R.id.sellingPrice);
			holder.sellingPriceValue=(TextView)convertView.findViewById(R.id.sellingPriceValue);
			holder.custoPrice=(TextView)convertView.findViewById(R.id.custoPrice);
			holder.buy=(RelativeLayout)convertView.findViewById(R.id.buy);
			holder.companyLogo=(ImageView)convertView.findViewById(R.id.companyLogo);
			holder.priceAlert=(RelativeLayout)convertView.findViewById(R.id.priceAlert);
			holder.favLogo=(ImageView)convertView.findViewById(R.id.favButton);
			holder.deleteItem=(ImageView)convertView.findViewById(R.id.deleteItem);
			holder.review=(ImageView)convertView.findViewById(R.id.review);
			holder.priceAlertDate=(TextView)convertView.findViewById(R.id.priceAlertDate);
			holder.newPriceRl=(RelativeLayout)convertView.findViewById(R.id.newPriceRl);
			holder.newPriceValue=(TextView)convertView.findViewById(R.id.newPriceValue);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		String imageUrl=listData.get(position).imageUrl;
		String compName=listData.get(position).compName;
		final String logo=listData.get(position).companyLogo;
		final String proId=listData.get(position).productId;
		holder.title.setText(listData.get(position).title);
		holder.mrp.setText(listData.get(position).maximumRetailPrice);
		try {
			// The selling price is expected as "label-value": the part before the first "-" goes
			// to the label view, the part after it to the value view. Without a "-", index 1
			// throws and the whole price goes to the value view with no label.
			String[] valueArray = listData.get(position).sellingPrice.split("-");
			holder.sellingPrice.setText(valueArray[0]+" - ");
			holder.sellingPriceValue.setText(valueArray[1]);
		}
		 catch (Exception e)
		 {
			holder.sellingPrice.setText("");
			holder.sellingPriceValue.setText(listData.get(position).sellingPrice);
		 }

		holder.custoPrice.setText(listData.get(position).custoPrice);
		// The MRP is filled and struck through but hidden on the next line, so no row shows it.
		holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mrp.setVisibility(View.GONE);

		// Affiliate type is compared as a string. Only "2" can show the price-alert button, and
		// "2" is also the affiliate_id that PriceAlertApi sends.
		final String affiliateType=listData.get(position).type;

		// Must not be null, because equals is called on it. An empty value hides the label, and a
		// stored dd-MM-yyyy date shows as "Added on - " followed by that date.
		String priceAlerDate=listData.get(position).priceAlertDate;
		if(priceAlerDate.equals(""))
		{
			holder.priceAlertDate.setVisibility(View.GONE);
		}
		else
		{
			holder.priceAlertDate.setVisibility(View.VISIBLE);
			holder.priceAlertDate.setText("Added on - "+priceAlerDate);
		}

		/*********check affiliate type********/

		if(affiliateType.equals("2"))
		{
			// The price-alert screen itself (type 3) never shows the button for adding to price
			// alerts.
			if(type==3)
			{
				holder.priceAlert.setVisibility(View.GONE);
			}
			else
			{
				holder.priceAlert.setVisibility(View.VISIBLE);
			}

		}
		else
		{

			holder.priceAlert.setVisibility(View.GONE);
		}
		/********To check, which list is to be displayed**********/

		if(type==1)
		{
			// Favourites screen source list: items can be added to favourites but not deleted
			// here.
			holder.favLogo.setVisibility(View.VISIBLE);
			holder.deleteItem.setVisibility(View.GONE);
		}
		else if(type==2)
		{
			holder.favLogo.setVisibility(View.GONE);
			holder.deleteItem.setVisibility(View.VISIBLE);
		}
		else if(type==3)
		{
			// Price-alert screen: the custom price is hidden and a stored newer price is shown
			// instead when the database has one.
			holder.favLogo.setVisibility(View.GONE);
			holder.deleteItem.setVisibility(View.VISIBLE);
			holder.custoPrice.setVisibility(View.GONE);
			try
			{
				// Looked up by product id. An empty result hides the new-price row. Any exception
				// is swallowed, which leaves that row's visibility as the recycled view had it.
				String newPrice=dabase.newPrice(proId);
				if(newPrice.equals(""))
				{
					holder.newPriceRl.setVisibility(View.GONE);
				}
				else
				{
					holder.newPriceRl.setVisibility(View.VISIBLE);
					holder.newPriceValue.setText(newPrice);
				}

			}
			catch (Exception e)
			{

			}
		}

		// The logo is skipped when null, the literal text "null", or empty. In those cases the
		// logo view is left untouched.
		if(logo!=null&&!logo.equals("null")&&!logo.equals(""))
		{
			String logo_url=logo;
			if(!logo_url.contains("http"))
			{
				logo_url="http://"+logo_url;
			}

			// Images are cached in memory and on disk and scaled exactly to the view's size.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			ImageLoader imageLoader=ImageLoader.getInstance();
			// Runs on every bind. The library keeps its first configuration and ignores later init
			// calls on the same singleton.
			imageLoader.init(ImageLoaderConfiguration.createDefault(cContext));

			// All callbacks are empty, so load start, failure and completion have no visible
			// effect beyond the image itself.
			imageLoader.displayImage(logo_url, holder.companyLogo, options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,final Bitmap loadedImage)
				{

				}

			});
		}

		// Reads the URL at click time from listData at the position captured during this bind, and
		// hands it to any app that handles ACTION_VIEW.
		holder.buy.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String url=listData.get(position).productUrl;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				cContext.startActivity(i);
			}
		});
		// Same null, "null", empty and scheme handling as the logo, applied to the product image.
		if(imageUrl!=null&&!imageUrl.equals("null")&&!imageUrl.equals(""))
		{
			String image_url=imageUrl;
			if(!image_url.contains("http"))
			{
				image_url="http://"+image_url;
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			ImageLoader imageLoader=ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(cContext));

			imageLoader.displayImage(image_url, holder.productImage, options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,final Bitmap loadedImage)
				{

				}

			});
		}

		// Needs a connection. While the stored "price_alert_checkbox" flag is false, a
		// confirmation dialog does the adding. Once the dialog's checkbox has stored true, the
		// item is added here directly, with a popup.
		holder.priceAlert.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Boolean status=ConnectionDetector.isConnectingToInternet(cContext);
				if(status)
				{


					final TinyDB tdb = new TinyDB(cContext);
					boolean value=tdb.getBoolean("price_alert_checkbox",false);
					if(!value)
					{
						showPriceAlertDialog(position);
					}
					else
					{
						// Today's date in dd-MM-yyyy form, stamped on the bean before it is saved.
						final SimpleDateFormat dateFormatter=new SimpleDateFormat("dd-MM-yyyy",Locale.US);

						final Calendar cal = Calendar.getInstance();

						String today = dateFormatter.format(cal.getTime());

						// Duplicate check by product id. With stored [A, B] and a tap on C, i=0
						// does not match and i=1 is the last index, so C is appended. A tap on B
						// matches at i=1 and only shows a popup.
						final ArrayList<Object> priceAlert = tdb.getListObject("price_alert", AmazonBean.class);
						if(priceAlert.size()!=0)
						{
							for(int i=0;i<priceAlert.size();i++)
							{

								String proId=((AmazonBean) priceAlert.get(i)).productId;
								if(proId.equals(listData.get(position).productId))
								{

									// The cast requires the adapter's context to be an Activity;
									// any other context throws here.
									Activity mactivity =(Activity)cContext ;
									CustomPopup popup=new CustomPopup(mactivity);
									popup.internetPopup("Item already added to price alert list");
									break;
								}

								else if(i==priceAlert.size()-1)
								{
									// This changes the bean shown in this list too, so the row
									// shows its "Added on" date after the next bind.
									listData.get(position).setPriceAlertDate(today);
									priceAlert.add(listData.get(position));
									tdb.putListObject("price_alert", priceAlert);

									// Sends the product id and the full selling-price string.
									// PriceAlertApi extracts the number after the "-" itself.
									new PriceAlertApi().execute(listData.get(position).productId,listData.get(position).sellingPrice);

									Activity mactivity =(Activity)cContext ;
									CustomPopup popup=new CustomPopup(mactivity);
									popup.internetPopup("Item added to price alert list");
									break;
								}
							}

						}
						else
						{
							listData.get(position).setPriceAlertDate(today);
							priceAlert.add(listData.get(position));
							tdb.putListObject("price_alert", priceAlert);

							new PriceAlertApi().execute(listData.get(position).productId,listData.get(position).sellingPrice);

							Activity mactivity =(Activity)cContext ;
							CustomPopup popup=new CustomPopup(mactivity);
							popup.internetPopup("Item added to price alert list");

						}
					}

				}
				else
				{
					Activity mactivity =(Activity)cContext ;
					CustomPopup popup=new CustomPopup(mactivity);
					popup.internetPopup(cContext.getResources().getString(
							R.string.internet_message));
				}

			}
		});

		// Opens the review dialog for this row's product, passing its affiliate type as the
		// affiliate id.
		holder.review.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				writeReview(listData.get(position).productId,affiliateType,listData.get(position).title);
			}
		});

		// Same duplicate-then-append logic as the price-alert list, under the "fav_list" key, but
		// with no connection check and no server call.
		holder.favLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TinyDB tdb = new TinyDB(cContext);
				ArrayList<Object> favData = tdb.getListObject("fav_list", AmazonBean.class);
				if(favData.size()!=0)
				{
					for(int i=0;i<favData.size();i++)
					{

						String proId=((AmazonBean) favData.get(i)).productId;
						if(proId.equals(listData.get(position).productId))
						{

							Activity mactivity =(Activity)cContext ;
							CustomPopup popup=new CustomPopup(mactivity);
							popup.internetPopup("Item already added to favourite list");
							break;
						}

						else if(i==favData.size()-1)
						{
							favData.add(listData.get(position));
							tdb.putListObject("fav_list", favData);

							Activity mactivity =(Activity)cContext ;
							CustomPopup popup=new CustomPopup(mactivity);
							popup.internetPopup("Item added to favourite list");
							break;
						}
					}

				}
				else
				{
					favData.add(listData.get(position));
					tdb.putListObject("fav_list", favData);

					Activity mactivity =(Activity)cContext ;
					CustomPopup popup=new CustomPopup(mactivity);
					popup.internetPopup("Item added to favourite list");
				}
			}
		});

		// Removes the tapped row, refreshes the adapter held statically by the owning screen, then
		// saves the shortened list under that screen's key. Rows rebind after the refresh, so the
		// captured positions are renewed.
		holder.deleteItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(type==2) {
					listData.remove(position);
					BuyItemFavList.listAdapter.notifyDataSetChanged();

					TinyDB tdb = new TinyDB(cContext);
					tdb.putListObject("fav_list", listData);
				}

				else if(type==3)
				{
					listData.remove(position);
					PriceAlertList.listAdapter.notifyDataSetChanged();

					TinyDB tdb = new TinyDB(cContext);
					tdb.putListObject("price_alert", listData);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder
	{

		ImageView productImage,companyLogo,favLogo,deleteItem,review;
		TextView title,mrp,sellingPrice,custoPrice,sellingPriceValue,priceAlertDate,newPriceValue;
		RelativeLayout buy,priceAlert,newPriceRl;

	}
	/**
	 * Confirmation dialog for adding listData[position] to the price-alert list. It uses the same
	 * duplicate check as the row button but shows no popups, and a duplicate just closes the
	 * dialog.
	 */
	public void showPriceAlertDialog(final int position){
		final Dialog dialog1 = new Dialog(cContext);

		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.price_alert_dialog);
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tv=(TextView)dialog1.findViewById(R.id.text);
		RelativeLayout  ok=(RelativeLayout)dialog1.findViewById(R.id.ok);
		RelativeLayout cancel=(RelativeLayout)dialog1.findViewById(R.id.cancel);
		Typeface face = Typeface.createFromAsset(cContext.getAssets(),
				"fonts/roboto_regular.ttf");
		tv.setTypeface(face);
		CheckBox checkbox_cheese= (CheckBox) dialog1.findViewById(R.id.checkbox_cheese);
		// The checkbox state is saved on each change, even if the dialog is then cancelled. Once
		// true, later taps skip this dialog.
		checkbox_cheese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				TinyDB tdb = new TinyDB(cContext);
				tdb.putBoolean("price_alert_checkbox", isChecked);
			}
		});
		// Date stamp, duplicate check, append, save and server call, matching the direct path in
		// getView.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final SimpleDateFormat dateFormatter=new SimpleDateFormat("dd-MM-yyyy",Locale.US);

				final Calendar cal = Calendar.getInstance();

				String today = dateFormatter.format(cal.getTime());
				final TinyDB tdb = new TinyDB(cContext);

				final ArrayList<Object> priceAlert = tdb.getListObject("price_alert", AmazonBean.class);
				if(priceAlert.size()!=0)
				{
					for(int i=0;i<priceAlert.size();i++)
					{

						String proId=((AmazonBean) priceAlert.get(i)).productId;
						if(proId.equals(listData.get(position).productId))
						{
							dialog1.dismiss();
							break;
						}

						else if(i==priceAlert.size()-1)
						{
							listData.get(position).setPriceAlertDate(today);
							priceAlert.add(listData.get(position));
							tdb.putListObject("price_alert", priceAlert);

							new PriceAlertApi().execute(listData.get(position).productId,listData.get(position).sellingPrice);
							dialog1.dismiss();
							break;
						}
					}

				}
				else
				{
					listData.get(position).setPriceAlertDate(today);
					priceAlert.add(listData.get(position));
					tdb.putListObject("price_alert", priceAlert);

					new PriceAlertApi().execute(listData.get(position).productId,listData.get(position).sellingPrice);
					dialog1.dismiss();

				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog1.show();

	}
	/**
	 * Shows a review dialog for one product, pre-filled from any review saved under its id, and
	 * submits through BuyReview.
	 */
	public void writeReview(final String proId,final String affiliateId,final String title)
	{
		final Dialog dialog1 = new Dialog(cContext);

		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.buy_review_dialog);
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText reviewEditText=(EditText)dialog1.findViewById(R.id.reviewEditText);
		RelativeLayout ok=(RelativeLayout)dialog1.findViewById(R.id.ok);
		RelativeLayout cancel=(RelativeLayout)dialog1.findViewById(R.id.cancel);
		final RatingBar ratingBar=(RatingBar)dialog1.findViewById(R.id.ratingBar);
		TextView titleTv=(TextView)dialog1.findViewById(R.id.title);
		titleTv.setText(title);
		try
		{
			String storedReview=dabase.getReview(proId);
			if(!storedReview.equals(""))
			{
				String[] rev=storedReview.split("@");
				String review=rev[0];
				reviewEditText.setText(review);
				String rating=rev[1];
				if(!rating.equals(""))
				{
					float rat=Float.parseFloat(rating);
					ratingBar.setRating(rat);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		final TinyDB tdb = new TinyDB(cContext);
		// Read once when the dialog opens. BuyReview reads the user id from TinyDB again itself.
		final  String userId= tdb.getString("user_id");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A float turned to text keeps its decimal: a rating of 4 is sent as "4.0", and
				// 3.5 as "3.5".
				rates=ratingBar.getRating();
				String review=reviewEditText.getText().toString();
				// An empty review shows a toast and returns before dismiss, so the dialog stays
				// open for editing.
				if (review.equals(""))
				{
					Toast.makeText(cContext,"Please write down review",Toast.LENGTH_LONG).show();
					return;
				}
				else
				{
					Boolean status=ConnectionDetector.isConnectingToInternet(cContext);
					if(status) {
						 // Parameter order matters: review, product id, user id, affiliate id,
						 // rating, title, which doInBackground reads by index.
						 new BuyReview().execute(review, proId, userId, affiliateId,rates+"",title);
					}
					else
					{
						Activity mactivity =(Activity)cContext ;
						CustomPopup popup=new CustomPopup(mactivity);
						popup.internetPopup(cContext.getResources().getString(
								R.string.internet_message));
					}

				}
				// Only a written review closes the dialog.
				dialog1.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		dialog1.show();
	}
	/**
	 * Sends a review to the server in the background. On a non-empty reply it saves the review
	 * locally and confirms with a toast; on an empty reply it shows a retry toast.
	 */
	private class BuyReview extends AsyncTask<String, Void, String> {
		TinyDB tDb=new TinyDB(cContext);
		String productId = "";
		String review = "";
		String userId = "";
		String title="";
		String rating="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The review is saved locally only once the server has taken it.
			if (result.equals("")) {
				Toast.makeText(cContext,"Try Again later",Toast.LENGTH_LONG).show();
				return;
			}
			// Saves product id, title, review text and rating string.
			dabase.AddBuyReview(productId,title,review,rating);
			Toast.makeText(cContext,"Review submit successfully",Toast.LENGTH_LONG).show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Indexes follow the order used in writeReview's execute call. params[2] is not read
			// here.
			productId = params[1];
			review = params[0];
			String affi = params[3];
			rating=params[4];
			title=params[5];

			userId= tDb.getString("user_id");


			// The review text is percent-encoded; the other values hold no free text.
			String url=(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.buyReview
					+ "userid="
					+ userId
					+ "&productid="
					+ productId
					+ "&feedback="
					+ Uri.encode(review)
					+"&affiliate_id=" + affi
					+"&rating="+ rating).replace(" ", "%20");
			// After the review text is percent-encoded, any remaining spaces elsewhere become %20.
			// For example, the text "Nice phone" with rating "4.0" gives
			// ...&feedback=Nice%20phone&affiliate_id=2&rating=4.0.
			return KeeperServerInterface.commonApi(
					url, cContext);
		}
	}

	/**
	 * Registers a price alert on the server. The reply is not used, and the local list has already
	 * been saved before this runs.
	 */
	private class PriceAlertApi extends AsyncTask<String, Void, String> {
		ProgressDialog Dialog = new ProgressDialog(cContext, ProgressDialog.THEME_HOLO_LIGHT);
		TinyDB tDb=new TinyDB(cContext);
		String productId = "";
		String pro_price = "";
		String userId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected String doInBackground(String... params) {
			productId = params[0];
			String price=params[1];
			try
			{
				// Takes the part after the first "-": "Price - 499" splits into "Price " and "
				// 499", and trimming gives "499". Without a "-" the index fails and "0" is sent
				// instead.
				String[] value=price.split("-");
				pro_price= value[1].trim();
			}
			catch (Exception e)
			{
				pro_price="0";
			}
			userId= tDb.getString("user_id");

			// rate_percent is always empty and affiliate_id is always 2, matching the rows that
			// show the price-alert button.
			String url=(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.create_buyrequest
					+ "userid="
					+ userId
					+ "&productId="
					+ productId
					+ "&pro_price="
					+ pro_price
					+"&rate_percent=&affiliate_id=2").replace(" ", "%20");
			return KeeperServerInterface.commonApi(
					url, cContext);
		}
	}
}
