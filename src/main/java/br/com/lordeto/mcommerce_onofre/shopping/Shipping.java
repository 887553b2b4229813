/*
 * Plain data holders for delivery options: a Shipping owns a list of ShippingSchedule dates, and
 * each date owns a list of ShippingSchedulePeriod entries. ShippingDAO fills this tree from the
 * server's reply. The nested classes are inner, not static, so each instance must be created
 * through an existing Shipping, as in shpInfoOut.new ShippingSchedule().
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;

public class Shipping {

	private String shippingId;
	private String shippingDesc;
	/**
	 * Stored as a primitive float while the accessors use Float, so setShippingPrice(null) fails
	 * with a NullPointerException on unboxing, and an unset price reads back as 0.0.
	 */
	private float shippingPrice;
	private String shippingAlert;
	/**
	 * Starts as an empty list so addShippingSchedule works without calling the setter first; the
	 * getter hands out this live list, and the setter replaces it.
	 */
	private ArrayList<ShippingSchedule> shippingSchedule = new ArrayList<ShippingSchedule>();	
	
	public String getShippingId() {
		return shippingId;
	}
	public void setShippingId(String shippingId) {
		this.shippingId = shippingId;
	}
	public String getShippingDesc() {
		return shippingDesc;
	}
	public void setShippingDesc(String shippingDesc) {
		this.shippingDesc = shippingDesc;
	}
	public Float getShippingPrice() {
		return shippingPrice;
	}
	public void setShippingPrice(Float shippingPrice) {
		this.shippingPrice = shippingPrice;
	}
	public String getShippingAlert() {
		return shippingAlert;
	}
	public void setShippingAlert(String shippingAlert) {
		this.shippingAlert = shippingAlert;
	}
	public ArrayList<ShippingSchedule> getShippingSchedule() {
		return shippingSchedule;
	}
	public void setShippingSchedule(ArrayList<ShippingSchedule> shippingSchedule) {
		this.shippingSchedule = shippingSchedule;
	}
	public void addShippingSchedule(ShippingSchedule shippingSchedule) {
		this.shippingSchedule.add(shippingSchedule);
	}
	
	public class ShippingSchedule {
		private String scheduleDate;
		private ArrayList<ShippingSchedulePeriod> schedulePeriod = new ArrayList<ShippingSchedulePeriod>();	
		
		public String getScheduleDate() {
			return scheduleDate;
		}
		public void setScheduleDate(String scheduleDate) {
			this.scheduleDate = scheduleDate;
		}
		public ArrayList<ShippingSchedulePeriod> getSchedulePeriod() {
			return schedulePeriod;
		}
		public void setSchedulePeriod(ArrayList<ShippingSchedulePeriod> schedulePeriod) {
			this.schedulePeriod = schedulePeriod;
		}
		public void addSchedulePeriod(ShippingSchedulePeriod schedulePeriod) {
			this.schedulePeriod.add(schedulePeriod);
		}
	}
	
	public class ShippingSchedulePeriod {
		private String periodId;
		private String periodDesc;
		
		public String getPeriodId() {
			return periodId;
		}
		public void setPeriodId(String periodId) {
			this.periodId = periodId;
		}
		public String getPeriodDesc() {
			return periodDesc;
		}
		public void setPeriodDesc(String periodDesc) {
			this.periodDesc = periodDesc;
		}
	}

	/**
	 * Three strings pairing a shipping id with a date and a period; its shippingId is its own
	 * field, separate from the enclosing Shipping's field of the same name.
	 */
	public class ShippingSelected {
		
		private String shippingId;
		private String selectedDate;
		private String selectedPeriod;
		
		public String getShippingId() {
			return shippingId;
		}
		public void setShippingId(String shippingId) {
			this.shippingId = shippingId;
		}
		public String getSelectedDate() {
			return selectedDate;
		}
		public void setSelectedDate(String selectedDate) {
			this.selectedDate = selectedDate;
		}
		public String getSelectedPeriod() {
			return selectedPeriod;
		}
		public void setSelectedPeriod(String selectedPeriod) {
			this.selectedPeriod = selectedPeriod;
		}		
	}
	
}
