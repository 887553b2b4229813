/*
 * Groups a customer's login data (email, password, login name, id and token) with two sets of
 * details, CustomerPF and CustomerPJ, and an address. typePerson is a free string. Nothing here
 * links its value to which detail object gets filled.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Customer {

	private String email;
	private String password;
	private String loginName;
	private String loginId;
	private String loginToken;
	private String typePerson;
	/**
	 * Both detail objects are created up front, so getDataPF and getDataPJ return a usable object
	 * unless a caller sets null.
	 */
	private CustomerPF dataPF = new CustomerPF();
	private CustomerPJ dataPJ = new CustomerPJ();
	/**
	 * Unlike the two detail objects, address starts null and stays null until setAddress is
	 * called.
	 */
	private Address address;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getLoginToken() {
		return loginToken;
	}
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}
	public String getTypePerson() {
		return typePerson;
	}
	public void setTypePerson(String typePerson) {
		this.typePerson = typePerson;
	}
	public CustomerPF getDataPF() {
		return dataPF;
	}
	public void setDataPF(CustomerPF dataPF) {
		this.dataPF = dataPF;
	}
	public CustomerPJ getDataPJ() {
		return dataPJ;
	}
	public void setDataPJ(CustomerPJ dataPJ) {
		this.dataPJ = dataPJ;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
}
