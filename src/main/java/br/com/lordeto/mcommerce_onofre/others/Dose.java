/*
 * Serializable value object for one dose reminder, holding a code, a description, a scheduled date
 * and time, a per-day quantity and a saved day. Because it is serializable, a list of these can be
 * written to a file and read back, as the boot receiver does.
 */
package br.com.lordeto.mcommerce_onofre.others;

import java.io.Serializable;
import java.util.Date;

public class Dose implements Serializable {
	/**
	 * Java serialization checks this value, so changing it makes files written before the change
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int doseCod;
	private String doseDescricao;
	private Date doseData;
	private int doseQtdDia;
	private Date doseDiaSalvo;

	public int getDoseCod() {
		return doseCod;
	}
	public void setDoseCod(int doseCod) {
		this.doseCod = doseCod;
	}
	public String getDoseDescricao() {
		return doseDescricao;
	}
	public void setDoseDescricao(String doseDescricao) {
		this.doseDescricao = doseDescricao;
	}
	public Date getDoseData() {
		return doseData;
	}
	public void setDoseData(Date doseData) {
		this.doseData = doseData;
	}
	public int getDoseQtdDia() {
		return doseQtdDia;
	}
	public void setDoseQtdDia(int doseQtdDia) {
		this.doseQtdDia = doseQtdDia;
	}
	public Date getDoseDiaSalvo() {
		return doseDiaSalvo;
	}
	public void setDoseDiaSalvo(Date doseDiaSalvo) {
		this.doseDiaSalvo = doseDiaSalvo;
	}
}
