/*
 * Fetches the delivery options for the session's cart and turns the JSON reply into Shipping
 * objects with their schedules and periods. It reads the customer and cart from the
 * ShoppingSession given at construction, posts through RemoteDAO.doPostRequest, then walks the
 * inherited jsonResults field that the request fills.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingDAO extends RemoteDAO {

	private ShoppingSession shoppingSession;

	public ShippingDAO (ShoppingSession shoppingSessionIn) {
		this.shoppingSession = shoppingSessionIn;
	}
	
	/**
	 * 
	 * @return ArrayList<Shipping> com a lista de Formas de entrega
	 */
	public ArrayList<Shipping> getShippiments()
	{
		Shipping shpInfoOut;
		JSONObject jsonShp;
		ArrayList<Shipping> shpsOut;
		Customer customer = shoppingSession.getCustomer();
		
		String url = SECURE_URL_JSON + "Pedido.asmx/ListarTipoEntrega" ;
		HashMap<String, String> params = new HashMap<String, String>();
		// The customer id, token and cart id go out as form fields; the cart id is the one
		// ShoppingCartDAO.updateProducts stores from the server's reply.
		params.put("customerId", customer.getLoginId());
		params.put("token", customer.getLoginToken());
		params.put("cartId", shoppingSession.getShoppingCart().getCartId());
		if (this.doPostRequest(url, params)) {
			shpsOut = new ArrayList<Shipping>();
				
			JSONArray jsonShps;
			
			try {
				jsonShps = jsonResults.getJSONArray("entregas");
					
				for (int i = 0; i < jsonShps.length(); i++) {
				
					jsonShp = jsonShps.getJSONObject(i);
					shpInfoOut = new Shipping();
					shpInfoOut.setShippingId(jsonShp.getString("deliverId"));
					shpInfoOut.setShippingDesc(jsonShp.getString("deliverDescription"));
					// The price arrives as a string; a value Float.valueOf cannot parse throws
					// NumberFormatException, which is not a JSONException and so escapes this
					// method.
					shpInfoOut.setShippingPrice(Float.valueOf(jsonShp.getString("deliverPrice")));
					// Alert and schedule are optional: a missing or JSON null key leaves the alert
					// null and the schedule list empty.
					if (!jsonShp.isNull("deliverAlert")) {
						shpInfoOut.setShippingAlert(jsonShp.getString("deliverAlert"));
					}

					if (!jsonShp.isNull("deliverSchedule")) {
						JSONArray jsonSchs = jsonShp.getJSONArray("deliverSchedule");
						for (int j = 0; j < jsonSchs.length(); j++) {
							JSONObject jsonSch = jsonSchs.getJSONObject(j);
							Shipping.ShippingSchedule schInfoOut = shpInfoOut.new ShippingSchedule();
							schInfoOut.setScheduleDate(jsonSch.getString("scheduleDate"));
							
							// Inside a present schedule the period array is required; if it is
							// missing, the resulting JSONException sends the method to the null
							// result below.
							JSONArray jsonPrds = jsonSch.getJSONArray("schedulePeriod");
							for (int k = 0; k < jsonPrds.length(); k++) {
								JSONObject jsonPrd = jsonPrds.getJSONObject(k);
								Shipping.ShippingSchedulePeriod prdInfoOut = shpInfoOut.new ShippingSchedulePeriod();
								prdInfoOut.setPeriodId(jsonPrd.getString("IdPeriod"));
								prdInfoOut.setPeriodDesc(jsonPrd.getString("deliverPeriodDesc"));
								schInfoOut.addSchedulePeriod(prdInfoOut);							
							}
							shpInfoOut.addShippingSchedule(schInfoOut);
						}						
					}
					shpsOut.add(shpInfoOut);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Options parsed before the error are discarded, so callers get null both here and
				// when the request itself fails.
				shpsOut = null;
			}
		} else {
			shpsOut = null;
		}
		
		return shpsOut;
	}	
}
