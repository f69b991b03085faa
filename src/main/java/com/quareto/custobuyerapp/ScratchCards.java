/*
 * Shows one scratch card, chosen by the "scr_id" intent extra, and lets the user reveal and claim
 * it. onCreate reads the card's job, gift and company data from the local database and loads the
 * company logo and the server-drawn card image when online. If the stored claim status is "0", it
 * greys out the claim button and hides the scratch layer. The claim button starts the claim task,
 * which calls the server off the main thread; on success it updates the local claim status, the
 * transaction history and the TinyDB wallet. Whether this is the first-time card, decided once in
 * onCreate, changes the claim URL, the history text and which TinyDB flags are written.
 */
package com.quareto.custobuyerapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quareto.custobuyerapp.bean.ScratchCardDetail;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.scratch.WScratchView;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ScratchCards extends AppCompatActivity {

	String scrId, jobId , giftId , compId,claimId;
	Button claim;
	TextView termCondition;
	ImageView compLogo;
	
	private ImageView back;
	private TextView title, title1;
	String compLogoString;
	
	TinyDB tDb;
	DatabaseAdapter dbadapter;
	
	/**
	 * Set once in onCreate and read later by the claim task, both in doInBackground to build the
	 * URL and in onPostExecute to pick the history text and flags.
	 */
	boolean isFirstTimeCard=false;
	
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_cards);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("My Scratch Card");
		
		tDb = new TinyDB(this);
		dbadapter = new DatabaseAdapter (this);
		
		Intent intent = getIntent();
		scrId = intent.getStringExtra("scr_id");
		
		// The card counts as the first-time card only when its id matches the one stored under
		// "firsttime_scratch_id"; the match ignores case.
		String sCardIdFromTDB = tDb.getString("firsttime_scratch_id");
		if(sCardIdFromTDB.equalsIgnoreCase(scrId)){
			isFirstTimeCard = true;
		}
		
		
		// Only the first row is used, so the card must exist locally; an empty list makes get(0)
		// throw IndexOutOfBoundsException and onCreate fails.
		ArrayList<ScratchCardDetail> detailList = dbadapter.getScratchCardDetail(scrId);
		
		jobId = detailList.get(0).jobId;
		giftId = detailList.get(0).giftId;
		
		
		// The card image is drawn by the server from the card, user, job and gift ids, so the
		// picture under the scratch layer comes from this URL and not from local data.
		String pageurl = AppConfigSettings.HttpPrefix + AppConfigSettings.scratchImage + "scardid=" + scrId + "&userid=" + MainActivity.userId + "&jobid=" + jobId + "&giftid=" + giftId;
		
		compLogoString = detailList.get(0).companyLogo;
		compId = detailList.get(0).companyId;
		
		//================= company logo =========================//

      		compLogo = (ImageView) findViewById(R.id.compLogo);
		      
		     // check internet connection
				if (ConnectionDetector.isConnectingToInternet(ScratchCards.this)) {
					
					// A logo value that is null, the text "null" or empty loads nothing and leaves
					// the ImageView as the layout set it.
					if (compLogoString != null && !compLogoString.equals("null") && !compLogoString.equals("")) {
						if(!compLogoString.contains("http"))
						{
							compLogoString = "http://"+compLogoString;
						}
						
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
						
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.init(ImageLoaderConfiguration.createDefault (ScratchCards.this));
						
						 		imageLoader.displayImage(compLogoString, compLogo, options, new SimpleImageLoadingListener() {
				                    @Override
				                    public void onLoadingStarted(String imageUri, View view) {
				                    	
				                    }
				                    @Override
				                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				                    	
				                    }
				                    @Override
				                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				                    }
				                });  		
					}
				} else {
					// Offline, the logo is skipped and the shared internet popup is shown; the
					// card image check below shows the popup again.
					CustomPopup cp=new CustomPopup(ScratchCards.this);
					cp.internetPopup(getResources().getString(R.string.internet_message));
				}
		
				//======================================//
		
		       	 imageView=(ImageView)findViewById(R.id.imageView1);
		        
		       	 title1 = (TextView) findViewById(R.id.title);
			     title1.setText("Scratch Card Id - " + scrId);
			     
				// check internet connection
				if (ConnectionDetector.isConnectingToInternet(ScratchCards.this)) {
					try {
							DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
						
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.init(ImageLoaderConfiguration.createDefault (ScratchCards.this));
						
						 		imageLoader.displayImage(pageurl, imageView, options, new SimpleImageLoadingListener() {
				                    @Override
				                    public void onLoadingStarted(String imageUri, View view) {
				                    	
				                    }
				                    @Override
				                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				                    	
				                    }
				                    @Override
				                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				                    }
				                });  		
					}catch (Exception e) {
					e.printStackTrace();
					}
				
				}else {
						CustomPopup cp=new CustomPopup(ScratchCards.this);
							cp.internetPopup(getResources().getString(R.string.internet_message));
					}
			
			scratchView = (WScratchView) findViewById ( R.id.scratch_view );
			termCondition = (TextView)findViewById(R.id.textView1);
			claim = (Button) findViewById(R.id.claim);
			
				// A claim status of "0" is treated as not claimable: the button is disabled and
				// greyed, and the scratch layer is hidden so the card image shows directly.
				String claimStatus = dbadapter.getClaimStatus(scrId);
				
				if(isFirstTimeCard){
					// The first-time card is also locked when TinyDB's "scratch_point" is "0",
					// even if its claim status is not "0".
					if(tDb.getString("scratch_point").equals("0") || claimStatus.equals("0")){
						claim.setClickable(false);
						claim.setEnabled(false);
						claim.setBackgroundColor(Color.parseColor("#d3d3d3"));
						scratchView.setVisibility(View.GONE);
					}
				}else{
					if(claimStatus.equals("0")){
						claim.setClickable(false);
						claim.setEnabled(false);
						claim.setBackgroundColor(Color.parseColor("#d3d3d3"));
						scratchView.setVisibility(View.GONE);
					}
				}
			
	        // The banner1 drawable is the cover the user scratches off to see imageView1 beneath.
	        Bitmap bitmap = BitmapFactory.decodeResource ( this.getResources (), R.drawable.banner1 );
	        scratchView.setScratchBitmap ( bitmap );
	        scratchView.setOnScratchCallback ( new WScratchView.OnScratchCallback () {
	            @Override
	            public void onScratch(float percentage) {
	            	// Only the latest percentage is kept; nothing happens until the finger lifts.
	            	mPercentage = percentage;
	            }
	
	            @Override
	            public void onDetach(boolean fingerDetach) {
	            	// On finger lift, a value above 50 clears the rest of the cover at once, so a
	            	// card scratched past half needs no further scratching; 50 itself does not.
	            	if (mPercentage > 50) {
	            	     scratchView.setScratchAll(true);
	            	}
	            }
	        });
	        
	        claim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ConnectionDetector.isConnectingToInternet(ScratchCards.this)) {
						// A new task object is made on each click because an AsyncTask instance
						// can be executed only once; the non-cancelable dialog it shows blocks
						// further clicks while it runs.
						new claim().execute(scrId);
					}else {
							CustomPopup cp=new CustomPopup(ScratchCards.this);
							cp.internetPopup(getResources().getString(R.string.internet_message));
						}
				}
			});
	        
	        
	        termCondition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The terms page is opened in an outside browser, keyed by the card id and the
					// company id read from the database row.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain+ "survey/scard_tnc.php?scardid=" + scrId + "&companyid=" + compId));
				      startActivity(browserIntent);
				}
        	});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		
		switch ( item.getItemId () ) {
		
			// The toolbar's up arrow closes this screen the same way as the back key.
			case android.R.id.home:
				finish ();
				bReturn = true;
				break;
				
			default:
				bReturn = super.onOptionsItemSelected ( item );
				break;
		}
		
		return bReturn;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Declared here but used by onCreate's scratch callback; mPercentage is shared between
	 * onScratch and onDetach.
	 */
	private WScratchView scratchView;
    private float mPercentage;


    /**
     * Runs blocking network I/O, so it must be called off the main thread; any failure, including
     * a bad URL or undecodable data, returns null, and the connection is always disconnected in
     * finally.
     */
    public static Bitmap getBitmapFromURL(String src) {
		    HttpURLConnection connection = null;
		    try {
		        URL url = new URL(src);
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        Bitmap myBitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        return myBitmap;
		    } catch (Exception e) {
		        e.printStackTrace();
		        return null;
		    } finally {
		        if (connection != null) connection.disconnect();
		    }
		}
    
    
    private class claim extends AsyncTask<String, Void, String> {
		/**
		 * The spinner is created with the task, shown before the request and dismissed before the
		 * reply is parsed, so every outcome below runs with the dialog gone.
		 */
		ProgressDialog Dialog = new ProgressDialog(ScratchCards.this, ProgressDialog.THEME_HOLO_LIGHT);
		
		@Override
		protected void onPreExecute() {
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setMessage("Please wait...");
			Dialog.setCancelable(false);
			Dialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (Dialog.isShowing()) {
			Dialog.dismiss();
			}
		
			// A null reply, an empty reply, the literal text "null", or a reply that isn't JSON or
			// has no api_status is treated as a server error.
			if (result != null && !result.equals("null") && !result.equals("")) {
				try {
					
					JSONObject json = new JSONObject(result);
					// getString throws when "api_status" is missing, which lands in the outer
					// catch and shows the server error toast.
					String apiStatus = json.getString("api_status");
					
					if(apiStatus != null && !apiStatus.equals("null") && !apiStatus.equals("")){
						if(apiStatus.equals("s")){
							try{
								// The status and the button are updated before the points are
								// parsed, so if "point" is missing or not an integer, the inner
								// catch leaves the card marked claimed but skips the wallet credit
								// and the success toast.
								dbadapter.updateClaimStatus(scrId);
								claim.setClickable(false);
								claim.setEnabled(false);
								claim.setBackgroundColor(Color.parseColor("#d3d3d3"));
								
								if(isFirstTimeCard){
									Calendar c = Calendar.getInstance();
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateOfInterest = df.format(c.getTime());
									// Marks the first-time card as scratched in TinyDB before any
									// points are handled, so the flag is set even when the reply
									// grants "0" points.
									tDb.putString("scratch_scratched", "1");
									
									String point = json.getString("point");
									if(!point.equals("0") && !point.equals("")){
										dbadapter.insertTarnsactionHistory (Integer.parseInt(scrId), "+"+point, dateOfInterest, "2", "Custo Rewarded you for new registration.", "Custo", "0", scrId, "scratch");
										
										// The reward adds onto the stored total: a wallet of 120
										// and a point of "30" give 150, and the history row above
										// records "+30".
										int newWallet = tDb.getInt("wallet", 0) + Integer.parseInt(point);
										tDb.putInt("wallet", newWallet);
									}
									
								}else{
									Calendar c = Calendar.getInstance();
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateOfInterest = df.format(c.getTime());
									
									String point = json.getString("point");
									if(!point.equals("0") && !point.equals("")){
										dbadapter.insertTarnsactionHistory (Integer.parseInt(scrId), "+"+point, dateOfInterest, "2", "You got custo reward", "Custo", "0", scrId, "scratch");
										
										int newWallet = tDb.getInt("wallet", 0) + Integer.parseInt(point);
										tDb.putInt("wallet", newWallet);
									}
								}
								Toast.makeText(ScratchCards.this, "Congrats your request successful", Toast.LENGTH_LONG).show();
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(apiStatus != null && !apiStatus.equals("null") && !apiStatus.equals("") && apiStatus.equals("claimed")){
							try{
								if(isFirstTimeCard){
									tDb.putString("scratch_scratched", "1");
								}
								dbadapter.updateClaimStatus(scrId);
								claim.setClickable(false);
								claim.setEnabled(false);
								claim.setBackgroundColor(Color.parseColor("#d3d3d3"));
								
								Toast.makeText(ScratchCards.this, "You Scrached already.", Toast.LENGTH_LONG).show();
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							Toast.makeText(ScratchCards.this, "Server error please try later", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(ScratchCards.this, "Server error please try later", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ScratchCards.this, "Server error please try later", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(ScratchCards.this, "Server error please try later", Toast.LENGTH_LONG).show();
			}
		
		}
		
		@Override
		protected String doInBackground(String... params) {
			String scratchCardId = params[0];
			String userId = String.valueOf(MainActivity.userId);
			String rootUrl;
			
			
			// The first-time card's request also carries the "trans_id" stored in TinyDB; other
			// cards send only the card, user, job and gift ids.
			if(isFirstTimeCard){
				String tranId = tDb.getString("trans_id");
				rootUrl = AppConfigSettings.HttpPrefix + AppConfigSettings.scratchCardNew + "scardid="+scrId + "&userid="+userId + "&jobid="+jobId + "&giftid="+giftId + "&transid="+tranId;
			}else{
				rootUrl = AppConfigSettings.HttpPrefix + AppConfigSettings.scratchCardNew + "scardid="+scrId + "&userid="+userId + "&jobid="+jobId + "&giftid="+giftId;
			}
			return KeeperServerInterface.claim(rootUrl);
		}
	}
}
