/*
 * Only wraps the inner ShoppingListItem, which pairs a Product with an int quantity. The quantity
 * is 0 until it is set.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class ShoppingList {

	public class ShoppingListItem {

		private Product product;
		private int quantity;

		public Product getProduct() {
			return product;
		}
		public void setProduct(Product product) {
			this.product = product;
		}
		public int getQuantity() {
			return quantity;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}
}
