/*
 * Uploads up to three prescription photos, each with a doctor name and crm, to a remote service
 * for the cart of the given shopping session. sendPrescriptions turns each bitmap into JPEG bytes
 * and posts them through the inherited doPostRequestWithImage. It then reads the status from the
 * inherited jsonResults and returns "OK" or null.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PrescriptionDAO extends RemoteDAO {
    
    /**
     * Supplies the cart id sent with every upload. It must hold a cart, because the result of
     * getShoppingCart() is dereferenced.
     */
    private ShoppingSession shoppingSession;

    
    public PrescriptionDAO(ShoppingSession sessionObject) {
        shoppingSession = sessionObject;
    }
    
    

    
    /**
     * Needs at least one prescription, since get(0) throws on an empty list, and entries past the
     * third are ignored. Returns "OK" on status 0 and null otherwise; setErrorMsg is called only
     * when the server answers with a nonzero status.
     */
    public String sendPrescriptions(ArrayList<Prescription> prescriptions){
        String serviceUrl = "https://www.drugstore.example/WebserviceIphone/Receita.asmx/EnviarReceita";
        String result = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cartId", shoppingSession.getShoppingCart().getCartId());
        Prescription prescription = prescriptions.get(0);
        Bitmap bitmapImage   = prescription.getImageBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 of 100 trades image detail for a smaller upload, and the same setting is used
        // for every slot.
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] byteImage = baos.toByteArray();
        params.put("image1",byteImage);
        params.put("medico1",prescription.getDoctorName());
        params.put("crm1",prescription.getCrm());
        if (prescriptions.size() >= 2){
            prescription = prescriptions.get(1);
            bitmapImage   = prescription.getImageBitmap();
            baos = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byteImage = baos.toByteArray();
            params.put("image2",byteImage);
            params.put("medico2",prescription.getDoctorName());
            params.put("crm2",prescription.getCrm());    
        }
        else {
            params.put("image2","");
            params.put("medico2","");
            params.put("crm2","");            
        }
        if (prescriptions.size() >= 3){
            prescription = prescriptions.get(2);
            bitmapImage   = prescription.getImageBitmap();
            baos = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byteImage = baos.toByteArray();
            params.put("image3",byteImage);
            params.put("medico3",prescription.getDoctorName());
            params.put("crm3",prescription.getCrm());
        }
        else {
            params.put("image3","");
            params.put("medico3","");
            params.put("crm3","");            
        }
        if (doPostRequestWithImage(serviceUrl,params)) {
            try {
                int status = jsonResults.getInt("receitaStatus");
                if (status == 0){
                   result = "OK";
                }
                else{
                    setErrorMsg(jsonResults.getString("receitaErroMsg"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
}
