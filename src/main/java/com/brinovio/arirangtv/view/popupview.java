/*
 * Title-less dialog that shows a remote image and acts on taps. The constructor inflates the
 * layout, wires two click listeners and starts a background download whose URL travels on the
 * image view's tag. Tapping the image reads a link type and URL from BrinovioAPI.INSTANCE and
 * opens a screen or the browser. The close button saves today's date to preferences when the
 * checkbox is ticked. Both paths then dismiss.
 */
package com.brinovio.arirangtv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.onair.OnAirActivity;
import com.brinovio.arirangtv.program.ProgramActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Image popup whose picture, click action and link all come from BrinovioAPI.INSTANCE.
 */
public class popupview extends Dialog{
	
	/**
	 * Image view that shows the downloaded picture and carries its URL in its tag.
	 */
	ImageView mChart = null;
	CheckBox mCheckBox = null;
	ImageView mImgBtn = null;        
	private Context mContext = null; 
	

	 public popupview(Context context) {
	  super(context);
	  mContext = context;
	  // 다이얼로그 외부 화면 흐리게 표현
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  // Translucent background lets the screen behind stay visible around the popup.
	  getWindow().setBackgroundDrawableResource(R.color.translucent_black);
	  setContentView(R.layout.dialog_activity);
	  
	     mChart = (ImageView)findViewById(R.id.popupimg);
	     mCheckBox = (CheckBox)findViewById(R.id.check1);
	     mImgBtn = (ImageView)findViewById(R.id.imgbtn);
	     
	     mImgBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Only a ticked checkbox records the date; otherwise nothing is stored and the
				// popup simply closes.
				if (mCheckBox.isChecked()) {
					  
					  // Stores the date as "yyyy-MM-dd", for example 2-digit month and day, in the
					  // private "aring" preferences under "popup_date".
					  SimpleDateFormat currentTime = new SimpleDateFormat ( "yyyy-MM-dd");
					  Calendar c = Calendar.getInstance();
					  SharedPreferences mPref = mContext.getSharedPreferences("aring", 0);
					  SharedPreferences.Editor editor = mPref.edit();
					  
					  editor.putString("popup_date", currentTime.format(c.getTime()));
					  // commit writes synchronously before the dialog is dismissed.
					  editor.commit();
				 } 
				
				dismiss();
			}
	    	 
	     });
	     
	     mChart.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					 
					// The link status must be a numeric string; a non-number makes parseInt throw.
					int nType = Integer.parseInt(BrinovioAPI.INSTANCE.getPopupLinkStatus());
					String url = BrinovioAPI.INSTANCE.getPopupLinkUrl();
					
					
					// Type 1 opens ProgramActivity with the URL as "program_url", type 2 hands it
					// to an ACTION_VIEW intent, type 4 opens OnAirActivity; any other value only
					// dismisses.
					if(nType==1){//in app
						  Intent intent = new Intent(mContext, ProgramActivity.class);
						  intent.putExtra("program_url", url);
						  mContext.startActivity(intent);
					}else if(nType==2){	//out app
						Intent intent = new Intent( Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
					 	  
						if (intent != null) { 
						mContext.startActivity(intent);
						}
					}
					else if(nType==4){ 
 						Intent intent = new Intent(mContext, OnAirActivity.class);
 						mContext.startActivity(intent);
					}
					
					 dismiss();
				}
			});
	     
	     // The URL is put in the tag before execute so doInBackground can read it from the view it
	     // receives.
	     mChart.setTag(BrinovioAPI.INSTANCE.getPopupImgUrl());
	     new DownloadImagesTask().execute(mChart);
	      
	}

	 
		
		
	/**
	 * Downloads the bitmap off the main thread and sets it on the image view in onPostExecute,
	 * which runs on the UI thread.
	 */
	public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
		
		   ImageView imageView = null;
		   
		   @Override
		   protected Bitmap doInBackground(ImageView... imageViews) {	    	
		       // The view is kept in a field so onPostExecute can reach it later.
		       this.imageView = imageViews[0];
		       return download_Image((String)imageView.getTag());       		 
		   }
		   
		   @Override
		   protected void onPostExecute(Bitmap result) {
		       imageView.setImageBitmap(result);
		   }
		
		   /**
		    * Opens an HTTP connection to the URL and decodes the stream; any exception leaves the
		    * bitmap null, and that null is what the view receives.
		    */
		   private Bitmap download_Image(String url) {		
		       Bitmap bmp =null;
		       try{
		           URL imageUrl = new URL(url);
		           HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
		           InputStream is = con.getInputStream();
		           bmp = BitmapFactory.decodeStream(is);
		       }catch(Exception e){}
		       return bmp;
		   }
	  }

}
