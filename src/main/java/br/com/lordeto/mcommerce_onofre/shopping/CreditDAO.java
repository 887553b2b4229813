/*
 * Works with the customer credit service using the login id and token taken from the shared
 * ShoppingSession when each call is made. getCredits lists the customer's credits, newest-first as
 * the reversal below arranges. doResgatar submits the chosen credits' order ids to be redeemed.
 * Both read the inherited jsonResults left by the request they just made, so a result must be
 * consumed before the next request on the same instance.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditDAO extends RemoteDAO {
   
   /**
    * The session's customer must be set before either method runs, because both read its login id
    * and token.
    */
   private ShoppingSession shoppingSession;
   
   public CreditDAO(ShoppingSession shoppingSession) {
      this.shoppingSession = shoppingSession;
   }

   public ArrayList<Credit> getCredits() {
      boolean status;      
      String url = "https://www.drugstore.example/WebserviceIphone/ExtraBucks.asmx/ListarCredito";      
   	  HashMap<String, String> postParameters = new HashMap<String, String>();
   	  postParameters.put("id", shoppingSession.getCustomer().getLoginId());
   	  postParameters.put("token", shoppingSession.getCustomer().getLoginToken());
   	  // now, let's make the webservice call
      status = doPostRequest(url, postParameters);
      
      ArrayList<Credit> creditsArray = null;
      try {
         // A failed request returns null, which differs from an empty list for a successful reply
         // with no credits.
         if (status) {
            creditsArray = new ArrayList<Credit>();
            JSONArray creditsJson = jsonResults.getJSONArray("credits");      	
            JSONObject creditJson;
            Credit credit;
            for (int i = 0; i < creditsJson.length(); i++) {
               creditJson = creditsJson.getJSONObject(i);
               credit = new Credit();
               credit.setOrderId(creditJson.getString("orderId"));
               credit.setOrderStatus(creditJson.getString("orderStatus"));
               credit.setOrderDate(creditJson.getString("orderDate"));
               // creditVal arrives as a string, and Float.parseFloat throws a
               // NumberFormatException on non-numeric text, which this catch block does not
               // handle.
               credit.setCreditVal(Float.parseFloat(creditJson.getString("creditVal")));               
               credit.setCreditStatus(creditJson.getString("creditStatus"));
               creditsArray.add(credit);    
     			
            
            }
            // This reverses the response order, so a reply of A, B, C comes back as C, B, A.
            Collections.reverse(creditsArray);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         // Any JSON error throws away the partly built list.
         creditsArray = null;
      }
      
      return creditsArray;
   }
   
   /**
    * Returns "OK" only when the reply's creditStatus parses to 0. A nonzero status stores the
    * server's creditErroMsg through setErrorMsg and returns null. A failed request or a JSON error
    * returns null without a message.
    */
   public String doResgatar(ArrayList<Credit> list) {
	      boolean status;      
	      String url = "https://www.drugstore.example/WebserviceIphone/ExtraBucks.asmx/ResgateCredito";      
	   	  HashMap<String, Object> postParameters = new HashMap<String, Object>();
	   	  postParameters.put("id", shoppingSession.getCustomer().getLoginId());
	   	  postParameters.put("token", shoppingSession.getCustomer().getLoginToken());
	   	  
	   	// Only the order ids are sent, in the same order as the given list.
	   	ArrayList<String> listString = new ArrayList();
	   	  for (int x=0;x<list.size();x++)
		 	  listString.add(list.get(x).getOrderId());
	   	  // The map values are typed Object so that all the ids can go in as one list under
	   	  // "order"; this map is sent with doPostRequestWithDupKey.
	   	  postParameters.put("order", listString);
	   	  // now, let's make the webservice call
	   	  status = doPostRequestWithDupKey(url, postParameters);
	      
		  String result = null;

	         if (status) {
	            try {
	            	int creditStatus = Integer.parseInt(jsonResults.getString("creditStatus"));
	            	if (creditStatus==0)
	            	{
	            		result = "OK";
	            	}
	            	else
	            		setErrorMsg(jsonResults.getString("creditErroMsg"));
	            	

	            } catch (JSONException e) {
	               e.printStackTrace();
	            }
	         }
	      return result;
	   }   
   
}
