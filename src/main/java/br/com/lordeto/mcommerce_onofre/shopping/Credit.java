/*
 * Carries one credit entry tied to an order: the order id, status and date as strings, plus a
 * credit amount and its status. Every field stays null or 0 until its setter is called.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Credit {

	private String orderId;
	private String orderStatus;
	private String orderDate;
	/**
	 * A float, so amounts with cents are not stored exactly. Any rounding for display is left to
	 * the caller.
	 */
	private float creditVal;
	private String creditStatus;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public float getCreditVal() {
		return creditVal;
	}
	public void setCreditVal(float creditVal) {
		this.creditVal = creditVal;
	}
	public String getCreditStatus() {
		return creditStatus;
	}
	public void setCreditStatus(String creditStatus) {
		this.creditStatus = creditStatus;
	}
}
