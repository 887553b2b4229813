package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment options for the session's cart. All methods return null on a request or parse
 * failure.
 */
public class PaymentDAO extends RemoteDAO {

	private ShoppingSession shoppingSession;
	
	public PaymentDAO(ShoppingSession shoppingSess) {
		//Set parameters
		this.shoppingSession = shoppingSess;
	}
	
	/*
	 * Connect to the web server, send the parameters and get a list of payment methods.
	 * return the list of payment methods or null if an error ocurred
	 */
	public ArrayList<PaymentMethod> getPaymentMethods() {
		// Needs a customer, a cart and a selected shipping in the session, because all of them are
		// sent as parameters.
		Customer customer = shoppingSession.getCustomer();
		
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/ListarFormaPagamento";
		//================
		
		//Result
		ArrayList<PaymentMethod> result = null;
		//================

		//Add params
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("cartId", shoppingSession.getShoppingCart().getCartId() );
		postParams.put("customerId", customer.getLoginId() );
		postParams.put("token", customer.getLoginToken());
		postParams.put("shippingId", shoppingSession.getShippingSelected().getShippingId());
		//================
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================
		
		//Get formas de pagamento
		try {
			if(connected) {
				ArrayList<PaymentMethod> listPaymentMethod = new ArrayList<PaymentMethod>();
				//Get the list of available payment methods
				JSONArray jsonPayments = jsonResults.getJSONArray("payments");
				PaymentMethod paymentMethodObj;
				JSONObject jsonPayment;
				// The server order is kept, and no ids are deduplicated.
				for(int i=0;i<jsonPayments.length();i++){
					jsonPayment = jsonPayments.getJSONObject(i);
					
					//Map the payment method
					paymentMethodObj = new PaymentMethod();
					paymentMethodObj.setPaymentMethodId(jsonPayment.getString("paymentId"));
					paymentMethodObj.setPaymentMethodDescription(jsonPayment.getString("paymentDescription"));
					
					//Add payment to the list
					listPaymentMethod.add(paymentMethodObj);
				}
				//================
				
				result = listPaymentMethod;
			}
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		
		return result;
	}
	
	/*
	 * Connect to the web server, send the parameters and get the integer of a Check in 30 days.
	 * return the integer of Check in 30 days or null if an error ocurred
	 */
	public Integer getCheck30Days() {

		//Get informations
		Customer customer = shoppingSession.getCustomer();
		
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/SelecionarCheque";
		//================
		
		//Result
		Integer result = null;
		//================
		
		//Set Params
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("customerId", customer.getLoginId());
		postParams.put("token", customer.getLoginToken());
		postParams.put("cartId", shoppingSession.getShoppingCart().getCartId());
		//================
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================

		
		//Parse the JSONObject
		try {
			if(connected) {
				// getInt also accepts a numeric string. A missing key leaves result null.
				result = jsonResults.getInt("cheque30dias");
			}
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		//================
		
		return result;
	}
	
	/*
	 * Connect to the web server, send the parameters and get a list of Credit Cards.
	 * return the list of credit cards or null if an error ocurred
	 */
	public ArrayList<CreditCard> getCcList() {
		Customer customer = shoppingSession.getCustomer();
		
		//Parameters
		String url = "https://www.pharmacy-store.example/WebserviceIphone/Pedido.asmx/ListarOperadorasCartao";
		//================
		
		//Result
		ArrayList<CreditCard> result = null;
		//================

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("customerId", customer.getLoginId() );
		postParams.put("token", customer.getLoginToken());
		postParams.put("cartId", shoppingSession.getShoppingCart().getCartId());
		
		//Connect
		boolean connected = doPostRequest(url, postParams);
		//================
		
		//Parse the JSONObject
		try {
			if(connected) {

				ArrayList<CreditCard> listCC = new ArrayList<CreditCard>();
				//Get the list of available credit cards
				JSONArray jsonCreditCards = jsonResults.getJSONArray("creditcards");
				CreditCard ccObj;
				JSONObject jsonCC, jsonPayment;
				for(int i=0;i<jsonCreditCards.length();i++){
					jsonCC = jsonCreditCards.getJSONObject(i);
					
					//Add type to the CC object
					ccObj = new CreditCard();
					ccObj.setCreditCardId(jsonCC.getString("creditcardId"));
					ccObj.setType(jsonCC.getString("creditcardDescription"));
					//================
					
					
					//Get available payment methods for that Credit Card
					JSONArray jsonPaymentCards = jsonCC.getJSONArray("creditcardPayments");
					CreditCard.CreditCardPayment paymentCard;
					for(int j=0;j<jsonPaymentCards.length();j++){
						jsonPayment = jsonPaymentCards.getJSONObject(j);
						
						//Add payment method to the CC object
						paymentCard = new CreditCard().new CreditCardPayment();
						paymentCard.setPaymentId(jsonPayment.getString("creditcardpaymentId"));
						paymentCard.setPaymentDescription(jsonPayment.getString("creditcardpaymentDescription"));
						// The installment value arrives as a string and is parsed to a float.
						paymentCard.setPaymentValue( Float.valueOf(jsonPayment.getString("creditcardpaymentValue")));
						
						//Add payment method to Credit Card obj
						ccObj.addPayments(paymentCard);
						//================
					}
					
					//Add Credit Card to the list
					listCC.add(ccObj);
					//================
				}
				//================
				
				result = listCC;
			}
		}
		catch(JSONException err) {
			err.printStackTrace();
		}
		catch(NumberFormatException err) {
			err.printStackTrace();
		}
		
		return result;
	}
	
}
