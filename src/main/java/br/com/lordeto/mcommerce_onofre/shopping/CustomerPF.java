/*
 * Holds one customer's first and last name, cpf, rg, birth date, gender, and two phone numbers,
 * each split into area code and number. Every value is a String, so nothing is parsed or checked
 * here. Customer creates one instance up front and hands it out through getDataPF.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class CustomerPF {

	private String firstName;
	private String lastName;
	private String cpf;
	private String rg;
	/**
	 * Stored as plain text, so no date format is imposed or checked here.
	 */
	private String birthDate;
	private String gender;
	/**
	 * The area code and the number are kept apart for both phones, so code that needs a full
	 * number has to join them itself.
	 */
	private String phoneAreaCode;
	private String phone;
	private String cellPhoneAreaCode;
	private String cellPhone;

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getRg() {
		return rg;
	}
	public void setRg(String rg) {
		this.rg = rg;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPhoneAreaCode() {
		return phoneAreaCode;
	}
	public void setPhoneAreaCode(String phoneAreaCode) {
		this.phoneAreaCode = phoneAreaCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCellPhoneAreaCode() {
		return cellPhoneAreaCode;
	}
	public void setCellPhoneAreaCode(String cellPhoneAreaCode) {
		this.cellPhoneAreaCode = cellPhoneAreaCode;
	}
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
}
