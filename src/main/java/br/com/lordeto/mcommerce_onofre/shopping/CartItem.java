/*
 * Mutable holder for one shopping cart line, with its product, quantity, discount, status code and
 * error text.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class CartItem {
   private String cartItemId;
   private Product product;
   /**
    * The quantity is a boxed Integer with no default, so it stays null until set, and unboxing it
    * earlier throws a NullPointerException.
    */
   private Integer cartItemQtd;
   private float cartItemDiscount;
   /**
    * The status starts at 0 rather than null, so callers get a value even if it is never set.
    */
   private Integer cartItemStatus = 0;
   private String cartItemErro;
      
   public String getCartItemId() {
      return cartItemId;
   }
   public void setCartItemId(String cartItemId) {
      this.cartItemId = cartItemId;
   }
   public Product getProduct() {
      return product;
   }
   public void setProduct(Product product) {
      this.product = product;
   }
   public Integer getCartItemQtd() {
		return cartItemQtd;
	}
	public void setCartItemQtd(Integer cartItemQtd) {
		this.cartItemQtd = cartItemQtd;
	}
public float getCartItemDiscount() {
	return cartItemDiscount;
}
public void setCartItemDiscount(float cartItemDiscount) {
	this.cartItemDiscount = cartItemDiscount;
}
public Integer getCartItemStatus() {
	return cartItemStatus;
}
public void setCartItemStatus(Integer cartItemStatus) {
	this.cartItemStatus = cartItemStatus;
}
public String getCartItemErro() {
	return cartItemErro;
}
public void setCartItemErro(String cartItemErro) {
	this.cartItemErro = cartItemErro;
}

   
}
