/*
 * Shows the session's current product beside its paired ProductCasado with a combined price, and
 * adds both to the cart. onCreate takes the product from ShoppingSession once; onResume fills both
 * product panels and the total each time the screen returns. The total is the first product's
 * shown price plus the paired price minus the paired discount. comprarJunto adds two cart items,
 * one for the product and one built from the paired data, with the discount kept on the second
 * item.
 */
package br.com.lordeto.mcommerce_onofre;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCart;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class CompraCasadaActivity extends BaseActivity {
	
	ShoppingSession shoppingSession;
	Product product;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compra_casada);

		shoppingSession = (ShoppingSession) getApplicationContext();
		
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_medicamento);
		
		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Compre Junto");
		
		// The product is read once here; onResume and comprarJunto both use this same reference.
		product = shoppingSession.getCurrentProduct();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// ITEM 1 DA LISTA
		ImageView productImage1 = (ImageView) this.findViewById(R.id.imageProduto1);
		// The image is fetched from its URL asynchronously; the empty callback means nothing extra
		// happens once it loads.
		UrlImageViewHelper.setUrlDrawable(productImage1, product.getProductImage(), new UrlImageViewCallback() {
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			}
		});

		TextView titulo1 = (TextView) findViewById(R.id.titulo);
		titulo1.setText(product.getProductShortDescription());
		
		TextView marca1 = (TextView) findViewById(R.id.marca);
		marca1.setText(product.getProductBrand());
		
		TextView medText1 = (TextView) findViewById(R.id.productMedText1);
		TextView por1 = (TextView) findViewById(R.id.por1);
		TextView de1 = (TextView) findViewById(R.id.de1);
		
		// With no medication text the line is removed from the layout.
		if(product.getProductMedText() != null) {
			medText1.setText(product.getProductMedText());
		}else{
			medText1.setVisibility(View.GONE);
		}
		
		float precoFinal = 0.0f;
		
		// A discounted price above zero is shown as Por, with the list price as De. For example,
		// price 20.00 and discount price 15.00 give Por R$ 15.00, De R$ 15 being 15.00 in
		// precoFinal. With a discount price of 0, De is hidden and precoFinal is 20.00. The %.2f
		// format follows the default locale, so the separator may be a comma.
		if(shoppingSession.getCurrentProduct().getProductPriceWithDiscount() > 0){
			por1.setText(String.format("Por: R$ %.2f",product.getProductPriceWithDiscount()));
			de1.setText(String.format("De: R$ %.2f",product.getProductPrice()));
			precoFinal = product.getProductPriceWithDiscount();
		}else{
			de1.setVisibility(View.GONE);
			por1.setText(String.format("Por: R$ %.2f",product.getProductPrice()));
			precoFinal = product.getProductPrice();
		}
		
		// ITEM 2 DA LISTA
		Product.ProductCasado productCasado = product.getProductCasado();
		
		ImageView productImage2 = (ImageView) this.findViewById(R.id.imageProduto2);
		UrlImageViewHelper.setUrlDrawable(productImage2, productCasado.getProductCasadoImage(), new UrlImageViewCallback() {
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			}
		});

		TextView titulo2 = (TextView) findViewById(R.id.titulo2);
		titulo2.setText(productCasado.getProductCasadoDescription());
		
		TextView marca2 = (TextView) findViewById(R.id.marca2);
		// The paired panel shows only image, description and its undiscounted price.
		marca2.setVisibility(View.GONE);
		
		TextView medText2 = (TextView) findViewById(R.id.productMedText2);
		medText2.setVisibility(View.GONE);
		
		TextView de2 = (TextView) findViewById(R.id.de2);
		de2.setVisibility(View.GONE);
		
		TextView por2 = (TextView) findViewById(R.id.por2);
		por2.setText(String.format("Por: R$ %.2f",(float)productCasado.getProductCasadoPrice()));
		
		// For example, precoFinal 15.00, paired price 10.00 and paired discount 2.50 give a total
		// of R$ 22.50, while the paired line above still reads Por R$ 10.00.
		float valorTotal = precoFinal + productCasado.getProductCasadoPrice() - productCasado.getProductCasadoDiscount();
		
		TextView total = (TextView) findViewById(R.id.valor_total);
		total.setText(String.format("R$ %.2f",valorTotal));
	}
	
	public void comprarJunto(View v) {
		
		ShoppingCart shoppingCart = shoppingSession.getShoppingCart();
		
		// The cart is created on first use; getShoppingCart is called again below so the new cart
		// is the one that gets the items.
		if (shoppingCart == null) {
			shoppingSession.setShoppingCart(new ShoppingCart());
		}
		
		CartItem cartItem = new CartItem();
		cartItem.setProduct(product);
		cartItem.setCartItemQtd(1);
		
		shoppingSession.getShoppingCart().addItem(cartItem);
		
		CartItem cartItemCasado = new CartItem();
		
		// Cart items hold a Product, so one is built from the paired data: id, price, image and
		// description, with an empty product type.
		Product productCasado = new Product();
		productCasado.setProductId(product.getProductCasado().getProductCasadoId());
		productCasado.setProductPrice(product.getProductCasado().getProductCasadoPrice());
		productCasado.setProductImage(product.getProductCasado().getProductCasadoImage());
		productCasado.setProductShortDescription(product.getProductCasado().getProductCasadoDescription());
		productCasado.setProductType("");
		
		cartItemCasado.setProduct(productCasado);
		cartItemCasado.setCartItemQtd(1);
		// The paired discount is kept on the cart item and the price is left whole, matching the
		// way the total above subtracts it.
		cartItemCasado.setCartItemDiscount(product.getProductCasado().getProductCasadoDiscount());
		
		shoppingSession.getShoppingCart().addItem(cartItemCasado);
		
		Utils.showMessage(CompraCasadaActivity.this, "Produtos adicionados ao carrinho com sucesso!",CompraCasadaActivity.this);
	}
	
}
