/*
 * Models one catalog product as a mutable bean: scalar fields for ids, texts, prices and stock,
 * lists of image URLs, SKUs and related products, and one optional ProductCasado entry. In
 * ProductDAO, mapProductsFromJson fills only a search-list subset (id, short description, image,
 * both prices, med text, brand, promo and promo URL), while getProductDetail fills most of the
 * rest. The three inner classes are non-static, so each instance is created through its owning
 * product, as productObj.new ProductSku(). Getters and setters store and return the given lists
 * themselves, so changes made to a returned list are seen by the product.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import java.util.ArrayList;

public class Product {
    
    private String productId;
    /**
     * Sent as codbarras by getProductDetail but never filled by ProductDAO's mappings, so it is
     * null unless a caller sets it.
     */
    private String productBarCode;
    private String productShortDescription;
    private String productLongDescription;
    /**
     * Filled from the productDescription key of the detail response; productLongDescription is not
     * set by ProductDAO.
     */
    private String productHTMLDescription;
    private String productImage;
    /**
     * Holds URLs from the productMoreImages array of the detail response, in the server's order.
     * It is null for products built from search results.
     */
    private ArrayList<String> productMoreImages;
    /**
     * Both prices come from strings parsed with Float.valueOf, so "12.90" gives 12.9f. They
     * default to 0 when never set.
     */
    private float productPrice;
    private float productPriceWithDiscount;
    private String productMedText;
    private String productBrand;
    private String productPromo;
    private String productPromoUrl;
    private String productGenerico;
    /**
     * productBula is optional in the detail response and stays null when the key is absent or JSON
     * null.
     */
    private String productBula;
    private String productType;
    /**
     * A boxed Integer, so an unset stock stays null rather than 0. getProductDetail parses
     * productStock, so "3" gives 3.
     */
    private Integer productInStock;
    private String productPrincipioAtivo;
    private String productMS;
    /**
     * Null until setProductSkus is called. getProductDetail always sets it, possibly to an empty
     * list.
     */
    private ArrayList<ProductSku> productSkus;
    /**
     * Stays null when the detail response has no productCasado, so readers must check for null.
     */
    private ProductCasado productCasado;
    /**
     * productVideo is a required key of the detail response, so it is set whenever
     * getProductDetail returns a product.
     */
    private String productVideo;
    private String productAlert;
    /**
     * Starts at 0 and keeps that value when the detail response has no productCreditVal.
     */
    private float productExtraBucksVal=0;
    /**
     * Set only when the detail response has productRelated; otherwise it is null.
     */
    private ArrayList<ProductRelated> productRelateds;

    public float getProductExtraBucksVal() {
        return productExtraBucksVal;
    }

    public void setProductExtraBucksVal(float productExtraBucksVal) {
        this.productExtraBucksVal = productExtraBucksVal;
    }

    public String getProductVideo() {
        return productVideo;
    }

    public void setProductVideo(String productVideo) {
        this.productVideo = productVideo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public String getProductShortDescription() {
        return productShortDescription;
    }

    public void setProductShortDescription(String productShortDescription) {
        this.productShortDescription = productShortDescription;
    }

    public String getProductLongDescription() {
        return productLongDescription;
    }

    public void setProductLongDescription(String productLongDescription) {
        this.productLongDescription = productLongDescription;
    }

    public String getProductHTMLDescription() {
        return productHTMLDescription;
    }

    public void setProductHTMLDescription(String productHTMLDescription) {
        this.productHTMLDescription = productHTMLDescription;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public ArrayList<String> getProductMoreImages() {
        return productMoreImages;
    }

    public void setProductMoreImages(ArrayList<String> productMoreImages) {
        this.productMoreImages = productMoreImages;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public float getProductPriceWithDiscount() {
        return productPriceWithDiscount;
    }

    public void setProductPriceWithDiscount(float productPriceWithDiscount) {
        this.productPriceWithDiscount = productPriceWithDiscount;
    }

    public String getProductMedText() {
        return productMedText;
    }

    public void setProductMedText(String productMedText) {
        this.productMedText = productMedText;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public void setProductBrand(String productBrand) {
        this.productBrand = productBrand;
    }

    public String getProductPromo() {
        return productPromo;
    }

    public void setProductPromo(String productPromo) {
        this.productPromo = productPromo;
    }

    public String getProductPromoUrl() {
        return productPromoUrl;
    }

    public void setProductPromoUrl(String productPromoUrl) {
        this.productPromoUrl = productPromoUrl;
    }

    public String getProductGenerico() {
        return productGenerico;
    }

    public void setProductGenerico(String productGenerico) {
        this.productGenerico = productGenerico;
    }

    public String getProductBula() {
        return productBula;
    }

    public void setProductBula(String productBula) {
        this.productBula = productBula;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Integer getProductInStock() {
        return productInStock;
    }

    public void setProductInStock(Integer productInStock) {
        this.productInStock = productInStock;
    }

    public String getProductPrincipioAtivo() {
        return productPrincipioAtivo;
    }

    public void setProductPrincipioAtivo(String productPrincipioAtivo) {
        this.productPrincipioAtivo = productPrincipioAtivo;
    }

    public String getProductMS() {
        return productMS;
    }

    public void setProductMS(String productMS) {
        this.productMS = productMS;
    }

    public ArrayList<ProductSku> getProductSkus() {
        return productSkus;
    }

    public void setProductSkus(ArrayList<ProductSku> productSkus) {
        this.productSkus = productSkus;
    }

    /**
     * Appends to the list last passed to setProductSkus. That list must be set first, since none
     * is created here.
     */
    public void addProductSkus(ProductSku pProductSku) {
        this.productSkus.add(pProductSku);
    }

    /**
     * One variant of the product, filled from an entry of the productRef array: productRefId,
     * productRefImage and productRefShortDesc.
     */
    public class ProductSku{
        private String productSkuId;
        private String productSkuImage;
        private String productSkuDescription;

        public String getProductSkuId() {
            return productSkuId;
        }

        public void setProductSkuId(String productSkuId) {
            this.productSkuId = productSkuId;
        }

        public String getProductSkuImage() {
            return productSkuImage;
        }

        public void setProductSkuImage(String productSkuImage) {
            this.productSkuImage = productSkuImage;
        }

        public String getProductSkuDescription() {
            return productSkuDescription;
        }

        public void setProductSkuDescription(String productSkuDescription) {
            this.productSkuDescription = productSkuDescription;
        }
    }

    public ProductCasado getProductCasado() {
        return productCasado;
    }

    public void setProductCasado(ProductCasado productCasado) {
        this.productCasado = productCasado;
    }
    
    /**
     * Each field is optional in the response and is set only when its key is present and non-null,
     * so any getter may return null. Price and discount are boxed Float for that reason.
     * productCasadoDiscount comes from the productCasadoDesconto key.
     */
    public class ProductCasado {
        private String productCasadoId;
        private String productCasadoImage;
        private String productCasadoDescription;
        private Float productCasadoPrice;
        private Float productCasadoDiscount;

        public String getProductCasadoId() {
            return productCasadoId;
        }

        public void setProductCasadoId(String productCasadoId) {
            this.productCasadoId = productCasadoId;
        }

        public String getProductCasadoImage() {
            return productCasadoImage;
        }

        public void setProductCasadoImage(String productCasadoImage) {
            this.productCasadoImage = productCasadoImage;
        }

        public String getProductCasadoDescription() {
            return productCasadoDescription;
        }

        public void setProductCasadoDescription(String productCasadoDescription) {
            this.productCasadoDescription = productCasadoDescription;
        }

        public Float getProductCasadoPrice() {
            return productCasadoPrice;
        }

        public void setProductCasadoPrice(Float productCasadoPrice) {
            this.productCasadoPrice = productCasadoPrice;
        }

        public Float getProductCasadoDiscount() {
            return productCasadoDiscount;
        }

        public void setProductCasadoDiscount(Float productCasadoDiscount) {
            this.productCasadoDiscount = productCasadoDiscount;
        }
    }
    
    public ArrayList<ProductRelated> getProductRelateds() {
        return productRelateds;
    }

    public void setProductRelateds(ArrayList<ProductRelated> productRelatedArray) {
        this.productRelateds = productRelatedArray;
    }

    /**
     * An entry of the productRelated array, with its description taken from
     * productRelatedShortDesc. All three values are required keys there.
     */
    public class ProductRelated {
        private String productRelatedId;
        private String productRelatedImage;
        private String productRelatedDescription;

        public String getProductRelatedId() {
            return productRelatedId;
        }

        public void setProductRelatedId(String productRelatedId) {
            this.productRelatedId = productRelatedId;
        }

        public String getProductRelatedImage() {
            return productRelatedImage;
        }

        public void setProductRelatedImage(String productRelatedImage) {
            this.productRelatedImage = productRelatedImage;
        }

        public String getProductRelatedDescription() {
            return productRelatedDescription;
        }

        public void setProductRelatedDescription(String productRelatedDescription) {
            this.productRelatedDescription = productRelatedDescription;
        }
        
    }

    /**
     * Read from productAlert in the detail response, where it is a required key.
     */
    public String getProductAlert() {
        return productAlert;
    }

    public void setProductAlert(String productAlert) {
        this.productAlert = productAlert;
    }
    
    
}
