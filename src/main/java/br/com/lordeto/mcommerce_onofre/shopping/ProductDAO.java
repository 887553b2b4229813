/*
 * Queries the remote product catalog and maps its JSON answers into Product objects.
 * getProductByCategory, getProductBySearch and getGenericos post the same PesquisaProdutos
 * parameter set, differing only in which filters are filled, and all three share
 * mapProductsFromJson. getProductDetail asks SelecionarProduto for one product, and alertMe posts
 * to AdicionarAviseme. Each method calls the inherited doPostRequest first and only then reads the
 * inherited jsonResults, so the parsing relies on that order. Paging is instance state: page and
 * pageSize go out with each list query and numPages is updated from the reply, so a caller walking
 * pages sets page and reads numPages on the same instance.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDAO extends RemoteDAO {

    /**
     * Page number sent with each list query, starting at 1. Nothing here advances it, so callers
     * move it with setPage between calls.
     */
    private Integer page = 1;
    /**
     * Total page count from the last list reply that had a non-null pages value. It is 0 until
     * then and keeps its earlier value when pages is absent.
     */
    private Integer numPages = 0;
    /**
     * Sent as pagesize. There is no setter, so every list query asks for 20 products.
     */
    private Integer pageSize = 20;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getNumPages() {
        return numPages;
    }

    public void setNumPages(Integer numPages) {
        this.numPages = numPages;
    }

    /**
     * Category must be non-null. Every null input, including the category's own ids, becomes "",
     * so the request always carries all ten keys. Returns null when the request fails and
     * otherwise whatever mapProductsFromJson returns.
     */
    public ArrayList<Product> getProductByCategory(Category category, String filter, String cep) {
        String categoryId = category.getCategoryId();
        categoryId = categoryId == null ? "" : categoryId;
        String sectionId = category.getSectionId();
        sectionId = sectionId == null ? "" : sectionId;
        String departmentId = category.getDepartmentId();
        departmentId = departmentId == null ? "" : departmentId;
        filter      = filter == null ? "" : filter;
        cep         = cep == null ? "" : cep;

        String serviceUrl =
                "https://www.drugstore.example/WebserviceIphone/Produto.asmx/PesquisaProdutos";
        Log.v("ProductDAO", "Produto.asmx/PesquisaProduto");
        HashMap<String,String> params  = new HashMap<String,String>();
        params.put("searchterm", "");
        params.put("departmentId", departmentId);
        params.put("sectionId", sectionId);
        params.put("categoryId", categoryId);
        params.put("subcategoryId", "");
        params.put("genericoId", "");
        params.put("filter", filter);
        params.put("cep", cep);
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        if (doPostRequest(serviceUrl, params)) {
            return mapProductsFromJson();
        }
        return null;
    }

    /**
     * Sends the same request with searchterm as the only filled filter among the ids. Unlike
     * getProductByCategory, null arguments are passed through as they are.
     */
    public ArrayList<Product> getProductBySearch(String searchTerm, String filter, String cep) {
        String serviceUrl =
                "https://www.drugstore.example/WebserviceIphone/Produto.asmx/PesquisaProdutos";
        HashMap<String,String> params  = new HashMap<String,String>();
        params.put("searchterm", searchTerm);
        params.put("departmentId", "");
        params.put("sectionId", "");
        params.put("categoryId", "");
        params.put("subcategoryId", "");
        params.put("genericoId", "");
        params.put("filter", filter);
        params.put("cep", cep);
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        if (doPostRequest(serviceUrl, params)) {
            return mapProductsFromJson();
        }
        return null;
    }

    /**
     * Lists products matching a generico id with no text, filter or cep. The page state applies
     * here too.
     */
    public ArrayList<Product> getGenericos(String genericId) {
        String serviceUrl =
                "https://www.drugstore.example/WebserviceIphone/Produto.asmx/PesquisaProdutos";
        HashMap<String,String> params  = new HashMap<String,String>();
        params.put("searchterm", "");
        params.put("departmentId", "");
        params.put("sectionId", "");
        params.put("categoryId", "");
        params.put("subcategoryId", "");
        params.put("genericoId", genericId);
        params.put("filter", "");
        params.put("cep", "");
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));

        if (doPostRequest(serviceUrl, params)) {
            return mapProductsFromJson();
        }
        return null;
    }

    /**
     * Reads the list reply from jsonResults, so it only makes sense right after a successful
     * doPostRequest. A missing required key throws JSONException, which drops every product parsed
     * so far and returns null, although numPages may already have been updated. An empty products
     * array yields an empty list, not null.
     */
    public ArrayList<Product> mapProductsFromJson() {
        JSONArray jsonProducts = null;
        try {
            // isNull is true for a missing key as well as a JSON null, so a reply without pages
            // leaves numPages unchanged, while "5" sets it to 5.
            if(!jsonResults.isNull("pages")){
                setNumPages(Integer.valueOf(jsonResults.getString("pages")));
            }

            jsonProducts = jsonResults.getJSONArray("products");
            ArrayList<Product> products = new ArrayList<Product>();
            for (int i = 0; i < jsonProducts.length(); i++) {
                JSONObject product  = jsonProducts.getJSONObject(i);
                Product productObj = new Product();
                productObj.setProductId(product.getString("productId"));
                productObj.setProductShortDescription(product.getString("productShortDescription"));
                productObj.setProductImage(product.getString("productImage"));
                // Float.valueOf needs a dot decimal such as "12.90". A string like "12,90" throws
                // NumberFormatException, which the JSONException handler below does not catch.
                productObj.setProductPrice(Float.valueOf(product.getString("productPrice")));
                productObj.setProductPriceWithDiscount(Float.valueOf(product.getString("productPriceWithDiscount")));
                productObj.setProductMedText(product.getString("productMedText"));
                productObj.setProductBrand(product.getString("productBrand"));
                productObj.setProductPromo(product.getString("productPromo"));
                productObj.setProductPromoUrl(product.getString("productPromoUrl"));
                products.add(productObj);
            }
            return products;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null in four cases: a null product (no request is sent), a failed request, a reply
     * whose productId is missing or null, and a JSON error. Only the id and bar code of the given
     * product are sent, and the result is a new Product rather than the argument filled in.
     */
    public Product getProductDetail(Product product, String cep) {

        Product productObj = null;
        // A null cep is sent as "". The bar code, by contrast, is sent exactly as
        // getProductBarCode returns it.
        cep = cep == null ? "" : cep;
        if (product == null) {
            return null;
        }
        else{
            String serviceUrl =
                    "https://www.drugstore.example/WebserviceIphone/Produto.asmx/SelecionarProduto";
            HashMap<String,String> params  = new HashMap<String,String>();
            params.put("id", product.getProductId());
            params.put("codbarras", product.getProductBarCode());
            params.put("cep", cep);
            if (doPostRequest(serviceUrl, params)) {
                try {
                    productObj = new Product();
                    // A null productId marks a reply with no product, so nothing else is read.
                    if(!jsonResults.isNull("productId")){
                        productObj.setProductId(jsonResults.getString("productId"));
                        productObj.setProductShortDescription(jsonResults.getString("productShortDescription"));
                        productObj.setProductHTMLDescription(jsonResults.getString("productDescription"));
                        productObj.setProductPrice(Float.valueOf(jsonResults.getString("productPrice")));
                        productObj.setProductPriceWithDiscount(Float.valueOf(jsonResults.getString("productPriceWithDiscount")));
                        productObj.setProductMedText(jsonResults.getString("productMedText"));
                        productObj.setProductBrand(jsonResults.getString("productBrand"));
                        productObj.setProductPromo(jsonResults.getString("productPromo"));
                        productObj.setProductGenerico(jsonResults.getString("productGenerico"));
                        // productBula, productCasado, productRelated and productCreditVal are the
                        // only optional top-level keys. Every other getString or getJSONArray here
                        // throws when its key is absent.
                        if(!jsonResults.isNull("productBula")){
                            productObj.setProductBula(jsonResults.getString("productBula"));
                        }
                        productObj.setProductVideo(jsonResults.getString("productVideo"));
                        productObj.setProductImage(jsonResults.getString("productImage"));
                        productObj.setProductAlert(jsonResults.getString("productAlert"));
                        JSONArray jsonMoreImages = jsonResults.getJSONArray("productMoreImages");
                        ArrayList<String> moreImages = new ArrayList<String>();
                        for (int i = 0; i < jsonMoreImages.length(); i++) {
                            moreImages.add(jsonMoreImages.getString(i));
                        }
                        productObj.setProductMoreImages(moreImages);

                        JSONArray jsonSkuArray = jsonResults.getJSONArray("productRef");
                        Log.v("sku count = ", String.valueOf(jsonSkuArray.length()));
                        ArrayList<Product.ProductSku> productSkuArray = new ArrayList<Product.ProductSku>();
                        for (int i = 0; i < jsonSkuArray.length(); i++) {
                            JSONObject jsonProductSku = jsonSkuArray.getJSONObject(i);
                            Log.v("sku = ", jsonProductSku.getString("productRefShortDesc"));
                            // ProductSku is an inner class, so it must be created through
                            // productObj. The same holds for ProductCasado and ProductRelated
                            // below.
                            Product.ProductSku productSku = productObj.new ProductSku();
                            productSku.setProductSkuId(jsonProductSku.getString("productRefId"));
                            productSku.setProductSkuImage(jsonProductSku.getString("productRefImage"));
                            productSku.setProductSkuDescription(jsonProductSku.getString("productRefShortDesc"));
                            productSkuArray.add(productSku);
                        }
                        // Set even when productRef is empty, so a successful detail always has a
                        // non-null SKU list.
                        productObj.setProductSkus(productSkuArray);
                        productObj.setProductType(jsonResults.getString("productType"));
                        // Integer.valueOf accepts only whole numbers, so "3" gives 3 while "3.0"
                        // throws NumberFormatException, which is not a JSONException.
                        productObj.setProductInStock(Integer.valueOf(jsonResults.getString("productStock")));
                        if(!jsonResults.isNull("productCasado")){
                            Product.ProductCasado productCasado = productObj.new ProductCasado();
                            JSONObject jsonProductCasado = jsonResults.getJSONObject("productCasado");
                            // Each casado key is checked on its own, so a partial object still
                            // yields a ProductCasado with the missing fields left null.
                            if (!jsonProductCasado.isNull("productCasadoId")){
                                productCasado.setProductCasadoId(jsonProductCasado.getString("productCasadoId"));
                            }
                            if (!jsonProductCasado.isNull("productCasadoImage")){
                                productCasado.setProductCasadoImage(jsonProductCasado.getString("productCasadoImage"));
                            }
                            if (!jsonProductCasado.isNull("productCasadoShortDesc")){
                                productCasado.setProductCasadoDescription(jsonProductCasado.getString("productCasadoShortDesc"));
                            }
                            if (!jsonProductCasado.isNull("productCasadoPrice")){
                                productCasado.setProductCasadoPrice(Float.parseFloat(jsonProductCasado.getString("productCasadoPrice")));
                            }
                            if (!jsonProductCasado.isNull("productCasadoDesconto")){
                                productCasado.setProductCasadoDiscount(Float.parseFloat(jsonProductCasado.getString("productCasadoDesconto")));
                            }
                            productObj.setProductCasado(productCasado);
                        }
                        if(!jsonResults.isNull("productRelated")){
                            ArrayList<Product.ProductRelated> productRelatedArray = new ArrayList<Product.ProductRelated>();

                            JSONArray jsonProductRelatedArray = jsonResults.getJSONArray("productRelated");
                            for (int i = 0; i < jsonProductRelatedArray.length(); i++) {
                                JSONObject jsonProductRelated = jsonProductRelatedArray.getJSONObject(i);
                                Product.ProductRelated productRelated = productObj.new ProductRelated();
                                productRelated.setProductRelatedId(jsonProductRelated.getString("productRelatedId"));
                                productRelated.setProductRelatedImage(jsonProductRelated.getString("productRelatedImage"));
                                productRelated.setProductRelatedDescription(jsonProductRelated.getString("productRelatedShortDesc"));
                                productRelatedArray.add(productRelated);
                            }
                            productObj.setProductRelateds(productRelatedArray);
                        }
                        if(!jsonResults.isNull("productCreditVal")){                        
                            // Without productCreditVal, the product keeps its default extra-bucks
                            // value of 0.
                            productObj.setProductExtraBucksVal(Float.parseFloat(jsonResults.getString("productCreditVal")));
                        }
                    }
                    else {
                        // Discards the empty Product made above, so callers see null for a reply
                        // without a product.
                        productObj = null;
                    }
                            
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure partway through discards the partially filled product.
                    productObj = null;
                }
            }
        }
        return productObj;
    }

    /**
     * Posts an alert request for a product. tipoAlertId is sent as the periodo string, so 30
     * becomes "30", and cep is always empty. Returns "OK" on avisemeStatus 0 and null otherwise;
     * setErrorMsg receives avisemeErroMsg only for a nonzero status, not for a failed request or a
     * JSON error.
     */
    public String alertMe(String name, String email, String productId, int tipoAlertId) {
        String result = null;
        String serviceUrl = "https://www.drugstore.example/WebserviceIphone/Aviseme.asmx/AdicionarAviseme";
        HashMap<String,String> params  = new HashMap<String,String>();
        params.put("id", productId);
        params.put("nome", name);
        params.put("email", email);
        params.put("periodo", String.valueOf(tipoAlertId));
        params.put("cep", "");
        if (doPostRequest(serviceUrl, params)) {
            try {
                Log.v("jsonResults", jsonResults.toString());
                int status = jsonResults.getInt("avisemeStatus");
                if (status == 0){
                    result = "OK";
                }
                else{
                    Log.v("jsonResults", jsonResults.toString());
                    setErrorMsg(jsonResults.getString("avisemeErroMsg"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    

}
