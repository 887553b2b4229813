/*
 * Fetches brand filters for a category from the filters web service and turns each JSON entry into
 * a Filter, returning null when the request or parsing fails.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDAO extends RemoteDAO {


	public ArrayList<Filter> getBrandByCategory(Category category, String search) {
		
		String url = "http://www.store.example/WebserviceIphone/filtros.asmx/ListaFiltros";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("departmentId", category.getDepartmentId());
		parameters.put("sectionId", category.getSectionId());
		parameters.put("categoryId", category.getCategoryId());
		// Subcategory and zipcode are always sent empty; only the category's three ids and the
		// search term vary.
		parameters.put("subcategoryId", "");
		parameters.put("termo", search);
		parameters.put("cep", "");
		
		if (doPostRequest(url, parameters)) {
			
			JSONArray jsFilters;

			try {

				jsFilters = jsonResults.getJSONArray("filters");

				ArrayList<Filter> filters = new ArrayList<Filter>();

				for (int i = 0; i < jsFilters.length(); i++) {

					JSONObject filter = jsFilters.getJSONObject(i);

					Filter filterPage = new Filter();

					filterPage.setFilterId(filter.getString("filterId"));
					filterPage.setFilterBrand(filter.getString("filterBrand"));
					// The count arrives as a string and is parsed with Integer.valueOf; a
					// non-numeric value throws NumberFormatException, which the JSONException
					// handler does not catch.
					filterPage.setFilterQtd(Integer.valueOf(filter.getString("filterQtd")));

					filters.add(filterPage);

				}

				return filters;

			} catch (JSONException e) {

				e.printStackTrace();

			}

		} 
		
		return null;
	}
	
	
}
