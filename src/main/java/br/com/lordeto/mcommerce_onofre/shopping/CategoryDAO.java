/*
 * Loads the categories for one navigation level by posting the group, department, section and
 * category ids to a web service through the inherited doPostRequest. It then turns each named
 * entry of the response's category array into a Category. Group 4 is answered locally with two
 * fixed entries and no network call. A null return means the request or the parsing failed, while
 * an empty list means the reply held no named categories. getCategoryMenu separately maps the
 * session's current root category to header image names.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDAO extends RemoteDAO {
   
   public ArrayList<Category> getCategories(String categoryId, String groupId
         , String departmentId, String sectionId) {	   
	  	   
      ArrayList<Category> categoryArray = new ArrayList<Category>();            
      Log.v("CategoryDAO", "CategoryId:"+categoryId+" groupId:"+groupId+" departmentId:"+departmentId+" sectionId:"+sectionId);
      
      // Turning nulls into empty strings keeps the equals check below and the posted parameters
      // free of null.
      if (sectionId==null) 
    	  sectionId = "";
      if (categoryId==null) 
    	  categoryId = "";
      if (groupId==null) 
    	  groupId = "";
      if (departmentId==null) 
    	  departmentId = "";
      
      // Example: groupId "4" returns Lançamentos with department 1 and Ofertas with department 2,
      // both with subcategories and no category id.
      if (groupId.equals("4"))
	   {
    	  Category category1 = new Category();
    	  category1.setCategoryName("Lançamentos");
    	  category1.setSubCategories(true);
    	  category1.setDepartmentId("1");
    	  categoryArray.add(category1);
    	  
    	  category1 = new Category();
    	  category1.setCategoryName("Ofertas");
    	  category1.setSubCategories(true);
    	  category1.setDepartmentId("2");
    	  categoryArray.add(category1);
	   }
      else
      {
	      // define the url to be called    
    	  String url = "http://www.drugstore.example/WebserviceIphone/categoria.asmx/Categorias";      
    	  // Every id is posted on each call, blank when not supplied, along with an empty cep.
    	  HashMap<String, String> postParameters = new HashMap<String, String>();
    	  postParameters.put("groupId", groupId);
    	  postParameters.put("departmentId", departmentId);
    	  postParameters.put("sectionId", sectionId);
    	  postParameters.put("categoryId", categoryId);
    	  postParameters.put("cep", "");
     	  
	      // now, let's make the webservice call
	      if (doPostRequest(url, postParameters)) {
	         try {   	 
	           // jsonResults holds the response that doPostRequest parsed, so it is read only
	           // after that call returns true.
	           JSONArray jsonCategories = jsonResults.getJSONArray("category");      	
	           for (int i = 0; i < jsonCategories.length(); i++) {
	                 JSONObject jsonCategory = jsonCategories.getJSONObject(i);
	                 Category category;
	                 // Entries with a null categoryName are skipped, so the result can be shorter
	                 // than the JSON array.
	                 if (!jsonCategory.isNull("categoryName")) {
		                 category = new Category();          
		                 category.setCategoryId(jsonCategory.getString("categoryId"));
		                 category.setCategoryName(jsonCategory.getString("categoryName"));
		                 // Only the exact string "S" marks the category as having subcategories;
		                 // any other value means none.
		                 category.setSubCategories(jsonCategory.getString("subCategories").equals("S") ? true : false);
		                 category.setGrupoId(jsonCategory.getString("groupId"));
		                 category.setDepartmentId(jsonCategory.getString("departmentId"));
		                 category.setSectionId(jsonCategory.getString("sectionId"));
		                 category.setSubcategoryId(jsonCategory.getString("sectionId"));
		                 categoryArray.add(category);    
	                 }
	     			
	           }
	         } catch (JSONException e) {
	            e.printStackTrace();
	            // One malformed element discards the whole list, and the caller sees null, the
	            // same as a network failure.
	            categoryArray = null;
	         }
	      } else {
	         categoryArray = null;
	      }
      }
      
      return categoryArray; 
   }
   
   /**
    * Returns exactly two keys, imageTop and imageRightButton. Roots 1 to 4 get their own names,
    * and any other value falls through to the azul pair. That includes the 0 used when no category
    * is current. Example: root 3 gives nav_top_mamae and bt_marca_mamae.
    */
   public HashMap<String,String> getCategoryMenu(ShoppingSession s)
   {
	   Integer rootCategory=0;
	   if (s.getCurrentCategory()!=null)
	    rootCategory = s.getCurrentCategory().getRootCategory();
	   
	  HashMap<String,String> menuOptions = new HashMap<String,String>();
	  if (rootCategory==1)
		 {
		   menuOptions.put("imageTop", "nav_top_medicamento");
		   menuOptions.put("imageRightButton", "bt_marca_medicamentos");
		 }
	 else if (rootCategory==2)
	 	 {
		   menuOptions.put("imageTop", "nav_top_beleza");
		   menuOptions.put("imageRightButton", "bt_marca_beleza");
	 	 }
	   else if (rootCategory ==3)
	   	 {
		   menuOptions.put("imageTop", "nav_top_mamae");
		   menuOptions.put("imageRightButton", "bt_marca_mamae");
	   	 }
	   else if (rootCategory ==4)
   	 	 {
		   menuOptions.put("imageTop", "nav_top_ofertas");
		   menuOptions.put("imageRightButton", "bt_marca_ofertas");
	   	 }
	   else
	   	 {
		   menuOptions.put("imageTop", "nav_top_azul");
		   menuOptions.put("imageRightButton", "bt_marca_azul");
	   	 }
	   	   
	  return menuOptions;
   }
}
