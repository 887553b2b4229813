/*
 * Loads one web page into a WebView, taking the URL and title from whichever known extra the
 * intent carries. The view stays hidden behind a spinner until onPageFinished. An error reported
 * to the WebViewClient sets loadError, which keeps the view hidden, and shows a dialog whose OK
 * closes the screen.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows in a WebView the page whose URL comes under one of the extras blog, bula, video, Facebook
 * or Twitter; the extra's key also names the title.
 */
public class WebViewActivity extends BaseActivity 
{
	/**
	 * EXTRAS and TITLES are parallel: the extra at index i gets the title at the same index.
	 */
	private static final String[] EXTRAS = {"blog", "bula", "video", "Facebook", "Twitter"};
	private static final String[] TITLES = {"Blog", "Bula", "V\u00eddeo", "Facebook", "Twitter"};

	private ProgressBar progressBar;
	private WebView webView;
	private String url = null;
	/**
	 * Set by onReceivedError and read by onPageFinished, so a page that failed is not shown.
	 */
	private boolean loadError = false;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);

		// get informed url and update bar top
		for (int i = 0; i < EXTRAS.length; i++)
		{
			// Every key is checked, so when several are present the last one in EXTRAS wins.
			if (getIntent().hasExtra(EXTRAS[i]))
			{
				url = getIntent().getStringExtra(EXTRAS[i]);
				((TextView)findViewById(R.id.title)).setText(TITLES[i]);
			}
		}
		
		webView = (WebView)findViewById(R.id.webView1);
		// Hidden until a page finishes loading without an error.
		webView.setVisibility(View.GONE);
		
		webView.getSettings().setSupportZoom(true);        
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		// initial scale from the current zoom
		float scale = 100 * webView.getScale();
        // setInitialScale takes a percentage, so a current scale of 1.5 becomes 150.
        webView.setInitialScale((int) scale);
        
        webView.setWebViewClient(new WebViewClient() 
        {
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		   {
			   progressBar.setVisibility(View.GONE);
			   loadError = true;
			   
			   // The dialog can only be closed with OK, which also closes this screen.
			   AlertDialog ad = new AlertDialog.Builder(WebViewActivity.this).create();  
			   ad.setCancelable(false);
			   ad.setMessage("Erro de conex\u00e3o");  
			   ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() 
			   {  
			       public void onClick(DialogInterface dialog, int which) 
			       {  
			    	   dialog.dismiss();
			    	   finish();
			       }  
			   });
			   ad.show();
		   }
		   
		   @Override
		   public void onPageFinished(WebView view, String url) 
		   {
		     progressBar.setVisibility(View.GONE);
		     
		     if(loadError == false)
		     {
		    	 webView.setVisibility(View.VISIBLE);
		     }
		   }
		});

        // The page is loaded only after the client is set, so the client's callbacks also see this
        // first load.
        webView.loadUrl(url);  
    }
}
