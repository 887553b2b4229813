/*
 * Describes one Loja with string fields for id, description, address, state and phone. Values are
 * stored exactly as given.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Loja {

	private String id;
	private String description;
	/**
	 * A single string here, not the Address type that Customer and Order use.
	 */
	private String address;
	private String state;
	private String phone;

	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
