/*
 * Fetches the showcase list and its text from one web-service endpoint, sending an empty cep.
 * getShowCase builds ShowCase objects from the reply and caches the text in a field.
 * getShowCaseText returns that cached text when it is non-empty and otherwise posts the same
 * request again. Calling getShowCase first on the same instance spares getShowCaseText a second
 * request.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCaseDAO extends RemoteDAO {

	JSONArray showCases = null;
	String showCaseText;

	public ArrayList<ShowCase> getShowCase() {
		ArrayList<ShowCase> showCaseArray = new ArrayList<ShowCase>();

		String url = "https://www.shop.example/WebserviceIphone/Vitrine.asmx/ListarVitrine";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cep", "");

		Boolean connected = doPostRequest(url, params);

		try {
			if (connected) {
				// The text is read before the list, so a reply without showCaseText throws
				// JSONException and the whole call returns null even when the showcase array is
				// present.
				showCaseText = this.jsonResults.getString("showCaseText");

				showCases = this.jsonResults.getJSONArray("showcase");

				if (showCases != null) {

					for (int i = 0; i < showCases.length(); i++) {

						JSONObject jo = showCases.getJSONObject(i);
						ShowCase showCase = new ShowCase();
						showCase.setShowCaseCod(jo.getString("showCaseCod"));
						showCase.setShowCaseImage(jo.getString("showCaseImage"));
						showCase.setShowCaseLink(jo.getString("showCaseLink"));

						showCaseArray.add(showCase);
					}
					return showCaseArray;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getShowCaseText() {
		String retorno = null;
		if (showCaseText != null && !showCaseText.equals(""))
			retorno = showCaseText;
		else {
			String url = "https://www.shop.example/WebserviceIphone/Vitrine.asmx/ListarVitrine";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cep", "");

			Boolean connected = doPostRequest(url, params);
			try {
				if (connected)
					retorno = this.jsonResults.getString("showCaseText");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retorno;

	}

}
