/*
 * Displays the document whose address arrives in the "regras" extra inside a WebView. The view
 * stays hidden behind a progress bar until onPageFinished runs. onReceivedError sets loadError,
 * hides the progress bar and shows a non-cancelable alert whose OK button closes the activity.
 * onPageFinished reveals the WebView only while loadError is false.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ExtraBucksRegrasActivity extends BaseActivity 
{
	private ProgressBar progressBar;
	private WebView webView;
	private String url = null;
	/**
	 * Set only by onReceivedError and read by onPageFinished; once true it stays true for the life
	 * of the activity.
	 */
	private boolean loadError = false;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);

		// update bar top
        ((TextView)findViewById(R.id.title)).setText("  Dinheiro Extra");
        ((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);

        // get informed url
        String regras = getIntent().getStringExtra("regras");
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setVisibility(View.GONE);
		
		webView.getSettings().setSupportZoom(true);        
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		// initial scale from the current zoom
		float scale = 100 * webView.getScale();
        webView.setInitialScale((int) scale);
        
        webView.setWebViewClient(new WebViewClient() 
        {
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		   {
			   progressBar.setVisibility(View.GONE);
			   loadError = true;
			   
			   // AlertDialog
			   AlertDialog ad = new AlertDialog.Builder(ExtraBucksRegrasActivity.this).create();  
			   ad.setCancelable(false); // This blocks the 'BACK' button  
			   ad.setMessage("Erro de conexão");  
			   ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() 
			   {  
				
			       public void onClick(DialogInterface dialog, int which) 
			       {  
			    	   dialog.dismiss();
			    	   
			    	   // go back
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

		if (regras != null)
		{
			// The address becomes the url parameter of an embedded online document viewer, so the
			// file is rendered as a web page.
			url = "http://docs.google.com/gview?embedded=true&url=" + regras;
		}
		
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);  
    }
}
