/*
 * Gathers static Android helpers: dp/px conversion, a version code kept in private shared
 * preferences that drives a one-time update dialog, intents for links, the store page, sharing and
 * feedback email, package checks, picture-file naming and on-screen hit testing of views. The only
 * shared state is the public activity list and the value stored under the "version" key.
 * checkAppUpdate reads that key through getSavedVersionCode and rewrites it through
 * saveVersionCode before showing the dialog, so the dialog appears once per version increase. The
 * intent helpers catch launch failures, so callers see no exception from them.
 */
package com.evrarel.lonpic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.evrarel.lonpic.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	
	/**
	 * Activities that callers add here are finished together by finishAllActivities; no code in
	 * this class removes entries, so the list keeps every reference added to it.
	 */
	public static final ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Name of the private preferences file that holds the last seen version code under the key
	 * "version".
	 */
	public static String prefsName = "app_version_tag";
	/**
	 * Gives a two-digit year, month, day, hour, minute and second joined by dashes, for
	 * createPictureFile; it formats in the default locale.
	 */
	private static SimpleDateFormat dateFormat =  new SimpleDateFormat("yy-MM-dd-HH-mm-ss");

	/**
	 * dp to px
	 */
	public static int dpToPx(Context context,float dp) {
	   // applyDimension multiplies dp by the display density and the cast truncates: at density
	   // 1.5, 3 dp gives 4.5 and returns 4.
	   return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * px to dp
	 */
	public static int pxToDp(Context cxt, float pxValue) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for non-negative input: 5 px at density 2.0
        // gives 2.5 + 0.5 = 3.0, so 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }
	
	public static int getSavedVersionCode(Context context){
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved, so on a fresh install any positive version code counts
		// as newer.
		return  sp.getInt("version", 0);
	}
	
	/**
	 * Check the app update
	 */
	public static AlertDialog checkAppUpdate(Activity activity){
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			int savedVersionCode = getSavedVersionCode(activity);
			// Because the code is saved before the dialog is built, a later call with the same
			// version code returns null; only a strictly higher installed code brings the dialog
			// back.
			if(savedVersionCode < packageInfo.versionCode){
				saveVersionCode(activity, packageInfo.versionCode);
				return buildUpdateDialog(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means either no newer version was detected or the package lookup threw.
		return null;
	}
	
	public static String getAppVersionName(Context context){
		// Returned only when the package lookup throws NameNotFoundException.
		String version = "1.0";
		try {
			String pkName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static void saveVersionCode(Context context , int version){
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("version", version);
		// commit writes synchronously, so the next getSavedVersionCode read sees the new value.
		editor.commit();
	}
	
	public static void finishAllActivities(){
		for (Activity activity : activities) {
			// Skips null slots and activities already finishing; the list itself is left as it is.
			if(activity != null && !activity.isFinishing()){
				activity.finish();
			}
		}
	}
	
	
	public static String concat(Object... strs) {
		StringBuffer str = new StringBuffer();
		// A null varargs array yields an empty string; null elements are appended as the text
		// "null".
		if (strs != null) {
			for (Object string : strs) {
				str.append(string);
			}
		}
		return str.toString();
	}
	
	public static void openUrl(Context context , String url){
		try {
			Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets the start work from a non-activity context; any failure, such as no
			// app for the URI, is silently ignored.
			iMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(iMarket);
		} catch (Exception e) {
		}
	}
	
	
	public static void openMarket(Context context , String packageName){
		if(TextUtils.isEmpty(packageName)){
			// A null or empty name falls back to this app's own package.
			packageName = context.getPackageName();
		}
		try {
			Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
			iMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(iMarket);
		} catch (Exception e) {
			// When no app handles the market scheme, the same package is opened as a web store
			// address instead.
			openUrl(context, AppUtils.concat("https://play.google.com/store/apps/details?id=", packageName));
		}
	}
	
	public static void shareContent(Context context ,String title, String content , String attach){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, content);
		i.setType("text/plain");
		if(!TextUtils.isEmpty(attach)){
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_STREAM,  Uri.parse(AppUtils.concat("file://" , attach)));
		}
		// The chooser always shows the app picker; the chooser, not the inner intent, gets
		// NEW_TASK so it can start from any context.
		Intent chooseIntent = Intent.createChooser(i, context.getString(R.string.domo_share_by));
		chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooseIntent); 
		} catch (Exception e) {
		}
	}
	
	public static void sendFeedbackEmail(Context context  , String localEmail) {
		try {
			Locale locale = Locale.getDefault();
			String appName = context.getApplicationInfo()
					.loadLabel(context.getPackageManager()).toString();
			String subject = concat(appName, "-v",
					AppUtils.getAppVersionName(context));

			if(TextUtils.isEmpty(localEmail)){
				// A null or empty address falls back to the built-in support address.
				localEmail = "support@mail.example";
			}
			Uri uri = Uri.parse(AppUtils.concat("mailto:" , localEmail));
			StringBuilder sd = new StringBuilder();
			// Leading blank lines leave room for the user's message above a separator and the
			// device details: model, OS release, app version, locale country and language, and
			// package name.
			sd.append("\n\n\n\n").append("---------------------------")
					.append("\nModel:").append(android.os.Build.MODEL)
					.append("\nSDK:").append(android.os.Build.VERSION.RELEASE)
					.append("\nVersion:").append(AppUtils.getAppVersionName(context))
					.append("\nCountry:").append(locale.getCountry())
					.append("\nLanguage:").append(locale.getLanguage())
					.append("\npkg:").append(context.getPackageName());
			// SENDTO with a mailto URI limits the handlers to email apps.
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, sd.toString());
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static AlertDialog buildUpdateDialog(Activity activity){
		// show() puts the dialog on screen at once, so the caller gets a visible dialog; being
		// non-cancelable, it closes only through the OK button, whose null listener just dismisses
		// it.
		AlertDialog updateDialog = new AlertDialog.Builder(activity)
		.setMessage(R.string.domo_update_content)
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(false)
		.show();
		return updateDialog;
	}
	
	/**
	 * Is GooglePlus preferred ?
	 */
	public static boolean isGooglePlusPreferred(Context context){
		// True only when the first package is absent and the second is present; every other
		// combination returns false.
		if(!isPackageInstalled(context, "com.facebook.katana") 
				&& isPackageInstalled(context, "com.google.android.apps.plus")){
			return true;
		}
		return false;
	}
	
	/**
	 * Is package installed ?
	 */
	public static boolean isPackageInstalled(Context context, String packageName){
		boolean installed = false; 
		try{
			// Any exception, not only a missing package, counts as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			installed = true;
		}catch(Exception e){}
		return installed;
	}
	
	public static File createPictureFile(){
		String picDirectory = Environment.DIRECTORY_PICTURES;
        // Names differ only to the second, so two calls within the same second produce the same
        // path.
        String picName = dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
        String picPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + picDirectory + File.separator + picName;
        // Only the path is built; neither the file nor its directory is created here.
        return new File(picPath);
	}
	
	public static Rect getViewScreenRect(View view){
		Rect viewRect = new Rect();
		int[] viewLocation = new int[2]; 
		view.getLocationOnScreen(viewLocation);
		// Screen coordinates: a 100x50 view at (10, 20) gives the rectangle (10, 20, 110, 70).
		viewRect.left = viewLocation[0];
		viewRect.top = viewLocation[1];
		// The view's width and height are shifted by the screen offset; its scroll offset plays
		// no part.
		viewRect.right = view.getWidth() + viewLocation[0];
		viewRect.bottom = view.getHeight() + viewLocation[1];
		return viewRect;
	}
	
	public static boolean isPointInView(View view , int x ,int y){
		// x and y must be screen coordinates; Rect.contains excludes the right and bottom edges,
		// so (110, 20) falls outside the rectangle above.
		return getViewScreenRect(view).contains(x, y);
	}
	
	public static BitmapFactory.Options getImageBounds(File file){
		if(!file.exists()){
			// Null when the file does not exist.
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decoding allocates no bitmap; the returned options carry outWidth, outHeight
		// and outMimeType, which give the size and type without loading pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		return opt;
	}
}
