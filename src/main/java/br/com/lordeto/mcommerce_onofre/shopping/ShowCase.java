/*
 * Holds one showcase entry's code, image and link as strings, filled by ShowCaseDAO from the
 * service reply; all three stay null until set.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class ShowCase {
	
	private String showCaseCod = null;
	private String showCaseImage = null;
	private String showCaseLink = null;
	
	public String getShowCaseCod() {
		return showCaseCod;
	}
	public void setShowCaseCod(String showCaseCod) {
		this.showCaseCod = showCaseCod;
	}
	public String getShowCaseImage() {
		return showCaseImage;
	}
	public void setShowCaseImage(String showCaseImage) {
		this.showCaseImage = showCaseImage;
	}
	public String getShowCaseLink() {
		return showCaseLink;
	}
	public void setShowCaseLink(String showCaseLink) {
		this.showCaseLink = showCaseLink;
	}
	
	

}
