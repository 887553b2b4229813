/*
 * Carries one prescription: its picture, held as an Android Drawable, a Bitmap or both, plus the
 * doctor's name and crm. The two image fields are independent, so setting one neither fills nor
 * clears the other.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Prescription {

	private Drawable image;
	private Bitmap imageBitmap;
	private String doctorName;
	private String crm;

	public Drawable getImage() {
		return image;
	}
	public void setImage(Drawable image) {
		this.image = image;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getCrm() {
		return crm;
	}
	public void setCrm(String crm) {
		this.crm = crm;
	}
}
