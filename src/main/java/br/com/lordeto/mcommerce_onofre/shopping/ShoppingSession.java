/*
 * Holds the shopping state for the whole app process as an Android Application subclass, so
 * screens share one object for the customer, address, category, filter, product, store, cart,
 * shipping choice and payment details. Every member is a plain getter or setter on a field, with
 * no checks, copying or persistence. An object handed out is therefore the same one stored, and
 * changes made to it are seen by every caller.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.app.Application;

public class ShoppingSession extends Application {

    /**
     * customer and currentCustomer are separate fields with their own accessors, so setting one
     * leaves the other unchanged.
     */
    private Customer customer = null;
    private Customer currentCustomer = null;
    private Address currentAddress = null;
    private Category currentCategory = null;
	/**
	 * The filter and the cart start as new objects, so their getters do not return null unless a
	 * caller sets null. The cart lasts as long as the process unless setShoppingCart replaces it.
	 */
	private Filter currentFilter = new Filter();
	private Product currentProduct = null;
	private Order currentOrder = null;
	private Loja currentStore = null;
	private ShoppingCart shoppingCart = new ShoppingCart();
	private Shipping.ShippingSelected shippingSelected = null;
	private PaymentMethod paymentMethod;
	private PaymentMethod.PaymentMethodCheck paymentMethodCheck;
	private PaymentMethod.PaymentMethodMoney paymentMethodMoney;
	private CreditCard creditCard;
	/**
	 * paymentNfp has no initial value, so getPaymentNfp returns null until it is set, and unboxing
	 * that result to boolean before then throws NullPointerException.
	 */
	private Boolean paymentNfp;
	/**
	 * appNoRum and isNewCustomer start as false rather than null, so they can be unboxed safely
	 * from the start.
	 */
	private Boolean appNoRum = false;
    private Boolean isNewCustomer = false;

	
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getCurrentCustomer() {
		return currentCustomer;
	}
	public void setCurrentCustomer(Customer currentCustomer) {
		this.currentCustomer = currentCustomer;
	}
	public Address getCurrentAddress() {
		return currentAddress;
	}
	public void setCurrentAddress(Address currentAddress) {
		this.currentAddress = currentAddress;
	}
	public Category getCurrentCategory() {
		return currentCategory;
	}
	public void setCurrentCategory(Category currentCategory) {
		this.currentCategory = currentCategory;
	}
	public Filter getCurrentFilter() {
		return currentFilter;
	}
	public void setCurrentFilter(Filter currentFilter) {
		this.currentFilter = currentFilter;
	}
	public Product getCurrentProduct() {
		return currentProduct;
	}
	public void setCurrentProduct(Product currentProduct) {
		this.currentProduct = currentProduct;
	}
	public Order getCurrentOrder() {
		return currentOrder;
	}
	public void setCurrentOrder(Order currentOrder) {
		this.currentOrder = currentOrder;
	}
	public Loja getCurrentStore() {
		return currentStore;
	}
	public void setCurrentStore(Loja currentStore) {
		this.currentStore = currentStore;
	}
		public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}
	public void setShoppingCart(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
	public Shipping.ShippingSelected getShippingSelected() {
		return shippingSelected;
	}
	public void setShippingSelected(Shipping.ShippingSelected shippingSelected) {
		this.shippingSelected = shippingSelected;
	}
	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public PaymentMethod.PaymentMethodCheck getPaymentMethodCheck() {
		return paymentMethodCheck;
	}
	public void setPaymentMethodCheck(PaymentMethod.PaymentMethodCheck paymentMethodCheck) {
		this.paymentMethodCheck = paymentMethodCheck;
	}
	public PaymentMethod.PaymentMethodMoney getPaymentMethodMoney() {
		return paymentMethodMoney;
	}
	public void setPaymentMethodMoney(PaymentMethod.PaymentMethodMoney paymentMethodMoney) {
		this.paymentMethodMoney = paymentMethodMoney;
	}
	public CreditCard getCreditCard() {
		return creditCard;
	}
	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}
	public Boolean getPaymentNfp() {
		return paymentNfp;
	}
	public void setPaymentNfp(Boolean paymentNfp) {
		this.paymentNfp = paymentNfp;
	}
	public Boolean getIsNewCustomer() {
		return isNewCustomer;
	}
	public void setIsNewCustomer(Boolean newCustomer) {
		this.isNewCustomer = newCustomer;
	}
	public Boolean getAppNoRum() {
		return appNoRum;
	}
	public void setAppNoRum(Boolean appNoRum) {
		this.appNoRum = appNoRum;
	}


	
	
}
