/*
 * Lets the user edit a profile (nickname, sex, birthday, height, weight, hobby, avatar, and
 * password for login type 0) and posts the changes to a server. initView loads the stored UserInfo
 * through SharedPreferencesUtils, fills the text views, and takes the avatar from ImageCache or
 * starts an ImageDownload task. Each row's click opens a picker or dialog whose submit callback
 * writes both the TextView and the shared userInfo. That makes userInfo the one record the save
 * button later sends. A new avatar goes from onActivityResult into a crop request and ends as
 * Base64 text in photoBase64. Both network calls run in AsyncTasks that post form maps through one
 * shared HttpClientUtil.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;
import com.garmevio.common.ConversionBean2Map;
import com.garmevio.common.Effect_Click;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.PVDataUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.garmevio.model.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnebex.cache.ImageCache;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.http.ImageDownload;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.popup.BasePopupWindow.onSubmitListener;
import com.galnebex.popup.DatePickerView;
import com.galnebex.popup.OnePickerView;
import com.galnebex.popup.OnePickerViewNoCycle;
import com.galnebex.popup.PicSelectView;
import com.galnebex.popup.PromptDialog;
import com.galnebex.popup.PwdPromptDialog;
import com.galnebex.popup.TwoPickerView;
import com.galnebex.utils.ImageUtils;
import com.galnebex.utils.StringUtils;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInfoActivity extends InBaseActivity implements OnClickListener{
	
	private SharedPreferencesUtils spu;
	/**
	 * In-memory profile that every picker callback changes; after a successful save it is replaced
	 * by the server's copy and written back to local storage.
	 */
	private UserInfo userInfo;
	private PicSelectView picSelect;
	private PwdPromptDialog pwdPrompt;
	private PromptDialog prompt;
	private DatePickerView datePV;
	private Button saveInfoBtn;
	private OnePickerView heightPV;
	/**
	 * Base64 text of the last cropped avatar, encoded at quality 100; it stays null until a crop
	 * result arrives and is sent as HeadImage on save.
	 */
	private String photoBase64;
	private HttpClientUtil httpClient;
	
	private TwoPickerView weightPV;
	private OnePickerViewNoCycle sexPV;
	private OnePickerViewNoCycle hoobyPV;
	
	private TextView nikeName;	
	private TextView sex;
	private TextView birthday;
	private TextView stature;
	private TextView weight;
	private TextView hooby;
	
	private ImageView userPhoto;
	/**
	 * Avatar download started in initView; it is cancelled when a new photo is cropped or the
	 * activity is destroyed, so its callback cannot overwrite a newer image.
	 */
	private ImageDownload imgDownload;
	/**
	 * Set by the picture picker's callback and read when request code 1 returns, because that
	 * result is handled without looking at the returned Intent.
	 */
	private Uri tempPicSelectUri;
	

	@Override
	public void onClick(View v) {

		 // Each case builds a fresh popup seeded with the row's current text, so the picker opens
		 // at the value on screen; all popups are anchored at the bottom of R.id.main.
		 switch(v.getId()){
			 
				 case R.id.aidu_person_info_photo : 
					 
					 picSelect = new PicSelectView(this,new PicSelectView.PicOnSelectListener() {
						 
						 @Override
						 public void onSelect(Uri uri) {
							 tempPicSelectUri = uri;
						 }
					 });
					 picSelect.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					 
					 break;
				 case R.id.aidu_person_info_nikename_ivbtn  :
					 prompt = new PromptDialog(this
							 ,CommUtils.getString(this,R.string.aidu_person_nikename)
							 ,nikeName.getText().toString().trim()
							 ,new onSubmitListener() {					
								@Override
								public void onSubmit(String text) {
									
									// An empty name is rejected with an alert and the dialog stays
									// open; only a non-empty name is stored and closes it.
									if(text != null && !text.equals("")){
										
										nikeName.setText(text);
										userInfo.setNickName(text);
										prompt.dismiss();
										
									}else{
										
										VDNotic.alert(PersonInfoActivity.this,R.string.aidu_person_nikename_null);
									}
								
								}
							 });
					 
					 prompt.show();					 
					 break;				 
				 case R.id.aidu_person_info_sex_ivbtn  :
					 
					 sexPV = new OnePickerViewNoCycle(this,PVDataUtils.getSexData()
							 ,sex.getText().toString().trim(),new onSubmitListener() {
								
								@Override
								public void onSubmit(String text) {
									
									sex.setText(text);
									// The picked display label is mapped back to the numeric sex
									// code kept on userInfo.
									userInfo.setSex(PVDataUtils.getSex(text));
									
								}
							});		
					 
					 sexPV.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		 
					 break; 
				
				 case R.id.aidu_person_info_birthday_ivbtn  :

					 datePV = new DatePickerView(this,new onSubmitListener() {
						 
						 @Override
						public void onSubmit(String text) {
							birthday.setText(text);
							userInfo.setBirthDay(text);
						}
					},birthday.getText().toString().trim());		 
					
					 datePV.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					 break; 
				 case R.id.aidu_person_info_stature_ivbtn  :
					 
					 heightPV = new OnePickerView(this,PVDataUtils.getHeightData()
							 ,stature.getText().toString().trim(),new onSubmitListener() {
								
								@Override
								public void onSubmit(String text) {
									
									stature.setText(text);
									userInfo.setStature(Integer.parseInt(text));
									
								}
							});		 
					 
					 heightPV.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
					 
					 break;
				 case R.id.aidu_person_info_weight_ivbtn  :
					 
					 // Splits the shown weight into whole and fractional parts to preselect both
					 // wheels, e.g. "65.5" gives "65" and "5".
					 String[] w = get2Weight();
					 				 
					 weightPV = new TwoPickerView(this,PVDataUtils.getWeightData1(),PVDataUtils.getWeightData2()
							 ,w[0],w[1]
							 ,new onSubmitListener() {
								
								@Override
								public void onSubmit(String text) {
									
									weight.setText(text);
									// The two-wheel picker returns a single string, which is
									// parsed as a float.
									userInfo.setWeights(Float.parseFloat(text));
									
								}
							});
					 
					 weightPV.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					 
					 break; 
				 case R.id.aidu_person_info_hobby_ivbtn  :
					 
					 hoobyPV = new OnePickerViewNoCycle(this,PVDataUtils.getHoobyData()
							 ,hooby.getText().toString().trim(),new onSubmitListener() {
								
								@Override
								public void onSubmit(String text) {
									
									hooby.setText(text);
									userInfo.setHobby(text);
									
								}
							});		 
					 
					 hoobyPV.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					 
					 break;	 
					 
      			case R.id.aidu_person_pwd_div :
						 
						 pwdPrompt =  new PwdPromptDialog(this,CommUtils.getString(this,R.string.aidu_person_modfiy_pwd)
								 ,new onSubmitListener() {
									
									@Override
									public void onSubmit(String text) {
										
										// text holds "oldPwd;newPwd"
										String[] pwds = text.split("\\;");
										// The password change is posted off the UI thread; the
										// dialog stays open until the server reports status 1.
										new ModifyPwdAsyncTask().execute(new String[]{pwds[0],pwds[1]});
										
									}
								});
						 
						 pwdPrompt.show();
						 
						 break;					 
				 				 
			} 	 
				 
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
    	 		
    	// Result code 0 is Activity.RESULT_CANCELED, so a cancelled picker or crop leaves the
    	// current photo as it is.
    	if(resultCode ==0){
    		
    		return;
    	}  	

    	// Request 1 is answered from tempPicSelectUri instead of the Intent, so it is checked
    	// before the null test on data.
    	if(requestCode == 1){
    		startPhotoZoom(tempPicSelectUri);     		
    	}
    	
    	if(data == null)return;
    	
    	// Request 2 carries the chosen image's Uri in data; requests 1 and 2 both lead into the
    	// crop step, which reports back as request 3.
    	if (requestCode == 2) { 
    		startPhotoZoom(data.getData());
        }else if (requestCode == 3) { 

            Bundle extras = data.getExtras(); 
            if (extras != null) { 

                // The crop asked for return-data, so the cropped bitmap comes back in the extras
                // under "data" rather than as a file.
                Bitmap photo = extras.getParcelable("data");

                photoBase64 = ImageUtils.bitmap2Base64(photo,100);
                userPhoto.setImageBitmap(photo); 
                
                if(imgDownload != null && !imgDownload.isCancelled()){ 
	                
                	imgDownload.cancel(true); 
                	                	   
                }
                // The encoded image is also stored in the imageUrl field of userInfo, so a profile
                // saved locally keeps the new photo.
                userInfo.setImageUrl(photoBase64);
            }             
        }             

        super.onActivityResult(requestCode, resultCode, data);  
    }  
    
    
   
    /**
     * Starts the system crop activity on the given image with a 1:1 aspect ratio and a 100x100
     * output, and asks for the bitmap to be returned inline; the result comes back to
     * onActivityResult as request code 3.
     */
    public void startPhotoZoom(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP"); 

        intent.setDataAndType(uri, "image/*"); 
        
            intent.putExtra("crop", "true"); 
            intent.putExtra("aspectX", 1); 
            intent.putExtra("aspectY", 1); 
            intent.putExtra("outputX", 100); 
            intent.putExtra("outputY", 100); 
            intent.putExtra("return-data", true);                    
    
        startActivityForResult(intent, 3);    
     }
    
	@Override
	protected View initView(Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_setting_person_info,null);
		
		((ViewGroup)view.findViewById(R.id.aidu_person_info_birthday_ivbtn)).setOnClickListener(this);		
		((ViewGroup)view.findViewById(R.id.aidu_person_info_sex_ivbtn)).setOnClickListener(this);
		((ViewGroup)view.findViewById(R.id.aidu_person_info_stature_ivbtn)).setOnClickListener(this);
		((ViewGroup)view.findViewById(R.id.aidu_person_info_weight_ivbtn)).setOnClickListener(this);
		((ViewGroup)view.findViewById(R.id.aidu_person_info_hobby_ivbtn)).setOnClickListener(this);
		((ViewGroup)view.findViewById(R.id.aidu_person_info_nikename_ivbtn)).setOnClickListener(this);
		
		userPhoto = (ImageView)view.findViewById(R.id.aidu_person_info_photo);
		userPhoto.setOnClickListener(this);
		
		nikeName = (TextView)view.findViewById(R.id.aidu_person_nikename_tv);
		sex = (TextView)view.findViewById(R.id.aidu_person_sex_tv);
		birthday = (TextView)view.findViewById(R.id.aidu_person_birthday_tv);
		stature = (TextView)view.findViewById(R.id.aidu_person_stature_tv);
		weight = (TextView)view.findViewById(R.id.aidu_person_weight_tv);
		hooby = (TextView)view.findViewById(R.id.aidu_person_hooby_tv);
		
		spu = new SharedPreferencesUtils();
		userInfo = spu.local2UserInfo(this);
		
		// The password row is shown and made clickable only for login type 0; a null login type
		// leaves it as the layout defines it.
		if(userInfo.getLoginType() != null && userInfo.getLoginType() == 0){
		
			ViewGroup pwdModify=  (ViewGroup)view.findViewById(R.id.aidu_person_pwd_div);
			view.findViewById(R.id.aidu_person_pwd_div).setVisibility(View.VISIBLE);		
	    	pwdModify.setOnClickListener(this);
	    	
		}
		
		nikeName.setText(userInfo.getNickName());
		// The stored numeric sex code is turned into its display label, the reverse of the mapping
		// used when the picker submits.
		sex.setText(PVDataUtils.getSex(userInfo.getSex().intValue()));		
		birthday.setText(userInfo.getBirthDay());
		// A missing height or weight shows as empty text, which get2Weight turns into no
		// preselection.
		stature.setText(userInfo.getStature()== null?"":userInfo.getStature().toString());
		weight.setText(userInfo.getWeights()== null?"":userInfo.getWeights().toString());
		hooby.setText(userInfo.getHobby());
		
		String imgUrl = userInfo.getImageUrl();		
		
		
		// The in-memory ImageCache is checked first under a key derived by StringUtils.changeCode;
		// a download starts only on a cache miss.
		if(!(imgUrl == null || "".equals(imgUrl)) ){
			
			
			Bitmap bitMap = ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
			
			
			if(bitMap == null){

				imgDownload = new ImageDownload(new ImageCallbackListener(){

					@Override
					public void imageLoaded(Bitmap bitmap, Object tag) {
						
						// A failed download, which gives a null bitmap, falls back to the default
						// avatar drawable.
						if(bitmap == null){
							userPhoto.setImageResource(R.drawable.user_default_photo);
						}else{
							userPhoto.setImageBitmap(bitmap);
						}
										
					}								
				});
				
				imgDownload.execute(imgUrl,userInfo.getUserId(),"LRU");
				
			}else{
				userPhoto.setImageBitmap(bitMap);
			}
		}
		
		httpClient = new HttpClientUtil();
		
		saveInfoBtn = (Button)view.findViewById(R.id.aidu_header_rightbtn);
		saveInfoBtn.setText(R.string.aidu_ym_btn_save);
		saveInfoBtn.setVisibility(View.VISIBLE);
		
		// Save sends the whole userInfo, including every picker edit made since the screen opened.
		saveInfoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new UpdateUserInfoAsyncTask().execute("");
			}
		});
		saveInfoBtn.setOnTouchListener(Effect_Click.getInstance());
		
		return view;
	}
	
	
	/**
	 * Posts the old and new password with the user id, then shows the message that
	 * RequestErrorCode maps from the returned status.
	 */
	private class ModifyPwdAsyncTask extends AsyncTask<String,Void,String>{
				
        @Override
        protected String doInBackground(String... params) {  
        	
        	String oldPwd = params[0];
        	String newpwd = params[1];

        	Map<String, String>paramsM = new HashMap<String, String>();
        	paramsM.put("Pwd", oldPwd); 
        	paramsM.put("NewPwd", newpwd);	
        	paramsM.put("UserID", userInfo.getUserId());	

            return httpClient.sendPost("http://203.0.113.1:8001/Handler/Login/Ashx_PwdUpdate.ashx",paramsM);
        }

        @Override  
        protected void onPostExecute(String result){
        	super.onPostExecute(result);
        	   
        	RequestResult rs = JSON.parseObject(result,RequestResult.class);
          
	        if(rs != null){
	                  
	           VDNotic.alert(PersonInfoActivity.this,RequestErrorCode.getInstance().get(rs.getStatus()).intValue());
	                  
	           // Only status 1 closes the password dialog, so after any other status the user can
	           // try again.
	           if(rs.getStatus() == 1){
	        	   pwdPrompt.dismiss();            	   
	           }          	           
	        }
        }
    }
		
	private class UpdateUserInfoAsyncTask extends AsyncTask<String,Void,String>{
		
		private ProgressDialog alertDialog;
       
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			alertDialog =
				PromptManager.getProgressDialog(PersonInfoActivity.this, "",R.string.aidu_person_save_info);
		}

		@Override  
        protected String doInBackground(String... params) {  
        	         	
	        ConversionBean2Map bean2Map = new ConversionBean2Map();  
	                  	
	        // userInfo4Params2 flattens the bean into string fields; HeadImage is added on top and
	        // is null when no photo was cropped.
	        Map<String, String>paramsM = bean2Map.userInfo4Params2(userInfo); 
	        paramsM.put("HeadImage", photoBase64);	
	        
	       
            return httpClient.sendPost("http://203.0.113.1:8001/Handler/Login/Ashx_UserListUpdte.ashx",paramsM);
        }

        @Override  
        protected void onPostExecute(String result){

        	alertDialog.dismiss();
        	
        	// The response is parsed twice: as a generic object to reach the PersoInfModel array,
        	// and as RequestResult to read the status.
        	JSONObject jsonObj = JSONObject.parseObject(result);
        	
        	RequestResult rs = JSON.parseObject(result,RequestResult.class);
        	
           if(rs != null ){

        	   if(rs.getStatus() == 1){
        		   
        		   // On status 1 the first UserInfo in PersoInfModel replaces the local copy; an
        		   // empty list keeps the edited copy, which is saved either way.
        		   List<UserInfo> userList = JSON.parseArray(jsonObj.getString("PersoInfModel"),UserInfo.class);
            	   
            	   if(userList != null && userList.size() > 0){
            		   userInfo = userList.get(0);
            	   }                		     			                 	   
                   
            	   spu.userInfo2Local(PersonInfoActivity.this, userInfo);
            	   Intent intent = new Intent();
            	   
            	   intent.setAction("action.aidu.refresh.basedata");
            	   // The refresh broadcast lets other screens reload the saved profile; the second
            	   // broadcast goes out only while AiduApplication.currentDevice is set.
            	   sendBroadcast(intent);
            	   
            	   if(AiduApplication.currentDevice != null)
            		   sendBroadcast(new Intent("action.aidu.send.setUserInfo"));
            	   
            	   VDNotic.alert(PersonInfoActivity.this, R.string.aidu_person_info_save_success);
            	                  	   
        	   }else{            		   
        		   VDNotic.alert(PersonInfoActivity.this,RequestErrorCode.getInstance().get(rs.getStatus()).intValue());
        	   }           	           
           }           
        }
    }
	
	  /**
	   * Keeps at most one digit after the dot: "65.25" gives {"65","2"}, "70" gives {"70",""}, and
	   * empty text gives two empty strings.
	   */
	  private String[] get2Weight(){
		  
		 String w =  weight.getText().toString();
		   
		 String[] parts = new String[]{"",""};
		
		 if(w == null || "".equals(w))return parts;
		 
		 int dot = w.indexOf(".");
		 
		 if(dot != -1){
			parts[0] =  w.substring(0,dot);
			parts[1] =  w.substring(dot+1,dot+2);
		 }else{
			 parts[0] = w;
			 parts[1] = "" ;
		 }		 
		 return parts;		 		 
	  }
	
	  @Override  
	    protected void onDestroy() {      	   	      	      	   
	    	    	
	    	super.onDestroy(); 
	    	
	    	// A cancelled AsyncTask does not run its completion callback, so the download cannot
	    	// touch the views of a destroyed activity.
	    	if(imgDownload != null  && !imgDownload.isCancelled()){  
                
	    		imgDownload.cancel(true);
	    	
	    	} 
	    }
}
