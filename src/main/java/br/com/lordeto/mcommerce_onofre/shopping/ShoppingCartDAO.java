/*
 * Synchronises the local ShoppingCart with the server: updateProducts serialises the cart as JSON
 * and posts it in one form field. It then copies the server's cart id, freight, coupon discount
 * and per-item prices and status back into the same objects. The discounted prices written here
 * are what ShoppingCart.getSubtotal multiplies by quantity.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartDAO extends RemoteDAO {

	private ShoppingSession shoppingSession;

	public ShoppingCartDAO (ShoppingSession shoppingSessionIn) {
		this.shoppingSession = shoppingSessionIn;
	}

	/**
	 * 
	 * metodo que atualiza o carrinho
	 */
	public String updateProducts()
	{

		JSONObject jsonCartFull;
		JSONArray jsonCartItems = null;
		JSONObject jsonCart;
		JSONObject jsonCartItem;

		String result;

		ShoppingCart shCart = this.shoppingSession.getShoppingCart();

		jsonCartFull = new JSONObject();
		try{
			jsonCart = new JSONObject();
			// A missing id is sent as an empty string so the key is present; org.json's put drops
			// a key whose value is null, as happens to cartCep and cartCupom when they are unset.
			if (shCart.getCartId() != null) {
				jsonCart.put("cartId", shCart.getCartId());
			} else {
				jsonCart.put("cartId", "");
			}

			jsonCart.put("cartCep", shCart.getZipCode());
			jsonCart.put("cartCupom", shCart.getCartCupom());

			jsonCartItems = new JSONArray();
			for (CartItem cartItem : shCart.getCartItens()) {
				jsonCartItem = new JSONObject();
				if (cartItem.getCartItemId() != null) {
					jsonCartItem.put("cartItemId", cartItem.getCartItemId()); 
				} else {
					jsonCartItem.put("cartItemId", ""); 
				}
				jsonCartItem.put("cartItemProductId", cartItem.getProduct().getProductId());
				jsonCartItem.put("cartItemQtd", cartItem.getCartItemQtd());
				jsonCartItems.put(jsonCartItem);

			}

			jsonCart.put("cartItens", jsonCartItems );
			jsonCartFull.put("cart", jsonCart);
			
			Log.v("ShoppingCartDAO", jsonCart.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		String url = SECURE_URL_JSON + "Carrinho.asmx/CartCheck" ;
		HashMap<String, String> params = new HashMap<String, String>();
		// The method has three results: null on a JSON error, the connection error text when
		// doPostRequest fails (a non-200 reply is not JSON, so it fails too), and "OK".
		params.put("carrinhoJson", jsonCartFull.toString());

		if (this.doPostRequest(url, params)) {

			try {
				jsonCart = jsonResults.getJSONObject("cart");
				shCart.setCartId(jsonCart.getString("cartId"));
				shCart.setFreight(Float.valueOf(jsonCart.getString("cartValFrete")));
				shCart.setCouponDiscount(Float.valueOf(jsonCart.getString("cartValDesconto")));

				jsonCartItems = jsonCart.getJSONArray("cartItens");

				for (int i = 0; i < jsonCartItems.length(); i++) {
					jsonCartItem = jsonCartItems.getJSONObject(i);

					// Each returned item updates the first local item with the same product id;
					// returned items with no local match are ignored, and local items the server
					// omits keep their old values.
					for (CartItem cartItem : shCart.getCartItens()) {
						if (!cartItem.getProduct().getProductId().equals(jsonCartItem.getString("cartItemProductId")) ) {
							continue;
						}

						cartItem.setCartItemId(jsonCartItem.getString("cartItemId"));
						cartItem.getProduct().setProductPriceWithDiscount(Float.valueOf(jsonCartItem.getString("cartItemPrice")));
						cartItem.setCartItemStatus(jsonCartItem.getInt("cartItemStatus"));
						cartItem.setCartItemErro(jsonCartItem.getString("cartItemErroMsg"));
						break;
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
				// Values copied before the error, such as the cart id or freight, stay on the cart
				// even though null is returned.
				return null;
			}

			result = "OK";

		} else {
			result = "Erro conectando ao servidor";
		}

		return result;
	}

}
