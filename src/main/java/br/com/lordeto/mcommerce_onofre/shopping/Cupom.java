/*
 * Coupon value object. The setters keep the raw date strings, and each date getter returns only
 * the text before the first space.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Cupom {
   private String cupomDate;
   private float cupomVal;
   private String cupomStatus;
   private String cupomValidDateStart;
   private String cupomValidDateEnd;
   
public String getCupomDate() {
	return removeHora(cupomDate);
}
public void setCupomDate(String cupomDate) {
	this.cupomDate = cupomDate;
}
public String getCupomValidDateStart() {
	return removeHora(cupomValidDateStart);
}
public void setCupomValidDateStart(String cupomValidDateStart) {
	this.cupomValidDateStart = cupomValidDateStart;
}
public String getCupomValidDateEnd() {
	return removeHora(cupomValidDateEnd);
}
public void setCupomValidDateEnd(String cupomValidDateEnd) {
	this.cupomValidDateEnd = cupomValidDateEnd;
}
public float getCupomVal() {
	return cupomVal;
}
public void setCupomVal(float cupomVal) {
	this.cupomVal = cupomVal;
}
public String getCupomStatus() {
	return cupomStatus;
}
public void setCupomStatus(String cupomStatus) {
	this.cupomStatus = cupomStatus;
}

/**
 * Cuts at the first space, so "X Y" becomes "X". A string without a space is returned whole, and
 * null is returned as null.
 */
private String removeHora(String dateHora)
{
	if (dateHora!=null)
	{
		if (dateHora.contains(" "))
			return dateHora.substring(0,dateHora.indexOf(" "));
		else
			return dateHora;
	}
	else
		return dateHora;
}

   
}
