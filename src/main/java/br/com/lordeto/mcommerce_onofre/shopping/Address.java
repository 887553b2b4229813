/*
 * Plain data holder for one customer address. Each field has a getter and a setter, and no value
 * is checked, so any text field can be null or empty. The two flags start at false and mark the
 * main address and an address not yet saved.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Address {

	/**
	 * Text fields are null until set.
	 */
	private String addressId;
	private String description;
	private String zipcode;
	private String typeAddress;
	private String street;
	private String number;
	private String complement;
	private String district;
	private String landMark;
	private String state;
	private String city;
	private String phoneAreaCode;
	private String phone;
	/**
	 * A boxed Boolean that starts at false, so an untouched address is not the main one; the
	 * setter can still store null.
	 */
	private Boolean mainAddress = false;
	/**
	 * Starts at false, like mainAddress.
	 */
	private Boolean isNewAddress = false;

	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getTypeAddress() {
		return typeAddress;
	}
	public void setTypeAddress(String typeAddress) {
		this.typeAddress = typeAddress;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getComplement() {
		return complement;
	}
	public void setComplement(String complement) {
		this.complement = complement;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getLandMark() {
		return landMark;
	}
	public void setLandMark(String landMark) {
		this.landMark = landMark;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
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
	/**
	 * Returns the boxed value, which is null if null was set.
	 */
	public Boolean getMainAddress() {
		return mainAddress;
	}
	public void setMainAddress(Boolean mainAddress) {
		this.mainAddress = mainAddress;
	}
	public Boolean getIsNewAddress() {
		return isNewAddress;
	}
	public void setIsNewAddress(Boolean isNewAddress) {
		this.isNewAddress = isNewAddress;
	}
}
