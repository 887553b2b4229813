/*
 * Holds razaoSocial, nomeFantasia, cnpj, inscricaoEstadual, and the same split phone fields that
 * CustomerPF has. All values are Strings with no parsing or checks. Customer creates one instance
 * up front and hands it out through getDataPJ, whatever typePerson holds.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class CustomerPJ {

	private String razaoSocial;
	private String nomeFantasia;
	private String cnpj;
	private String inscricaoEstadual;
	/**
	 * Split into area code and number the same way as in CustomerPF, so code that formats phones
	 * can treat both detail types alike.
	 */
	private String phoneAreaCode;
	private String phone;
	private String cellPhoneAreaCode;
	private String cellPhone;

	public String getRazaoSocial() {
		return razaoSocial;
	}
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}
	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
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
