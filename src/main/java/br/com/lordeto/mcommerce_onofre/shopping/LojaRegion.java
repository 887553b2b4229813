/*
 * Pairs a region id with its description, both strings stored as given.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class LojaRegion {

	private String regionId;
	private String regionDesc;

	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public String getRegionDesc() {
		return regionDesc;
	}
	public void setRegionDesc(String regionDesc) {
		this.regionDesc = regionDesc;
	}
}
