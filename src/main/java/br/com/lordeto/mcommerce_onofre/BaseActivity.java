/*
 * Base for the app's screens that provides a pop-up navigation menu at the bottom of the screen.
 * The menu key toggles the menu, and inside it the same key closes it. The menu shows a badge with
 * the cart's item count from the application-wide ShoppingSession. Each menu button opens its
 * screen only after validate passes.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCart;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class BaseActivity extends Activity{

	/**
	 * Shared by showMenu, onPrepareOptionsMenu and the menu buttons; the buttons dismiss it, so
	 * they are meant to be pressed from the shown popup.
	 */
	PopupWindow pw; 
	String TAG_ACTIVITY;
	AsyncTask runningTask;
	ImageButton imageButton;

	public void showMenu(View view){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                 
        View layout = inflater.inflate(R.layout.menu_popup,
                                       (ViewGroup) findViewById(R.id.RelativeLayout1), false);
                 
        pw = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,
                							ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with outside-touchable so a touch outside the popup closes
        // it.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources()));
        
        pw.setOutsideTouchable(true);
		LinearLayout mainLayout = new LinearLayout(this);
        pw.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        
        // The content takes focus so the key listener below receives the menu key while the popup
        // is open.
        pw.getContentView().setFocusableInTouchMode(true);
        pw.getContentView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
    			Boolean consumed = false;
    			// Only the first key-down, not repeats, closes the popup.
    			if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
    					pw.dismiss() ;
    					consumed = true;
    			}
    			return consumed;
            }
        });

		
		// The application object must be a ShoppingSession for this cast to work.
		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
		ShoppingCart shoppingCart = shoppingSession.getShoppingCart();
		if( shoppingCart!=null ){
			Integer badgeQtd = shoppingCart.getQtdItens();
	
			TextView badge = (TextView) layout.findViewById(R.id.badge);
			// A count above zero shows the badge, and zero hides it. With no cart the badge keeps
			// its layout default.
			if( badgeQtd > 0){
				badge.setText( String.valueOf(badgeQtd) );
				badge.setVisibility(View.VISIBLE);
			}else{
				badge.setVisibility(View.GONE);
			}
		}
    }

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key toggles the popup in place of the standard options menu.
		if ( pw != null && pw.isShowing()){
			pw.dismiss();
		}else{
			showMenu(null);
		}
		return false; // the menu stays unprepared, so the next menu key calls this again
	}

    public void menuBtnHome(View v){
		// The popup is closed before the next screen opens, so it does not stay over the old one.
		if( validate() ){
			pw.dismiss();
			Intent i = new Intent(v.getContext(), HomeActivity.class);
			startActivity(i);
		}
    }
    
    public void menuBtnSearch(View v){
		if( validate() ){
	    	pw.dismiss();
			Intent i = new Intent(v.getContext(), SearchActivity.class);
			startActivity(i);
		}
    }
    
    public void menuBtnCart(View v){
		if( validate() ){
			pw.dismiss();
			Intent i = new Intent(v.getContext(), CartActivity.class);
			startActivity(i);
		}
    }
    
    public void menuBtnAvisos(View v){
		if( validate() ){
			pw.dismiss();
			Intent i = new Intent(v.getContext(), AvisosActivity.class);
			startActivity(i);
		}
    }
    
    public void menuBtnMore(View v){
    	if( validate() ){
			pw.dismiss();
			Intent i = new Intent(v.getContext(), MoreInfoActivity.class);
			startActivity(i);
    	}
    }
	  
	/**
	 * Navigation is blocked and a message is shown when the session's getAppNoRum flag is true.
	 */
	public boolean validate(){
		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
		boolean valid = true;
		
		//validacoes
		if ( shoppingSession.getAppNoRum() ){
			Utils.showMessage(this, "Erro iniciando aplicativo", this);
			valid = false;
		}
		
		return valid;
	}
    
}
