package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;

/**
 * Client-side cart: a list of CartItem entries plus zip code, coupon, and the freight and coupon
 * discount the server returns. Items are matched by product id in each lookup, and the totals are
 * recomputed from the list on each call.
 */
public class ShoppingCart {

	private String cartId;
	private String zipCode; //Campo de consulta do CEP
	private String cartCupom; //Campo de cupom
	private float freight;
	private float couponDiscount;

	private ArrayList<CartItem> cartItens = new ArrayList<CartItem>();
	
	public String getCartId() {
		return cartId;
	}
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	public ArrayList<CartItem> getCartItens() {
		return cartItens;
	}
	public void setCartItens(ArrayList<CartItem> cartItens) {
		this.cartItens = cartItens;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getCartCupom() {
		return cartCupom;
	}
	public void setCartCupom(String cartCupom) {
		this.cartCupom = cartCupom;
	}
	public float getFreight() {
		return freight;
	}
	public void setFreight(float freight) {
		this.freight = freight;
	}
	public float getCouponDiscount() {
		return couponDiscount;
	}
	public void setCouponDiscount(float couponDiscount) {
		this.couponDiscount = couponDiscount;
	}
	/**
	 * A product already in the cart is not added again and its quantity is left as it was;
	 * quantity changes go through updateItemQtd.
	 */
	public void addItem(CartItem cartItemIn) {
		boolean achou = false;
		
		for (CartItem icartItem : cartItens) {
			if ( icartItem.getProduct().getProductId().equals(cartItemIn.getProduct().getProductId()) ) {
				achou = true;
				break;
			}
		}
		
		if (!achou) {
			cartItens.add(cartItemIn);
		}
	}

	public void removeItemById(String prodId) {
		
		for (CartItem iCartItem : cartItens) {
			if (iCartItem.getProduct().getProductId().equals(prodId) ) {
				// The break right after remove ends the for-each loop before the iterator advances
				// again, which avoids a ConcurrentModificationException; only the first match is
				// removed.
				cartItens.remove(iCartItem);
				break;
			}
		}
	}

	public float getSubtotal() {
		float subTotal = 0f;
		for (CartItem cartItem : cartItens) {
			
			// A discounted price of 0 is treated as unset and overwritten with the list price on
			// the product itself. Example: list price 12, quantity 2, item discount 1 gives 12 × 2
			// − 1 = 23.
			if ( cartItem.getProduct().getProductPriceWithDiscount() == 0f ) {
			
				cartItem.getProduct().setProductPriceWithDiscount(cartItem.getProduct().getProductPrice());			
				
			}
			
			subTotal += ( (cartItem.getProduct().getProductPriceWithDiscount() * cartItem.getCartItemQtd()) - cartItem.getCartItemDiscount());				   			
		}
		
		return subTotal;
	}	

	public float getDiscount() {
		// Sums the coupon and every item discount, so it reports the whole discount; getTotal
		// subtracts only the coupon, since item discounts are already inside the subtotal.
		float discount = getCouponDiscount();
		for (CartItem cartItem : cartItens) {
			discount += cartItem.getCartItemDiscount();        				   			
		}
		
		return discount;
	}	

	/**
	 * Example: subtotal 28 (item discount 2 already taken off), freight 5 and coupon 3 give 28 + 5
	 * - 3 = 30.
	 */
	public float getTotal() {
		return getSubtotal() + getFreight() - getCouponDiscount();
	}
	
	public void updateItemQtd( CartItem cartItem, int qtd) {
		
		for (CartItem nCartItem : cartItens) {
			
			// Ids are compared by reference first, so two null ids also match; every matching item
			// gets the new quantity, as the loop has no break.
			if ( nCartItem.getProduct().getProductId() == cartItem.getProduct().getProductId()
					|| ( nCartItem.getProduct().getProductId() != null
							&& nCartItem.getProduct().getProductId().equals(cartItem.getProduct().getProductId()) ) ) {
				nCartItem.setCartItemQtd(qtd);
			}
			
		}
	}
	
	public Integer getQtdItens() {
		
		Integer qtdItens = 0;
		for (CartItem cartItem : cartItens) {
			qtdItens += cartItem.getCartItemQtd();
		}
		
		return qtdItens;
		
	}
	
	public float getExtraBucksCredit() {

		float credit = 0f;
		
		for (CartItem nCartItem : cartItens) {
			credit += (nCartItem.getProduct().getProductExtraBucksVal() * nCartItem.getCartItemQtd());
		}
		
		return credit;
		
	}
}
