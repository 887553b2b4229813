/*
 * Fetches the logged-in customer's coupons by posting the session's login id and token to the
 * listing service. Each element of the reply's cupons array becomes a Cupom, and its date strings
 * are stored exactly as received. It returns null when the request fails or the JSON is malformed,
 * and an empty list when the reply has no coupons.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CupomDAO extends RemoteDAO {
   
   /**
    * The session must already hold a customer, because getCupons reads its id and token on every
    * call.
    */
   private ShoppingSession shoppingSession;
   private Activity activity;
   
   public CupomDAO(ShoppingSession shoppingSession) {
      this.shoppingSession = shoppingSession;
   }

   public ArrayList<Cupom> getCupons() {
      boolean status;      
      String url = "https://www.drugstore.example/WebserviceIphone/ExtraBucks.asmx/ListarCupom";      
   	  HashMap<String, String> postParameters = new HashMap<String, String>();
   	  postParameters.put("id", shoppingSession.getCustomer().getLoginId());
   	  postParameters.put("token", shoppingSession.getCustomer().getLoginToken());
   	  // now, let's make the webservice call
         status = doPostRequest(url, postParameters);
      ArrayList<Cupom> cuponsArray = null;
      try {
         if (status) {
            // The list is created only after a successful request, which keeps the null result for
            // failure separate from the empty list for no coupons.
            cuponsArray = new ArrayList<Cupom>();
            JSONArray cuponsJson = jsonResults.getJSONArray("cupons");      	
            JSONObject cupomJson;
            Cupom cupom;
            for (int i = 0; i < cuponsJson.length(); i++) {
               cupomJson = cuponsJson.getJSONObject(i);
               cupom = new Cupom();
               cupom.setCupomDate(cupomJson.getString("cupomDate"));
               // The value arrives as text, and a non-numeric string throws a
               // NumberFormatException that the JSON catch below does not handle.
               cupom.setCupomVal(Float.parseFloat(cupomJson.getString("cupomVal")));               
               cupom.setCupomStatus(cupomJson.getString("cupomStatus"));
               cupom.setCupomValidDateStart(cupomJson.getString("cupomValidDateStart"));
               cupom.setCupomValidDateEnd(cupomJson.getString("cupomValidDateEnd"));
               cuponsArray.add(cupom);    
     			
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
         // A single bad element discards every coupon parsed so far.
         cuponsArray = null;
      }
      return(cuponsArray);
   }
}
