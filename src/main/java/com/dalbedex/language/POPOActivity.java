/*
 * Hosts a WebView language app whose pages are bundled HTML assets, choosing the start page from
 * the device language and adding a banner ad five seconds later. Before the page loads, setSaleApp
 * scans installed non-system packages for plugin apps and rewrites a JavaScript template so each
 * installed plugin gets a coloured icon and a local page link instead of a gray icon and a store
 * link; createSaleAppJs then writes the result to setSaleApp.js in the app's files directory. Page
 * scripts call back through JsAdapter, registered as popoActivity, to share text, open store links
 * or rebuild that file. Back presses first walk the WebView history, and only when none is left
 * does finish() ask for confirmation before endApp really closes the activity.
 */
package com.dalbedex.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mediba.ad.sdk.android.openx.MasAdView;

import net.nend.android.NendAdView;

public class POPOActivity extends Activity {
	private WebView webView;
	public static final int END_CONFIRM_DIALOG = 0;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread and may add views.
	 */
	private Handler mHandler = new Handler();
	
	private MasAdView mad = null;
	
	private String url_enja = "file:///android_asset/www/enja/popo.html";
	private String url_koja = "file:///android_asset/www/koja/popo.html";
	private String url_enko = "file:///android_asset/www/enko/popo.html";
	private String url_jako = "file:///android_asset/www/jako/popo.html";
	private String url_koen = "file:///android_asset/www/koen/popo.html";
	private String url_jaen = "file:///android_asset/www/jaen/popo.html";
	private AdView adView=null;
	/**
	 * Set once in onCreate to the asset page chosen for the current locale.
	 */
	private String main_url = "";
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // 音量ボタンの設定
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        //WebView設定
        webView = findViewById(R.id.webViewPOPO);
        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Builds the app-private databases directory, for example
		// /data/data/com.dalbedex.language/databases, where the page's Web SQL data is kept.
		String dbPath = "/data/data/" + webView.getContext().getPackageName() + "/databases";
		webView.getSettings().setDatabasePath(dbPath);
		webView.setWebChromeClient(
				new WebChromeClient() {
					@Override public void onConsoleMessage(String message, int lineNumber, String sourceID) {
					}
					

					// Grants every quota request the same fixed 5 MB (5 * 1024 * 1024 = 5,242,880
					// bytes), whatever size the page asked for.
					@Override
					public void onExceededDatabaseQuota(String url,String databaseIdentifier,long currentQuota,long estimatedSize,long totalUsedQuota,WebStorage.QuotaUpdater quotaUpdater) { quotaUpdater.updateQuota(5*1024*1024); }
				});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// アプリのリンク内容をブラウザから直接画面を遷移させるスキーマを切り分けるポイント
				if(url.startsWith("market://") || url.equals("popopipi.trans://") || url.startsWith("mailto") || url.startsWith("tel") || url.startsWith("http://")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		
		webView.getSettings().setBuiltInZoomControls(true);

		// WebViewとjavascriptのメソッドの連動をつくる
		webView.addJavascriptInterface(new JsAdapter(), "popoActivity");

		//POPOオン・オフタグを見せる制御コード
		setSaleApp();
        
		//HTMLファイルを読み込む
		if (Locale.getDefault().getLanguage().equals("ja")) {
			// A "ja" locale loads the koja page, "ko" loads jako, and any other language falls
			// through to koen.
			main_url = url_koja;
		}
		else if (Locale.getDefault().getLanguage().equals("ko"))
		{
			main_url = url_jako;
		}
		else // en とその他の言語は英語のページ
		{
			main_url = url_koen;
		}
		webView.loadUrl(main_url);

		//5秒後に広告を表示する
		mHandler.postDelayed(new Runnable(){  
			    // Runs five seconds after onCreate, so the ad view is added after the page has
			    // started loading; a "ja" locale gets a Nend banner, any other locale an AdMob
			    // banner.
			    public void run() {
			    	Log.e("onCreate", "iso_lang:" + Locale.getDefault().getLanguage());
					if(Locale.getDefault().getLanguage().equals("ja"))
					{
						setNend();
					}
					else
					{
						setAdmob();
					}
			    }
			}, 5000);
    
    }
    

	
	//戻るボタンのときの動作を変えるようにするメソッド
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with WebView history only steps back a page; otherwise the default handling runs,
		// and for Back that ends in finish(), which here shows the exit dialog.
		boolean ret;
		// 「戻る」ボタンが押された場合
		//Historyがある場合はWebViewの画面は一つ戻る
		//Historyがない場合は終了メッセージを出す
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
		  webView.goBack();
		  ret = true;
		}else{
		  ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	 //戻るボタンを制御するメソッド
    public void finish()
    {
	
    	//戻るが押されたときに表示するダイアログを呼び出すメソッド
	//で、キャンセルが押されたらなにもしない
	//OKが押されたらendApp()メソッドを呼び出す
	showDialog(END_CONFIRM_DIALOG);
		
    }
    
    //実際にアクティビティを終了する
    public void endApp()
    {
		// Calls Activity.finish directly, because this class's finish() only shows the
		// confirmation dialog.
		super.finish();
    }

	
	
    //戻るのときの終了メッセージを返すメソッド
    @Override
	protected Dialog onCreateDialog(int id){
    	// Used by showDialog, which creates the dialog once per id and reuses it on later calls;
    	// an unknown id returns null.
    	AlertDialog dialog;
		switch(id) {
		//終了メッセージ
		case END_CONFIRM_DIALOG:
			dialog = new AlertDialog.Builder(this)
	        .setTitle("確認") 					// タイトル
	        .setMessage("終了しますか？") 		// メッセージ
	        // PositiveButtonを追加
	        .setPositiveButton("はい", new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		endApp();
	        	}
	        })
	        // negativeボタンを追加
	        .setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
	        	// Empty listener: the button still dismisses the dialog and the activity keeps
	        	// running.
	        	public void onClick(DialogInterface dialog, int whichButton){
	        	}
	        })
	        .create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}    

	//Sale中のアプリかどうか判断するやつ
	private void setSaleApp() {
		// Plugin packages share this prefix followed by a two-character suffix, such as "01" to
		// "05", which picks the feature.
		String pName = "com.dalbedex.popoplugin";//プラグインのパッケージネーム
		String pName1 = "com.popopipi.trans";//パッケージネーム
		PackageManager pm = this.getPackageManager();
		// Collects the suffixes of installed plugins; the script template is built first so the
		// checks below can patch it with String.replace.
		List<String> installedApps = new ArrayList<String>();
		
		//そのまま使うのじゃなくて、フラッグ立てる
		saleAppJs =
		"\tfunction setSaleApp(){"+
		"\t\t$('#trans_off').html(\"<img src='../common/images/popoicon_transgray_off.png'>\");"+
		"\t\t$('#trans_on').html(\"<img src='../common/images/popoicon_transgray_on.png'>\");"+
		"\t\t$('#abuse_off').html(\"<img src='../common/images/popoicon_abusegray_off.png'>\");"+
		"\t\t$('#abuse_on').html(\"<img src='../common/images/popoicon_abusegray_on.png'>\");"+
		"\t\t$('#grammar1_off').html(\"<img src='../common/images/popoicon_grammar1gray_off.png'>\");"+
		"\t\t$('#grammar1_on').html(\"<img src='../common/images/popoicon_grammar1gray_on.png'>\");"+
		"\t\t$('#grammar2_off').html(\"<img src='../common/images/popoicon_grammar2gray_off.png'>\");"+
		"\t\t$('#grammar2_on').html(\"<img src='../common/images/popoicon_grammar2gray_on.png'>\");"+
		"\t\t$('#proverb_off').html(\"<img src='../common/images/popoicon_proverbgray_off.png'>\");"+
		"\t\t$('#proverb_on').html(\"<img src='../common/images/popoicon_proverbgray_on.png'>\");"+
		"\t\t$('#typing_off').html(\"<img src='../common/images/popoicon_typinggray_off.png'>\");"+
		"\t\t$('#typing_on').html(\"<img src='../common/images/popoicon_typinggray_on.png'>\");"+
		"\t}"+
		
		//JavaScript
		"  function Grammar1OnOff() {"+
		"\t\t\t  $('#popoicon_grammar1_on').show();"+
		"\t\t\t  $('#popoicon_grammar1_off').hide();"+
		"\t\t\t  location.href='market://details?id=com.dalbedex.popoplugin02';"+

		"  }"+
 
		"\t  function Grammar2OnOff() {"+
		"\t\t\t  $('#popoicon_grammar2_on').show();"+
		"\t\t\t  $('#popoicon_grammar2_off').hide();"+
		"\t\t\t  location.href='market://details?id=com.dalbedex.popoplugin03';"+

		"  }"+

		"\t  function AbuseOnOff() {"+
		"\t\t\t  $('#popoicon_abuse_on').show();"+
		"\t\t\t  $('#popoicon_abuse_off').hide();"+
		"\t\t\t  location.href='market://details?id=com.dalbedex.popoplugin01';"+
		"\t}"+
	
		"\t  function ProverbOnOff() {"+
		"\t\t\t  $('#popoicon_proverb_on').show();"+
		"\t\t\t  $('#popoicon_proverb_off').hide();"+
		"\t\t\t  location.href='market://details?id=com.dalbedex.popoplugin04';"+

		"  }"+
		
		"\t\t  function TypingOnOff() {"+
		"\t\t\t  $('#popoicon_typing_on').show();"+
		"\t\t\t  $('#popoicon_typing_off').hide();"+
		"\t\t\t  location.href='market://details?id=com.dalbedex.popoplugin05';"+

		"  }"+

		"\t  function TransOnOff() {"+
		"\t  \t$('#popoicon_trans_on').show();"+
		"\t  \t$('#popoicon_trans_off').hide();"+
		"\t  \tlocation.href='market://details?id=com.popopipi.trans';"+
		"\t  }"+
		"\t";

		if(pm!=null){//端末内のアプリ一覧を取得する
			// Each non-system package whose name contains either prefix changes the script.
			List<PackageInfo> package_list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			 //System 1 User 0
			for(PackageInfo info : package_list){
	    		if(info.applicationInfo!=null){
	    			// FLAG_SYSTEM is a single positive bit, so the masked value is either 0 or
	    			// that bit; only packages without it are checked.
	    			if((info.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)<=0){
	    			
		    			//packagename contain!
		    			if (info.packageName.contains(pName)){

		    				//文字列切り出し
		    				installedApps.add(info.packageName.substring(pName.length(), pName.length()+2));
		    			}
		    			    			

		    			if (info.packageName.contains(pName1)){	    				
		    				//********特別項目

		    				saleAppJs = saleAppJs.replace("market://details?id="+pName1 , "popopipi.trans://");

			    			if (Locale.getDefault().getLanguage().equals("ja")) {
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_on.png","popoicon_trans_on.png");
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_off.png","popoicon_trans_off.png");
			    			}
			    			else if(Locale.getDefault().getLanguage().equals("ko")) {
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_on.png","popoicon_ko_trans_on.png");
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_off.png","popoicon_ko_trans_off.png");
			    			}
			    			else { // en とその他の言語
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_on.png","popoicon_en_trans_on.png");
					    		saleAppJs = saleAppJs.replace("popoicon_transgray_off.png","popoicon_en_trans_off.png");
			    			}	
		    			}
	    			}
	    		}
	    		
	    	}
		}
		
		// Example: installed "com.dalbedex.popoplugin01" gives substring "01", so the abuse
		// button's store link becomes the local abuse.html page and both gray icons become
		// coloured ones. Every suffix is checked on its own, so any mix of plugins can be active.
		if(installedApps.contains("01"))	{
    		saleAppJs = saleAppJs.replace("market://details?id="+pName+"01" , "abuse.html");

    		saleAppJs = saleAppJs.replace("popoicon_abusegray_on.png","popoicon_abuse_on.png");
    		saleAppJs = saleAppJs.replace("popoicon_abusegray_off.png","popoicon_abuse_off.png");
		}
	
		if(installedApps.contains("02"))	{
			Log.e("文法１","文法１ installed");
    		saleAppJs = saleAppJs.replace("market://details?id="+pName+"02" , "grammar1.html");

    		saleAppJs = saleAppJs.replace("popoicon_grammar1gray_on.png","popoicon_grammar1_on.png");
    		saleAppJs = saleAppJs.replace("popoicon_grammar1gray_off.png","popoicon_grammar1_off.png");

		}
		
		if(installedApps.contains("03"))	{
    		saleAppJs = saleAppJs.replace("market://details?id="+pName+"03" , "grammar2.html");

    		saleAppJs = saleAppJs.replace("popoicon_grammar2gray_on.png","popoicon_grammar2_on.png");
    		saleAppJs = saleAppJs.replace("popoicon_grammar2gray_off.png","popoicon_grammar2_off.png");
		}

		if(installedApps.contains("04"))	{
    		saleAppJs = saleAppJs.replace("market://details?id="+pName+"04" , "proverb.html");

    		saleAppJs = saleAppJs.replace("popoicon_proverbgray_on.png","popoicon_proverb_on.png");
    		saleAppJs = saleAppJs.replace("popoicon_proverbgray_off.png","popoicon_proverb_off.png");
		}
	
		if(installedApps.contains("05"))	{
    		saleAppJs = saleAppJs.replace("market://details?id="+pName+"05" , "typing.html");

    		saleAppJs = saleAppJs.replace("popoicon_typinggray_on.png","popoicon_typing_on.png");
    		saleAppJs = saleAppJs.replace("popoicon_typinggray_off.png","popoicon_typing_off.png");
		}

	
		// Logs the whole patched script before it is written to disk.
		Log.e("setSaleApp:",saleAppJs);
		//setSaleApp.jsを作成する
		createSaleAppJs();
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so this empty
	 * value never overwrites the script built by setSaleApp.
	 */
	private String saleAppJs ="";

    /**
     * Replaces setSaleApp.js in the app's files directory with the current saleAppJs; an I/O error
     * is only printed, so the old file may already be deleted and the new one left empty or partly
     * written.
     */
    public void createSaleAppJs(){
		try{
			File dir = getFilesDir();
			// The files directory normally exists already; the boolean result is ignored either
			// way.
			dir.mkdir();
			File file = new File(dir.getAbsolutePath() + "/setSaleApp.js");
			// The old copy is removed first, so the file never holds leftovers from an earlier,
			// longer script.
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fo = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fo);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(saleAppJs);
			bw.flush();
			bw.close();
			osw.close();
			fo.close();
			}catch(FileNotFoundException e){
		    	e.printStackTrace();
		    }catch(IOException e){
		      	e.printStackTrace();
		    }
    }    
    
    

	// WebView内のスクリプトから呼ばれる内部クラス

	final class JsAdapter {

	// WebView内のスクリプトから呼ばれるメソッド

	public void popoMethod(final String mode, final String content) {

		// "twit" opens the system share chooser with content as plain text.
		if(mode.equals("twit")){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(intent);
		}

		// "reload" rescans installed packages and rewrites setSaleApp.js, so plugins installed
		// while the app was running are picked up; the page must load the file again to see the
		// change.
		if(mode.equals("reload")){
			setSaleApp();
		}
		// "mart" treats content as a URI and opens it in another app; the new-task flag is added
		// to the intent.
		if(mode.equals("mart")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
		}
	}
	
	}
	
	
	private void setNend(){
		// Built with the application context, then placed in the linearNend container from the
		// main layout.
		NendAdView nendAdView = new NendAdView(getApplicationContext(), 0, "YOUR_NEND_API_KEY");
		// レイアウトに追加
		LinearLayout layout = findViewById(R.id.linearNend);
		layout.addView(nendAdView);
		

	}
	
	public void setAdmob()
	{
		Log.e("setAdmob","setAdmob start");
		// Kept in the adView field; the banner goes into the linearAdmob container.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = findViewById(R.id.linearAdmob);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		// Marks the request as a test request, so test ads are served.
		request.setTesting(true);
		adView.loadAd(request);
	}
	
	private void setMediba()
	{
		LinearLayout layout = new LinearLayout(this);
        mad = new MasAdView(this);
        mad.setSid("xxx");
        mad.start();
        layout.addView(mad);		
	}
}
