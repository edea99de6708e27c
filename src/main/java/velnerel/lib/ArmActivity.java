/*
 * Hosts the game's GameView and keeps it in step with the activity lifecycle, while doing
 * UI-thread work that the game asks for through `handler`. Each message's `what` code picks an
 * action, and `obj` carries that action's argument: toasts, wait and info dialogs, purchases,
 * widget views, the soft keyboard, image picking, URLs, calls and store links. `resMsg` is the
 * shared text slot that handler cases fill before `showDialog`, and the dialog callbacks then read
 * it. Gallery and camera requests park a receiver in `imgReceiver`, and `onActivityResult`
 * delivers the image to it. `ShowBanner` creates a top banner ad lazily and toggles it, and
 * `REMOVE_WIDGET` messages can hide it or restore it after a delay.
 */
package velnerel.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.game.ms3.Google.en.R;
import velnerel.game.ms3.Google.en.def;

public class   ArmActivity extends BillingActivity {
	public String TapJoy_AppID="YOUR_TAPJOY_APP_ID";
	public String TapJoy_SKey="YOUR_TAPJOY_SECRET_KEY";
	
	/**
	 * When true, `ShowBanner` tears the banner down instead of showing it, whatever it was asked
	 * to do.
	 */
	public static boolean bAdsFree=false;
	/**
	 * Handler `what` code, separate from the dialog ids below even where the numbers match
	 * (`MSDLG_onQUIT` is also 1).
	 */
	public final static int SHOW_PURCHASEDIALOG=1;
	
	static EditText	_edit;
	final  int TAP2VELNEREL=100;
	/**
	 * Set in `onCreate`; static helpers such as `getBannerHeight` reach the activity through it,
	 * so they must not run before `onCreate`.
	 */
	public static ArmActivity theActivity;
	/**
	 * Dereferenced without a null check by `onBackPressed`, by every lifecycle override and by
	 * `SHOW_KEYBOARD`, so it must be assigned before any of these run.
	 */
	public static GameView mGameView;
	InputMethodManager mImm;
	public boolean bDoArmAuthentication=false;
	public boolean bDoExpireCheck=false;
	protected String strExpiredAt=null;
	
