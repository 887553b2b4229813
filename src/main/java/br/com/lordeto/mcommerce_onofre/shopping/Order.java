/*
 * Represents one order: the customer, an address, number, date, status, orderBoleto, payment type,
 * money amounts and its line items. Total, discount and freight are separate floats that callers
 * set. Nothing here sums the items or checks that orderTotal matches them. Items live in a list
 * the order owns, which starts empty and grows through addOrderItens. OrderItem is an inner class,
 * so items are created from an order, as order.new OrderItem().
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;

public class Order {

	private Customer customer;
	/**
	 * The order keeps its own Address reference, separate from the one on Customer, so the two can
	 * differ.
	 */
	private Address address;
	private String orderNum;
	private String orderDate;
	private String orderStatus;
	private String orderBoleto;
	private String orderPaymentType;
	/**
	 * The money values are floats, so adding them up can carry rounding error.
	 */
	private float orderTotal;
	private float orderDiscount;
	private float orderFreigth;
	/**
	 * Created here, so getOrderItens returns an empty list rather than null for an order with no
	 * items.
	 */
	private ArrayList<OrderItem> orderItens = new ArrayList<OrderItem>();

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderBoleto() {
		return orderBoleto;
	}
	public void setOrderBoleto(String orderBoleto) {
		this.orderBoleto = orderBoleto;
	}
	public String getOrderPaymentType() {
		return orderPaymentType;
	}
	public void setOrderPaymentType(String orderPaymentType) {
		this.orderPaymentType = orderPaymentType;
	}
	public float getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(float orderTotal) {
		this.orderTotal = orderTotal;
	}
	public float getOrderDiscount() {
		return orderDiscount;
	}
	public void setOrderDiscount(float orderDiscount) {
		this.orderDiscount = orderDiscount;
	}
	public float getOrderFreigth() {
		return orderFreigth;
	}
	public void setOrderFreigth(float orderFreigth) {
		this.orderFreigth = orderFreigth;
	}
	/**
	 * Returns the live list, so callers can both read and change the order's items through it.
	 */
	public ArrayList<OrderItem> getOrderItens() {
		return orderItens;
	}
	/**
	 * Appends in call order with no null or duplicate check. The list order is therefore the order
	 * in which items were added.
	 */
	public void addOrderItens(OrderItem orderItem) {
		this.orderItens.add(orderItem);
	}

	/**
	 * Non-static inner class, so each item keeps a hidden reference to the order that created it.
	 */
	public class OrderItem {

		private String orderItemId;
		private String orderItemProductId;
		private String orderItemProductImage;
		private String orderItemProductShortDescription;
		/**
		 * A boxed Integer, so it is null until set. Multiplying it by the price before then throws
		 * on unboxing.
		 */
		private Integer orderItemProductQtd;
		private float orderItemProductPrice;

		public void setOrderItemId(String orderItemId) {
			this.orderItemId = orderItemId;
		}
		public void setOrderItemProductId(String orderItemProductId) {
			this.orderItemProductId = orderItemProductId;
		}
		public void setOrderItemProductImage(String orderItemProductImage) {
			this.orderItemProductImage = orderItemProductImage;
		}
		public String getOrderItemProductShortDescription() {
			return orderItemProductShortDescription;
		}
		public void setOrderItemProductShortDescription(String orderItemProductShortDescription) {
			this.orderItemProductShortDescription = orderItemProductShortDescription;
		}
		public Integer getOrderItemProductQtd() {
			return orderItemProductQtd;
		}
		public void setOrderItemProductQtd(Integer orderItemProductQtd) {
			this.orderItemProductQtd = orderItemProductQtd;
		}
		public float getOrderItemProductPrice() {
			return orderItemProductPrice;
		}
		public void setOrderItemProductPrice(float orderItemProductPrice) {
			this.orderItemProductPrice = orderItemProductPrice;
		}
	}
}
