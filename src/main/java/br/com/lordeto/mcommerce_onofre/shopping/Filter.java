/*
 * Holds one brand filter entry built by FilterDAO: an id, a brand label and a count.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Filter {

	private String filterId;
	private String filterBrand;
	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer filterQtd;
	
	public String getFilterId() {
		return filterId;
	}
	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}
	public String getFilterBrand() {
		return filterBrand;
	}
	public void setFilterBrand(String filterBrand) {
		this.filterBrand = filterBrand;
	}
	public Integer getFilterQtd() {
		return filterQtd;
	}
	public void setFilterQtd(Integer filterQtd) {
		this.filterQtd = filterQtd;
	}
	
}