	@Override 	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else so static callers can find the activity as soon as
        // creation starts.
        theActivity=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // `SCREEN_ORIENTATION_SENSOR_PORTRAIT` only exists from API 9, so older devices get fixed
        // portrait instead.
        if ( android.os.Build.VERSION.SDK_INT  < 9) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Registration is requested right away with the configured sender id.
        gcm=new GcmHelper(this,"YOUR_GCM_SENDER_ID");
    	gcm.getRegisterationID();

	}
    
    @Override	public void onBackPressed() {
        // The game view gets the back key first; the quit dialog opens only when it returns false.
        if (!mGameView.onBackPressed())
        	new QuitDialogWithIcons(this).show();
	}
	@Override  protected void onDestroy() {
		// The banner is destroyed before `super.onDestroy` while the view still exists.
		if(mAdView!=null)  mAdView.destroy();
        super.onDestroy();
        mGameView.OnDestroy();
        // Ending the process after teardown means static state such as `theActivity`, `mGameView`
        // and `bAdsFree` does not carry over into a later launch.
        System.exit(1);
	}
	@Override 	protected void onRestart() {
        super.onRestart();
        mGameView.OnRestart();
	}
	@Override  protected void onStart() {
        super.onStart();
        mGameView.OnStart();
	}
	@Override  protected void onResume() {
        super.onResume();
 	    mGameView.OnResume();
 	    // The banner resumes after the game view and is paused before `super.onPause`, so it only
 	    // runs while the activity is in the foreground.
 	    if(mAdView!=null) mAdView.resume();
	}
	@Override  protected void onPause() {
		if(mAdView!=null) mAdView.pause();
        super.onPause();
        mGameView.OnPause();
	}
	@Override  protected void onStop() {
		super.onStop();
        mGameView.OnStop();
	}
	/**
	 * Dialog ids passed to `showDialog`, `removeDialog`, `onCreateDialog` and `onPrepareDialog`.
	 */
	public final static int MSDLG_onERROR =0;
	public final static int MSDLG_onQUIT =1;
	public final static int MSDLG_onWAIT =2;
	public final static int MSDLG_onEvent =3;
	/**
	 * `what` codes for `handler`; the comments on each case give `obj` and `arg1` for that code.
	 */
	public final static int SHOW_SIMPLEDIALOG=0;
	public final static int SHOW_WAITDIALOG=2;
	public final static int GO_SEARCH=3;
	public final static int GO_DOWNLOAD=4;
	public final static int UPDATE_GAMECENTER=5;
	public final static int CALL=100;
	public final static int ADD_WIDGET=101;
	public final static int REMOVE_WIDGET=102;
	public final static int SHOW_KEYBOARD=103;
	public final static int OPEN_GALLERY=104;
	public final static int TAKE_PICTURE=105;
	public final static int GO_URL=106;
	public final static int SHOW_DIALOG=107;
	public final static int TAPJOY_LINK=109;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {  // Used to make dialog, etc..
       @Override  public void handleMessage(Message msg) {
       switch(msg.what) {
        case SHOW_SIMPLEDIALOG:
     	  {
				String strMsg=(String)msg.obj;
				// A message with a newline or more than 12 characters is shown long: "Saved" (5
				// chars) is short, a 13-character text is long.
				Toast toast=Toast.makeText(getApplicationContext(), strMsg, (
						(strMsg.indexOf('\n')!=-1 || strMsg.length()>12))?Toast.LENGTH_LONG:Toast.LENGTH_SHORT); 
						
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
     	  }
           break;
        case SHOW_PURCHASEDIALOG:
    	   // `obj` is handed to `runBillService` unchanged.
    	   runBillService(msg.obj);
    	   break;
        case SHOW_WAITDIALOG:
		    // `resMsg` is stored before `showDialog` so `onPrepareDialog` can show it; `arg1` 1
		    // shows the wait dialog, and any other value removes it, so the next show builds a new
		    // one.
		    resMsg=(String)msg.obj;
            if (msg.arg1 == 1) 
            	showDialog(MSDLG_onWAIT);
            else
                removeDialog(MSDLG_onWAIT);
            break;
		case GO_SEARCH:
			searchMarket();
				break;
		case UPDATE_GAMECENTER:
			UpdateGameCenter((GameCenterData)msg.obj);
				break;
		case GO_DOWNLOAD:
			linkApps((String)msg.obj);
				break;
		case CALL:
	         try {
	             // `obj` is the number appended to "tel:"; any exception while placing the call
	             // ends in a long toast instead.
	             Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+(String) msg.obj));
	             callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             startActivity(callIntent);
	         } catch (Exception e) {
	             Toast.makeText(getApplicationContext(), "전화를 걸 수 없습니다.", 
	                     Toast.LENGTH_LONG).show();
	         }
	 		break;
		case ADD_WIDGET:
	   		{
	   			// The same `MSWidgetLayout` supplies the view and acts as its layout params;
	   			// `OnCreate` runs only after the view is attached.
	   			MSWidgetLayout w=(MSWidgetLayout)msg.obj;
	   			w.getNewInstance(getApplicationContext());
	   			addContentView(w.instance,w);
	   			w.OnCreate();
	   		}
	   		break;
		case REMOVE_WIDGET:
	   		{
	   			// `arg1` is a View visibility value, which also drives the banner: 0 (VISIBLE)
	   			// hides a shown banner, and any other value, e.g. GONE (8), brings the banner back
	   			// after 200 ms.
	   			if(msg.arg1==0) {
					if(mAdViewShow) {mAdView.setVisibility(View.GONE); mAdView.pause();}
	   			}
	   			else if(mAdViewShow) {
	   				// Show the banner again after a short delay, unless it was hidden or taken down meanwhile
	   				Runnable about2VisibleIfRunnable=new Runnable() {
						
						@Override public void run() {
							
							if(mAdViewShow) {
								mAdView.setVisibility(View.VISIBLE);
								mAdView.resume();
							}
							bAbout2Visible=false;
						}
					};
					// Holds `postDelayed`'s result, true once the runnable is queued; while it is
					// set, `ShowBanner(true)` returns early, and the runnable clears it when it
					// runs.
					bAbout2Visible=new Handler().postDelayed(about2VisibleIfRunnable,200);
					
				}
	   			MSWidgetLayout w=(MSWidgetLayout)msg.obj;
	   			if(w.instance!=null)
	   				w.instance.setVisibility(msg.arg1);
	   		}
	   		break;
		case SHOW_KEYBOARD:
	   		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mImm.getInputMethodList();
			 if(mImm!=null) {
			 // Forces the soft keyboard onto the game view; `obj` is an optional ResultReceiver
			 // for the outcome.
			 boolean bResult=mImm.showSoftInput(mGameView,InputMethodManager.SHOW_FORCED,(ResultReceiver)msg.obj);
			 	 Log.d("Velnerel.lib","imm.showSoftInput result="+bResult);
			 }
	   		break;
		case OPEN_GALLERY:
	   		// The receiver is kept until `onActivityResult` handles the request code
	   		// `OPEN_GALLERY`.
	   		imgReceiver=(MSUriReciever)msg.obj;
	        Intent intent =new Intent();
	        intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(intent, OPEN_GALLERY);
	        break;
		case TAKE_PICTURE:
			imgReceiver=(MSUriReciever)msg.obj;
		    Intent intent1=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		    // The camera writes to a fixed DCIM file named package plus "_tmp.jpg", e.g.
		    // "com.x_tmp.jpg"; `onActivityResult` rebuilds the same path to read it back.
		    intent1.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getPublicDCIMFile(getPackageName()+"_tmp.jpg")));
		    startActivityForResult(intent1,TAKE_PICTURE);
		    break;
		case GO_URL:
	   		// `obj` is the URL string opened with ACTION_VIEW.
	   		Uri uri =Uri.parse((String)msg.obj);
	   		Intent i=new Intent(Intent.ACTION_VIEW,uri);
	   		startActivity(i);
	   		break;
		case SHOW_DIALOG:
			resMsg=(String)msg.obj;
    	    showDialog(MSDLG_onEvent);
			break;
		case KAKAO_LINK:
			// `obj` is the message text passed to `kakaoLink`.
			kakaoLink((String)msg.obj);
			break;
        default:
        	break;
        }}
       };

        public final static int KAKAO_LINK=108;
       
       /**
        * Empty here; it receives the `GameCenterData` sent with `UPDATE_GAMECENTER`, so a subclass
        * must override it to act.
        */
       public void UpdateGameCenter(Object obj){
    	   
       }
       public static class GameCenterData{
      		public int nRank;
    		public int nScore;
    		public int nWin;
    		public int nLose;
    		public String strParam;
       }

		/**
		 * Null until the first `ShowBanner(true)`, and set back to null when `bAdsFree` tears the
		 * banner down.
		 */
		protected AdView mAdView;
       /**
        * Last visibility asked for through `ShowBanner`; `REMOVE_WIDGET` restores the banner only
        * when this is true.
        */
       boolean mAdViewShow=false;
       boolean bAbout2Visible=false;
       /**
        * Returns 0 when there is no banner or it is not visible; otherwise it scales the pixel
        * height by `GameView.rY`, e.g. 100 px × 0.5 = 50.
        */
       public static float getBannerHeight() {
    	   AdView mAdView=theActivity.mAdView;
    	   if(mAdView==null || mAdView.getVisibility()!=View.VISIBLE) return 0;
    	   return (mAdView.getHeight())*GameView.rY;
       }
       
       /**
        * Replaced on every show request and told `true` on each ad load.
        */
       protected SimpleCallBack adShowCallback=null;
              
		/**
		 * Callable from any thread; all view changes are posted to the UI thread.
		 */
		public void ShowBanner(final boolean bShow,final SimpleCallBack cb){
    	   if(bAdsFree) {
    		   runOnUiThread(new Runnable() {	
    			   @Override  public void run() {
   	            	if(mAdView!=null && mAdView.getVisibility()==View.VISIBLE) {
   		   				mAdView.setVisibility(View.GONE);
   		   				mAdView.destroy();
   		   				mAdView=null;
   	            	}
   	            	mAdViewShow=false;
   	            	bAbout2Visible=false;
    			}
    		   });    	   
    	   }
    	   else if(bShow && bAbout2Visible) return;
    	   else
    	   runOnUiThread(new Runnable() {	
	           @Override  public void run() {
	            	// Updated on the UI thread, where the handler also reads it.
	            	mAdViewShow=bShow;
	            	if(bShow){
	            		if(mAdView==null)
	            		{	
	            			// Created and added to the content view only once, as a top-aligned
	            			// overlay; later calls only toggle visibility.
	            			mAdView = new AdView(ArmActivity.this);
		   				    // 0x0 is fully transparent, so nothing is drawn over the game before
		   				    // an ad loads.
		   				    mAdView.setBackgroundColor(0x0);
		   				    mAdView.setAdUnitId(def.Admob_BannerUnitID);	
			                mAdView.setAdSize(AdSize.SMART_BANNER);
		   				    mAdView.setAdListener(new AdListener() { // Notify the callback once the ad has loaded.
								@Override public void onAdLoaded() {
									if(adShowCallback!=null) adShowCallback.onResult(true);
									super.onAdLoaded();
								}});
		   				    mAdView.loadAd(new AdRequest.Builder().build());
		   				    FrameLayout.LayoutParams adParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT); 
		   				    adParams.gravity =  Gravity.TOP;
		   				    addContentView(mAdView,adParams);
	            		}
	            		adShowCallback=cb;
	            		mAdView.setVisibility(View.VISIBLE);
	            		mAdView.resume();
	            	}
	            	else if(mAdView!=null) {
	            		mAdView.setVisibility(View.GONE);
	            		mAdView.pause();
	            	}	            }});
        }

       /**
        * Runs on every `showDialog`, while `onCreateDialog` runs only once per id, so this is
        * where a reused dialog picks up the current `resMsg`.
        */
       @Override protected void onPrepareDialog(int id, Dialog dialog) {
           super.onPrepareDialog(id, dialog);
           switch(id){
           case MSDLG_onWAIT: 
 		    ((ProgressDialog)dialog).setMessage(resMsg == null ? GameView.getString(R.string.ms_msg_Loading): resMsg);
          	   break;
           case MSDLG_onEvent:
 		    ((AlertDialog)dialog).setMessage(resMsg);
           	break;
           }
       }
       /**
        * True when at least one activity resolves the intent with the default category.
        */
       public static boolean isIntentAvailable(Context context, Intent intent) {
    	    final PackageManager packageManager = context.getPackageManager();
    	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	    return list.size() > 0;
    	}
       @Override protected Dialog onCreateDialog(int id) {
           Dialog dialog=null;
           switch (id) {
           case MSDLG_onERROR:
           	   // The error dialog has a single button that ends the activity.
           	   dialog = new AlertDialog.Builder(ArmActivity.this).setTitle("System Alert").setMessage(resMsg).setPositiveButton("Quit", new DialogInterface.OnClickListener() {
           	            public void onClick(DialogInterface dlg, int sumthin) {
           	                ArmActivity.this.finish();
           	            }
           	    }).create();
           	   break;
           case MSDLG_onQUIT:
         	   dialog = new AlertDialog.Builder(ArmActivity.this).setTitle(R.string.app_name).setIcon(R.drawable.app_icon).setMessage(GameView.getString(R.string.ms_msg_ConfirmQuit))
       		    .setPositiveButton(GameView.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
           	            public void onClick(DialogInterface dlg, int sumthin) {
           	            	ArmActivity.this.finish();
           	            	// `finish()` does not destroy the activity at once, so the flag is set
           	            	// before `onDestroy` runs.
           	            	GameView.bOnPurpose=true;
           	            }
           	    })
           	    .setNegativeButton(GameView.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
           	        public void onClick(DialogInterface dialog, int which) {
           	        	// Cancel calls `onResume` directly, which also resumes the game view and
           	        	// banner.
           	        	onResume();
           	        }
           	    }).setNeutralButton(R.string.more_games, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int which) {
       	                try{
       	                	//기기에 구글마켓이 설치되어 있는지 확인
       	             	   Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=0000000000000000000"));
       	             	   // The market scheme is tried first, with a web store page as fallback;
       	             	   // any exception is ignored, and the activity finishes either way.
       	             	   if (isIntentAvailable(ArmActivity.this,browseIntent)) {
       	                       startActivity(browseIntent); 
       	             	   }  else 
       	             	   {
       	            		   Intent browseIntent1 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
       	            		   startActivity(browseIntent1);
       	             	   }
       	             } catch (Exception e) {
       	            	 
       	             }
       	        	ArmActivity.this.finish();

       	        }
       	    }).create();
        	   break;
           case MSDLG_onWAIT:
           {
   		    // Indeterminate and not cancelable, so only a later `SHOW_WAITDIALOG` with arg1 other
   		    // than 1 can remove it.
   		    ProgressDialog pd = new ProgressDialog(ArmActivity.this);
   		    pd.setMessage(resMsg == null ? GameView.getString(R.string.ms_msg_Loading): resMsg);
   		    pd.setIndeterminate(true);
   		    pd.setCancelable(false);
   		    return pd;
           }
           case MSDLG_onEvent:
     		    dialog= new AlertDialog.Builder(ArmActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(GameView.getString(android.R.string.dialog_alert_title)).setMessage(resMsg).setPositiveButton(GameView.getString(android.R.string.ok), null).create();
         	break;
           default:
              // Ids not handled here are passed to the superclass.
              dialog = super.onCreateDialog(id);
              break;
           }
           return dialog;
       }

		protected GcmHelper gcm;
		
    public  void startNewActivity(String packageName) {
        // Launches the installed app if it has a launcher intent; otherwise it opens its market
        // details page.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // 패키지 이름을 가진 프로그램이 설치되어 있지 않을 경우
            // 플레이스토어로 이동
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

   /**
    * `defkey.TargetMarket` picks the store whose product page for `strParam` is opened; each case
    * shows a toast if the store cannot be started, and unknown values do nothing.
    */
   public void linkApps(String strParam)
   {
	Intent intent=new Intent();
	switch(defkey.TargetMarket) {
	case 1: // T store
	  try{
		// 타 어플 실행 
	      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
    	  intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040"); 
    	  intent.setAction("COLLAB_ACTION"); 
 	      // For market 1 the id gets "/0" appended, so "ABC" is sent as the bytes of
 	      // "PRODUCT_VIEW/ABC/0".
 	      strParam+="/"+"0";
    	  intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+strParam).getBytes()); 
    	  intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); 
    	  startActivity(intent);
	  } catch (Exception e) {
		  Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
	  }
	  break;
	case 3: // olleh store
   	   try{
   	    intent.setAction(Intent.ACTION_VIEW); 
   	    intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront"); 
   	 	    intent.putExtra("CONTENT_TYPE", "APPLICATION"); 
   	    intent.putExtra("P_TYPE", "c");
    	intent.putExtra("P_ID", strParam);
    	intent.putExtra("N_ID", "A001006");
   	    startActivity(intent); 
   	 } catch (Exception e) {
   	   Toast.makeText(getApplicationContext(), "Olle Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
   	 }
   	 break;
	// Markets 2, 5 and 6 share one store and use whichever of its two package names is installed.
	case 2:
   	 case 5:
   	 case 6:
   	  try{
   	    // LG 프리미엄 스토어(OZ스토어)
   	    if(GameView.isInstalledPackage("android.lgt.appstore"))intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
   	    else intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.Store");
   	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
   	    intent.putExtra("payload", "PID="+strParam); 
   	    startActivity(intent);
   	   } catch (Exception e) {
   	    Toast.makeText(getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
   	  }
   	  break;
	case 4: // Google Play
		   	try{
		   		intent.setAction(Intent.ACTION_VIEW);
		   	    intent.setData(Uri.parse("market://details?id="+strParam));
		   	    startActivity(intent);
		   	  } catch (Exception e) {
		   		Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
		   	  }
		   break;
	case 7: // Samsung Apps
		  try{
			  intent.setData(Uri.parse("samsungapps://ProductDetail/"+strParam));
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			   	 startActivity(intent);
			  } catch (Exception e) {
			   		Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
			 }
		  break;
	default:
		  break;
	}
  }


	/**
	 * Uses the same market selector as `linkApps`, but here markets 5 and 6 go to the Play
	 * publisher search instead of sharing market 2's case.
	 */
	private void searchMarket() {
		Intent intent=new Intent();
		 switch(defkey.TargetMarket) {
			case 1: // T store
				try{
				    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			  	    intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040"); 
			  		intent.setAction("COLLAB_ACTION"); 
			  		intent.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/예제게임즈".getBytes()); 
			  		intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); 
			  		startActivity(intent);
			  	
				}catch(java.lang.Exception e)
				{
					Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
				}
		      break;
			case 3: // olleh store
				try{
					intent.setAction(Intent.ACTION_VIEW);
					intent.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
					intent.putExtra("N_ID", "A");
					intent.putExtra("KEYWORD", "예제게임즈게임");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Olle Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
				}
	   		   break;
			case 2: // LG U+ store
	   	   	  try{
	   			   	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	   			   	if(GameView.isInstalledPackage("android.lgt.appstore"))intent.setClassName("android.lgt.appstore", "android.lgt.appstore.SearchResultList");
	   			   else intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.SearchResultList");
	   		   		intent.putExtra("Recognition", true); 
	   		   		intent.putExtra("SearchWord", "예제게임즈"); 
	   		   		startActivity(intent); 
	   		   } catch (Exception e) {
	   		    Toast.makeText(getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
	   		  }
	   		  break;
			
			case 7: // Samsung Apps
				  try{
					  intent.setData(Uri.parse("samsungapps://MainPage/"));
				      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					  startActivity(intent);
					  } catch (Exception e) {
					   		Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
				 }
				  break;
	        case 4:
	        case 5:
	        case 6: try{
				      	intent.setAction(Intent.ACTION_VIEW);
				   	  intent.setData(Uri.parse("market://search?q=pub:EXAMPLEGAMES"));
				   	  startActivity(intent);
				   	 } catch (Exception e) {
				   		Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
				   	 }
				     break;
				default:
				     break;
	        }
	}
		 
	MSUriReciever imgReceiver=null;
	/**
	 * Creates the public DCIM directory if needed and ignores the result of `mkdirs`; the returned
	 * File is not created.
	 */
	private File getPublicDCIMFile(String strFileName){
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		path.mkdirs();
		File file = new File(path, strFileName);
		return file;
	}
	/**
	 * Results are consumed only while a receiver is pending; all other results go to the
	 * superclass.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case OPEN_GALLERY:
			// A cancelled gallery pick never calls the receiver, unlike the camera case, which
			// reports null.
			if (imgReceiver != null) {
				if (resultCode == RESULT_OK) {
					Uri uriImage = data.getData();
					imgReceiver.onReceive(uriImage);
				}
				// Cleared so a later result cannot reach a receiver that was already answered.
				imgReceiver = null;
				return;
			}
			break;
		case TAKE_PICTURE:
			if (imgReceiver != null) {
				if (resultCode == RESULT_OK) {
					File file=getPublicDCIMFile(getPackageName() + "_tmp.jpg");
					  
					imgReceiver.onReceive(Uri.fromFile(file));
					// The temp photo is deleted as soon as `onReceive` returns, so the receiver
					// must read or copy it during that call.
					file.delete();
				} else {
					imgReceiver.onReceive(null);
				}
				imgReceiver = null;
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void kakaoLink(String strMesssage){
		// The execute URL carries the package name and this device's `MSNetwork.UUID`, and it is
		// sent both as the link and as the Android `executeurl`.
		String strExecute="EXAMPLEGAMES://"+getPackageName()+"?uuid="+MSNetwork.UUID(this);
        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
        // OS별 설치/실행 URL: android는 안드로이드 마켓, ios는 앱스토어
        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", "market://details?id="+PID);
        metaInfoAndroid.put("executeurl", strExecute);
        metaInfoArray.add(metaInfoAndroid);

        Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        metaInfoIOS.put("os", "ios");
        metaInfoIOS.put("devicetype", "phone");
        metaInfoIOS.put("installurl", "https://itunes.apple.com/us/app/id000000000?l=ko&ls=1&mt=8");
        metaInfoIOS.put("executeurl", "ExamplegamesAppMosam3://uuid="+MSNetwork.UUID(this));
        metaInfoArray.add(metaInfoIOS);

        KakaoLink kakaoLink =KakaoLink.getLink(getApplicationContext());

        // When the KakaoLink intent is not available, an info dialog is shown through `resMsg` and
        // nothing is sent.
        if (!kakaoLink.isAvailableIntent()) {
       	 resMsg="카카오톡이 설치되지 않았습니다.";
    	 showDialog(MSDLG_onEvent);
       	 return;
        }
        try {
			// The app's version name is looked up from the package manager for the link.
			kakaoLink.openKakaoAppLink(this, strExecute, strMesssage, getPackageName(),getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "모바일삼국지3","UTF-8", metaInfoArray);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}



	/**
	 * Marks ads as blocked by storing -1 under "Last Shown" in a preferences file named package,
	 * identifier and ".AdInfo", e.g. "com.x.store.AdInfo"; `commit` writes it synchronously.
	 */
	public void disableAds(String strStoreIdentifier){
		SharedPreferences sp=getSharedPreferences(getPackageName()+"."+strStoreIdentifier+".AdInfo", 0);
		SharedPreferences.Editor edit=sp.edit();
		edit.putLong("Last Shown",-1);
		edit.commit();
	}
	
	public boolean isAdBlocked(String strStoreIdentifier){
		SharedPreferences sp=getSharedPreferences(getPackageName()+"."+strStoreIdentifier+".AdInfo", 0);
		// Unset entries read as 0, so only a prior `disableAds` with the same identifier makes
		// this true.
		return sp.getLong("Last Shown", 0)==-1;
	}
	
	
}
