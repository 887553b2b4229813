/*
 * Keeps the context passed to its constructor and has no methods.
 */
package br.com.lordeto.mcommerce_onofre.others;

import android.content.Context;

public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
