/*
 * Models a card together with the payments recorded against it. The card fields are plain get/set
 * pairs. Payments collect in a list the card owns, which starts empty and grows only through
 * addPayments. CreditCardPayment is a non-static inner class, so each payment has to be created
 * from a card instance, as card.new CreditCardPayment().
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;

public class CreditCard {

	private String creditCardId;
	private String type;
	private String owner;
	private String number;
	/**
	 * Month, year and security code are boxed Integers. They stay null until set, and unboxing one
	 * before then throws a NullPointerException.
	 */
	private Integer expMonth;
	private Integer expYear;
	private Integer codSec;
	private String creditPaymentId;
	/**
	 * Created here, so getPayments returns an empty list rather than null for a card with no
	 * payments.
	 */
	private ArrayList<CreditCardPayment> payments = new ArrayList<CreditCardPayment>();

	public String getCreditCardId() {
		return creditCardId;
	}
	public void setCreditCardId(String creditCardId) {
		this.creditCardId = creditCardId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public Integer getExpMonth() {
		return expMonth;
	}
	public void setExpMonth(Integer expMonth) {
		this.expMonth = expMonth;
	}
	public Integer getExpYear() {
		return expYear;
	}
	public void setExpYear(Integer expYear) {
		this.expYear = expYear;
	}
	public Integer getCodSec() {
		return codSec;
	}
	public void setCodSec(Integer codSec) {
		this.codSec = codSec;
	}
	public String getCreditPaymentId() {
		return creditPaymentId;
	}
	public void setCreditPaymentId(String creditPaymentId) {
		this.creditPaymentId = creditPaymentId;
	}
	/**
	 * Returns the live list, not a copy, so changes made through it alter this card's payments.
	 */
	public ArrayList<CreditCardPayment> getPayments() {
		return payments;
	}
	/**
	 * Appends with no null or duplicate check, so a payment added twice is listed twice.
	 */
	public void addPayments(CreditCardPayment payment) {
		this.payments.add(payment);
	}

	/**
	 * Inner class, so each payment keeps a hidden reference to the card that created it. That card
	 * need not be the one it is added to.
	 */
	public class CreditCardPayment {

		private String paymentId;
		private String paymentDescription;
		private float paymentValue;

		public String getPaymentId() {
			return paymentId;
		}
		public void setPaymentId(String paymentId) {
			this.paymentId = paymentId;
		}
		public String getPaymentDescription() {
			return paymentDescription;
		}
		public void setPaymentDescription(String paymentDescription) {
			this.paymentDescription = paymentDescription;
		}
		public float getPaymentValue() {
			return paymentValue;
		}
		public void setPaymentValue(float paymentValue) {
			this.paymentValue = paymentValue;
		}
	}
}
