/*
 * Handles orders for the current shopping session against the remote order service. newOrder sends
 * the order in the background through an AsyncTask: it builds the order JSON from the session with
 * mapOrderToJSON, posts it, and on the UI thread either records the placed order and empties the
 * cart or shows the server's error. getMyOrders, getOrder and sendBoleto are blocking POST calls
 * that read the inherited jsonResults after doPostRequest succeeds. All methods read the customer,
 * cart, shipping and payment choices from the shared ShoppingSession, so these must be set before
 * the calls that use them.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.com.lordeto.mcommerce_onofre.OrderEndedActivity;
import br.com.lordeto.mcommerce_onofre.others.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDAO extends RemoteDAO {
	
	/**
	 * The session shared with the rest of the shopping flow. Order submission both reads it and
	 * changes it.
	 */
	private ShoppingSession shoppingSession;
	/**
	 * Set only by newOrder. The background task's dialog, messages and navigation all use this
	 * activity.
	 */
	private Activity activity;
	
	public OrderDAO(ShoppingSession shoppingSess) {
		//Set parameters
		this.shoppingSession = shoppingSess;
	}
	
	/*
	 * Send the new order to the web server in background.
	 * On success opens the order ended screen, otherwise shows the error message.
	 */
	public void newOrder(Activity act) {
		// The activity must be stored before execute, because onPreExecute uses it immediately.
		// Since AsyncTask is used, newOrder is expected to be called on the UI thread.
		this.activity = act;
		NewOrderDAOTask newOrderDAOTask = new NewOrderDAOTask();
		newOrderDAOTask.execute();
	}
	
	//===============================================
	/*
	 * Async task used to send the new order
	 */
	private class NewOrderDAOTask extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog progressDialog = null;
		
		/**
		 * Runs off the UI thread. It returns the parsed response on success or null on failure,
		 * and onPostExecute tells the two apart by that null.
		 */
		protected JSONObject doInBackground(String... params) {
			
			//Parameters
			String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/FinalizarPedido";
			//================
			
			//Get order JSONObject
			JSONObject newOrderJSON = mapOrderToJSON();
			//================
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			// The session must already hold a logged-in customer, because the login token is sent
			// with the order data.
			postParams.put("token", shoppingSession.getCustomer().getLoginToken());
			postParams.put("data", newOrderJSON.toString());
			
			//Connect
			boolean connected = doPostRequest(url, postParams);
			//Return the result 
			return (connected ? jsonResults : null );
		}

		/**
		 * Shows a progress dialog that cannot be cancelled while the order is being sent.
		 * onPostExecute closes it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			
			//Show the progress dialog
			progressDialog = ProgressDialog.show(activity, "", "Processando", true);
			
		}
		
		protected void onPostExecute(JSONObject result) {
			
			// The dialog is closed before any result is checked, so it closes whatever the
			// outcome.
			progressDialog.cancel();
			if(result != null) {
				try {
					Log.v("order result", result.toString());
					// An orderStatus of 0 means the server accepted the order. Any other value
					// shows orderErroMsg instead.
					int resultCode = result.getInt("orderStatus");
					if(resultCode == 0 ) { //SUCCESS
						// Colocar o pedido, no objeto 
						shoppingSession.setCurrentOrder( getOrderFromSession(result.getString("orderId")));
						shoppingSession.setShoppingCart(new ShoppingCart());// zerar o carrinho do usuario
						
						// Chamar a activity para a tela de pedido ok 
						Intent i = new Intent(activity, OrderEndedActivity.class);
						i.putExtra("caller", "N");
						activity.startActivity(i);
					}
					else { //error
						Utils.showMessage(activity, result.getString("orderErroMsg"));
					}	
				} catch (JSONException e) {
					// On a malformed response, the dialog is already closed and no message reaches
					// the user.
					e.printStackTrace();
				}
				
			}
			else {
				// A null result means the request failed, so the message comes from the inherited
				// getErrorMsg.
				Utils.showMessage(activity, getErrorMsg());
			}
		}

	}
	//===============================================

	/*
	 * Create a JSONObject based in the order information in the session.
	 * return a jsonobject with order data
	 */
	public JSONObject mapOrderToJSON() {
		// Builds one JSON object with the keys cart (id, zip code, coupon and items), customerId,
		// addressId, deliver, payment, nota ("NFP" when getPaymentNfp is true, otherwise "NF") and
		// origem. It returns null if any put throws JSONException.
		try {
		JSONObject OrderJSONObject = new JSONObject();
		JSONObject cartJSONObject;
		
		//Get the cart content
		ShoppingCart cart = shoppingSession.getShoppingCart();
		cartJSONObject = new JSONObject();
		
		cartJSONObject.put("cartId",cart.getCartId());
		cartJSONObject.put("cartCep",cart.getZipCode());
		cartJSONObject.put("cartCupom",cart.getCartCupom());
		
		//Cart items
		JSONArray cartItensArray = new JSONArray();
		JSONObject cartItemJSONObject;
		ArrayList<CartItem> listCartItens = cart.getCartItens();
		// An empty cart produces an empty cartItens array, not a missing key.
		for(CartItem cartItem : listCartItens) {
			cartItemJSONObject = new JSONObject();
			cartItemJSONObject.put("cartItemId", cartItem.getCartItemId());
			cartItemJSONObject.put("cartItemProductId", cartItem.getProduct().getProductId());
			cartItemJSONObject.put("cartItemQtd", cartItem.getCartItemQtd());
			
			cartItensArray.put(cartItemJSONObject);
		}
		cartJSONObject.put("cartItens", cartItensArray);
		//================
		//================
		
		//Add all to the Order
		OrderJSONObject.put("cart", cartJSONObject);
		//================
		
		//Customer
		OrderJSONObject.put("customerId", shoppingSession.getCustomer().getLoginId());
		//================
		
		//Address
		OrderJSONObject.put("addressId", shoppingSession.getCustomer().getAddress().getAddressId());
		//================
		//================
		
		//Deliver itens
		JSONObject deliverItemObject = new JSONObject();
		// A shipping option must already be selected in the session. Its chosen date and period
		// are sent with it.
		deliverItemObject.put("deliverId", shoppingSession.getShippingSelected().getShippingId());
		deliverItemObject.put("scheduleDate", shoppingSession.getShippingSelected().getSelectedDate());
		deliverItemObject.put("schedulePeriod", shoppingSession.getShippingSelected().getSelectedPeriod());
		//================
		//Add all to the Order
		OrderJSONObject.put("deliver", deliverItemObject);
		//================
		
		//Payment
		JSONObject paymentMethodObject = new JSONObject();
		// paymentId is always sent. Extra fields are added only for ids "2", "3" and "4", so any
		// other id sends paymentId alone.
		paymentMethodObject.put("paymentId", shoppingSession.getPaymentMethod().getPaymentMethodId());
		//Check for the payment method selected. If is Credit Card (2), Check (3) or Money (4)
		if( shoppingSession.getPaymentMethod().getPaymentMethodId().equals("2") ) {
			paymentMethodObject.put("creditcardId", shoppingSession.getCreditCard().getCreditCardId());
			paymentMethodObject.put("creditcardnum", shoppingSession.getCreditCard().getNumber());
			paymentMethodObject.put("creditcardName", shoppingSession.getCreditCard().getOwner());
			paymentMethodObject.put("creditcardExpMonth", shoppingSession.getCreditCard().getExpMonth());
			paymentMethodObject.put("creditcardExpYear", shoppingSession.getCreditCard().getExpYear());
			paymentMethodObject.put("creditcardCodSeg", shoppingSession.getCreditCard().getCodSec());
			paymentMethodObject.put("creditcardpaymentId", shoppingSession.getCreditCard().getCreditPaymentId());
		}
		else if( shoppingSession.getPaymentMethod().getPaymentMethodId().equals("3")) {
			paymentMethodObject.put("cheque30dias", shoppingSession.getPaymentMethodCheck().getPaymentMethodCheck30days());
			paymentMethodObject.put("chequeBanco", shoppingSession.getPaymentMethodCheck().getPaymentMethodCheckBankNumber());
			paymentMethodObject.put("chequeAgencia", shoppingSession.getPaymentMethodCheck().getPaymentMethodCheckBankAgencia());
			paymentMethodObject.put("chequeNum", shoppingSession.getPaymentMethodCheck().getPaymentMethodCheckNumber());
		}
		else if( shoppingSession.getPaymentMethod().getPaymentMethodId().equals("4")) { // dinheiro
			paymentMethodObject.put("moneyval", shoppingSession.getPaymentMethodMoney().getPaymentMethodMoneyVal());
		}
		//================
		
		//Add all to the Order
		OrderJSONObject.put("payment", paymentMethodObject);
		//================
		
		//Check nota fiscal paulista
		if(shoppingSession.getPaymentNfp())
			OrderJSONObject.put("nota", "NFP");
		else
			OrderJSONObject.put("nota", "NF");
		//================

		OrderJSONObject.put("origem", "ANDROID");
		
		// The success path returns here. The null below is reached only after a JSONException.
		return OrderJSONObject;
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		return null;
	}

	/*
	 * Create an order object with the session order content.
	 * return The order
	 */
	public Order getOrderFromSession(String orderId) {
		//Create the order object
		Order order = new Order();
		
		//Set values
		order.setOrderNum(orderId);
		
        // The order date is the device clock at the moment the server confirms the order, not a
        // time sent by the server.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		order.setOrderDate(format1.format(calendar.getTime()));
		
		// A newly placed order always starts with this fixed status text.
		order.setOrderStatus("Pagamento Pendente");

		order.setOrderPaymentType(shoppingSession.getPaymentMethod().getPaymentMethodDescription());
		order.setOrderTotal(shoppingSession.getShoppingCart().getTotal());
		order.setOrderDiscount(shoppingSession.getShoppingCart().getDiscount());
		order.setOrderFreigth(shoppingSession.getShoppingCart().getFreight());
		
		//Set customer and address information
		order.setCustomer(shoppingSession.getCustomer());
		order.setAddress(shoppingSession.getCustomer().getAddress());
		//================
		
		//Order Itens
		Order.OrderItem orderItemObj;
		// Totals and items come from the cart that was just submitted, which is why the caller
		// runs this before resetting the cart.
		for(CartItem cartItem : shoppingSession.getShoppingCart().getCartItens()) {
			// OrderItem is an inner class and needs an outer Order instance. A throwaway Order is
			// used for that, and the item is then added to order below.
			orderItemObj = new Order().new OrderItem();  

			//Set cart itens values
			orderItemObj.setOrderItemId(cartItem.getCartItemId());
			orderItemObj.setOrderItemProductId(cartItem.getProduct().getProductId());
			orderItemObj.setOrderItemProductImage(cartItem.getProduct().getProductImage());
			orderItemObj.setOrderItemProductShortDescription(cartItem.getProduct().getProductShortDescription());
			orderItemObj.setOrderItemProductQtd(cartItem.getCartItemQtd());
			// The price recorded is the product's discounted price at submission time.
			orderItemObj.setOrderItemProductPrice(cartItem.getProduct().getProductPriceWithDiscount());
							
			//Add to the order
			order.addOrderItens(orderItemObj);
		}
		//================
		
		
		return order;
	}
	
	/*
	 * Connect to the web server, send the parameters and get the list of orders.
	 * return the list of orders or null if an error ocurred
	 */
	public ArrayList<Order> getMyOrders() {
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/ListarPedidos";
		//================
		
		//Result
		ArrayList<Order> result = null;
		//================
		
		HashMap<String, String> postParams = new HashMap<String, String>();
		// Both the customer's login id and token are posted, so a logged-in customer is required.
		postParams.put("id", shoppingSession.getCustomer().getLoginId());
		postParams.put("token", shoppingSession.getCustomer().getLoginToken());
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================
		
		
		//Parse the JSONObject
		try {
			if(connected) {
				ArrayList<Order> listOrder = new ArrayList<Order>();
				//Get the orders array
				JSONArray jsonOrders = jsonResults.getJSONArray("orders");
				//================
				
				//Foreach order, map to Order object
				Order orderObj;
				JSONObject jsonOrder;
				// Only number, status, date and boleto are mapped. A missing required key makes
				// the whole call return null.
				for(int i=0;i<jsonOrders.length();i++){
					jsonOrder = jsonOrders.getJSONObject(i);
					
					//Set the Order Object values
					orderObj = new Order();
					orderObj.setOrderNum(jsonOrder.getString("orderId"));
					orderObj.setOrderStatus(jsonOrder.getString("orderStatus"));
					orderObj.setOrderDate(jsonOrder.getString("orderDate"));
					// orderBoleto is optional, so it is set only when the key is present and not
					// JSON null.
					if(!jsonOrder.isNull("orderBoleto"))
						orderObj.setOrderBoleto(jsonOrder.getString("orderBoleto"));
					
					//Add to list
					listOrder.add(orderObj);
				}
				//================
				//Invert array
				Collections.reverse(listOrder);
				// The list is reversed from the server's order. For example, A, B, C comes back as
				// C, B, A.
				result = listOrder;
			}
					
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Fetches the details of one order and returns null if the request fails, if the JSON is
	 * malformed, or if orderTotal is null or missing.
	 */
	public Order getOrder(String orderId) {
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/DetalhePedido";
		//================
		
		//Result
		Order result = null;
		//================
		
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("token", shoppingSession.getCustomer().getLoginToken());
		postParams.put("id", shoppingSession.getCustomer().getLoginId());
		
		postParams.put("orderId", orderId);
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================
		
		
		//Parse the JSONObject
		try {
			if(connected) {
				//================
				//Map to Order object
				Order orderObj;
				
				//Get order 
				orderObj = new Order();
				// These five keys are required. If any is missing, the method throws JSONException
				// and returns null.
				orderObj.setOrderNum(jsonResults.getString("orderId"));
				orderObj.setOrderStatus(jsonResults.getString("orderStatus"));
				orderObj.setOrderDate(jsonResults.getString("orderDate"));
				orderObj.setOrderBoleto(jsonResults.getString("orderBoleto"));
				
				orderObj.setOrderPaymentType(jsonResults.getString("orderPaymentType"));
				// Freight and discount arrive as strings and are set only when present. The
				// amounts are parsed with Float.valueOf.
				if(!jsonResults.isNull("orderFreight"))
					orderObj.setOrderFreigth(Float.valueOf(jsonResults.getString("orderFreight")));
				if(!jsonResults.isNull("orderDiscount"))
					orderObj.setOrderDiscount(Float.valueOf(jsonResults.getString("orderDiscount")));
				if(!jsonResults.isNull("orderTotal")) {
					orderObj.setOrderTotal(Float.valueOf(jsonResults.getString("orderTotal")));
					// The result is assigned only in this branch, so an order without a total is
					// treated as not found.
					result = orderObj;
				
					// Items are optional. Each item's quantity and price are set only when they
					// are not JSON null.
					if(!jsonResults.isNull("orderItens")) {
					//Get order itens
					JSONArray jsonOrderItens = jsonResults.getJSONArray("orderItens");
					JSONObject jsonOrderItem;
					Order.OrderItem orderItem;
					for(int i=0;i<jsonOrderItens.length();i++){
						jsonOrderItem = jsonOrderItens.getJSONObject(i);
						
						orderItem = new Order().new OrderItem();
						
						orderItem.setOrderItemId(jsonOrderItem.getString("orderItemId"));
						orderItem.setOrderItemProductId(jsonOrderItem.getString("orderItemProductId"));
						orderItem.setOrderItemProductImage(jsonOrderItem.getString("orderItemProductImage"));
						orderItem.setOrderItemProductShortDescription(jsonOrderItem.getString("orderItemProductShortDescription"));
						if(!jsonOrderItem.isNull("orderItemProductQtd"))
							orderItem.setOrderItemProductQtd( jsonOrderItem.getInt("orderItemProductQtd") );
						if(!jsonOrderItem.isNull("orderItemProductPrice"))
							orderItem.setOrderItemProductPrice( Float.parseFloat(jsonOrderItem.getString("orderItemProductPrice")) );
						
						//Add to the order
						orderObj.addOrderItens(orderItem);
					}
					//================
				}//has order itens
				}//has order total
				}//connection
				//================
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		
		return result;
	}

	
	/**
	 * Asks the server to resend an order's boleto, posting the id under the key orderNum. Returns
	 * "OK" on status 0, the server's error text on any other status, or null when the request or
	 * parsing fails.
	 */
	public String sendBoleto(String orderId) {
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/ReenviarBoleto";
		//================
	
		//Result
		String result = null;
		//================
		
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("token", shoppingSession.getCustomer().getLoginToken());
		postParams.put("id", shoppingSession.getCustomer().getLoginId());
		
		postParams.put("orderNum", orderId);
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================
		
		
		if(connected) {
			try {
				// A missing boletoStatus or boletoStatusErroMsg throws JSONException, which leaves
				// the result null.
				if(jsonResults.getInt("boletoStatus") == 0 )
					result = "OK";
				else
					result = jsonResults.getString("boletoStatusErroMsg");
				
			}
			catch(JSONException err) {
				err.printStackTrace();
			}
		}
		
		return result;
	}
}
