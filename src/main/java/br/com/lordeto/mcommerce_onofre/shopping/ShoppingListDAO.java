/*
 * Calls three shopping-list endpoints of a remote web service for a customer identified by id and
 * token: list the items, add a product, and update an item. Each method builds a form map and
 * posts it with doPostRequest, inherited from RemoteDAO. It reads the inherited jsonResults only
 * when that call reports a connection. A failure shows up as a null return, and the two write
 * methods store server-reported errors through setErrorMsg.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListDAO extends RemoteDAO{
	
	/**
	 * Returns one item per element of the reply's shoppingList array, or an empty list when that
	 * array is empty. Returns null when there is no connection or when any expected field is
	 * missing or has the wrong type.
	 */
	public ArrayList<ShoppingList.ShoppingListItem> getShoppingListItens(String customerId, String token, String cep) {
		if (cep == null)
            cep = "";

		String url = "https://www.shop.example/WebserviceIphone/ListaProduto.asmx/ListarProdutosListaCliente";
		
	    HashMap<String,String> params = new HashMap<String,String>();
	    params.put("id", customerId);
	    params.put("token", token);
	    params.put("cep", cep);
	    	    
	    Log.v("DEBUG","entrou no getShoppingListItens");
	    
	    Boolean connected = doPostRequest( url, params );

	    try {
	    	if (connected) {
	    		JSONArray shoppingListItens = this.jsonResults.getJSONArray("shoppingList");
	    		
	    		ArrayList<ShoppingList.ShoppingListItem> shoppingArray = new ArrayList<ShoppingList.ShoppingListItem>();
	    		
	    		for (int i = 0; i < shoppingListItens.length(); i++) {
	    			JSONObject jo = shoppingListItens.getJSONObject(i);
	    			ShoppingList sl = new ShoppingList();
	    			// ShoppingListItem is an inner class, so each item needs an enclosing
	    			// ShoppingList instance, and a fresh one is made for every item.
	    			ShoppingList.ShoppingListItem sli = sl.new ShoppingListItem();
			    	
	    			Product product = new Product(); 
			    		product.setProductId(jo.getString("productId"));
			    		product.setProductImage(jo.getString("productImage"));
			    		product.setProductPrice(Float.valueOf(jo.getString("productPrice")));
			    		product.setProductShortDescription(jo.getString("productShortDescription"));
		    		sli.setProduct(product);
			    	sli.setQuantity(jo.getInt("productQtd"));
			    	Log.v("DEBUG","adicionou o item no array");
		    		shoppingArray.add(sli);
		    	}
	    		
	    		return shoppingArray;
	    	} else {
	    		return null;
	    	}
	    	
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    	return null;
	    }
	}
	
	public String addShoppingListItem(String customerId, String token, String productId) {
		String result = null ;
		
		String url = "https://www.shop.example/WebserviceIphone/ListaProduto.asmx/ListAdd";
		
	    HashMap<String,String> params = new HashMap<String,String>();
	    // Unlike the other two calls, the customer goes under the key customerId and the product
	    // under id.
	    params.put("customerId", customerId);
	    params.put("token", token);
	    params.put("id", productId);
	    
	    Boolean connected = doPostRequest( url, params );
	    
	    try {
		    if (connected) {
		    	// listStatus arrives as a string and is parsed here; 0 means success and any other
		    	// value keeps the server message and returns null.
		    	int listStatus = Integer.parseInt(this.jsonResults.getString("listStatus"));
			    if (listStatus == 0) {
			    	result = "OK";
			        
			    } else {
			    	this.setErrorMsg(this.jsonResults.getString("listErroMsg"));
			    }
		    }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
 
		return result;
	}
	
	public String updateShoppingListItens(String customerId, String token, String productId, String productAction, String productQtd, String cep) {
		String result = null ;
		String url = "https://www.shop.example/WebserviceIphone/ListaProduto.asmx/AtualizarLista";
		
	    HashMap<String,String> params = new HashMap<String,String>();
	    params.put("id", customerId);
	    params.put("token", token);
	    params.put("productId", productId);
	    params.put("productAction", productAction);
	    params.put("productQtd", productQtd);
	    params.put("cep", cep);

	    Boolean connected = doPostRequest( url, params );
	    
	    try {
		    if (connected) {
		    	// Here listStatus is read with getInt, and a JSON exception also stores its
		    	// message as the error, which addShoppingListItem does not do.
		    	int listStatus = this.jsonResults.getInt("listStatus");
			    if (listStatus == 0) {
			    	result = "OK";
			    } else {
			    	this.setErrorMsg(this.jsonResults.getString("listErroMsg"));
			    }
		    }
	    } catch (JSONException e) {
	    	this.setErrorMsg(e.getMessage());
	        e.printStackTrace();
	    }
 
		return result;
	}	

}
