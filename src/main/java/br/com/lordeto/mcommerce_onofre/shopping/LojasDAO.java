/*
 * Fetches store regions, the stores of one region and a driving route, turning each JSON response
 * into app objects. Each public method follows the same order: build the request, call the
 * inherited doRequest or doPostRequest, and only when that returns true read the parsed response
 * from the inherited jsonResults field. getRoute asks the Google Directions service for a route
 * and passes the route's encoded polyline to decodePoly, which expands it into map points. Each
 * public method returns null when the request fails or the JSON does not match what it expects.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.net.Uri;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LojasDAO  extends RemoteDAO {


    /*
	 * Connect to the web server and get the list of store regions.
	 * return the list of regions or null if an error ocurred
	 */
    public ArrayList<LojaRegion> getRegions() {
        //Parameters
        String url = "http://www.pharmacy-store.example/WebserviceIphone/Regioes.asmx/ListarRegioes";
        //================

        //Result
        ArrayList<LojaRegion> result = null;
        //================

        //Connect
        boolean connected = doRequest(url);
        //================

        //Get regions
        try {
            // jsonResults is read only after a successful request. If the array is present but
            // empty, the result is an empty list rather than null.
            if(connected) {
                JSONArray jsonLojas = jsonResults.getJSONArray("regioes");
                ArrayList<LojaRegion> listaLojas = new ArrayList<LojaRegion >();
                LojaRegion lojaRegionObj;
                JSONObject jsonLoja;
                for(int i=0;i<jsonLojas.length();i++){
                    jsonLoja = jsonLojas.getJSONObject(i);

                    //Map the region
                    lojaRegionObj = new LojaRegion();
                    // getString throws when either key is missing, so one bad entry drops the
                    // whole list and the method returns null.
                    lojaRegionObj.setRegionId(jsonLoja.getString("regionId"));
                    lojaRegionObj.setRegionDesc(jsonLoja.getString("regionDesc"));

                    //Add region to the list
                    listaLojas.add(lojaRegionObj);

                }

                // The list is published only after every entry has been mapped, so callers never
                // get a partly built list.
                result = listaLojas;
            }
        }
        catch(JSONException err) {
            err.printStackTrace();
        }
        return result;
    }

    public ArrayList<Loja> getLojas(String regionId) {
        //Parameters
        String url = "http://www.pharmacy-store.example/WebserviceIphone/Lojas.asmx/ListarLojas";
        //================

        //Result
        ArrayList<Loja> result = null;
        //================

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("regionId", regionId);

        //Connect
        boolean connected = doPostRequest(url, postParams);
        //================

        //Get stores
        try {
            if(connected) {
                // Works like getRegions, but sends regionId as a POST parameter and reads the
                // "stores" array. A missing field in any store makes the method return null.
                JSONArray jsonLojas = jsonResults.getJSONArray("stores");
                ArrayList<Loja> listaLojas = new ArrayList<Loja >();
                Loja lojaObj;
                JSONObject jsonLoja;
                for(int i=0;i<jsonLojas.length();i++){
                    jsonLoja = jsonLojas.getJSONObject(i);

                    //Map the store
                    lojaObj = new Loja();
                    lojaObj.setId(jsonLoja.getString("storeId"));
                    lojaObj.setDescription(jsonLoja.getString("storeName"));
                    lojaObj.setAddress(jsonLoja.getString("storeAddress"));
                    lojaObj.setState(jsonLoja.getString("storeState"));
                    lojaObj.setPhone(jsonLoja.getString("storePhone"));

                    //Add store to the list
                    listaLojas.add(lojaObj);

                }

                result = listaLojas;
            }
        }
        catch(JSONException err) {
            err.printStackTrace();
        }
        return result;
    }

    public ArrayList<GeoPoint> getRoute(GeoPoint source, GeoPoint dest) {

        //Parameter
        String routeUrl = "http://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s&sensor=false";


        // GeoPoint keeps coordinates as integer microdegrees, so dividing by 1E6 gives decimal
        // degrees for the query. For example, latitudeE6 -23550000 becomes "-23.55".
        routeUrl = String.format(
                routeUrl,
                Uri.encode(String.valueOf(source.getLatitudeE6()/1E6)),
                Uri.encode(String.valueOf(source.getLongitudeE6()/1E6)),
                Uri.encode(String.valueOf(dest.getLatitudeE6()/1E6)),
                Uri.encode(String.valueOf(dest.getLongitudeE6()/1E6)));
        Log.v("OTAVIO routeUrl = ",routeUrl);
        //================

        //Result
        ArrayList<GeoPoint> result = null;
        //================

        //Connect
        boolean connected = doRequest(routeUrl);
        //================

        if(connected) {
            try{
                Log.d("OTAVIO routeDAO", "getRoute");
                //Get the list of routes
                JSONArray jsonArray = jsonResults.getJSONArray("routes");

                // The last entry of "routes" is used. If the array is empty, getJSONObject(-1)
                // throws JSONException, which is caught below, and the method returns null.
                JSONObject jrocket = jsonArray.getJSONObject (jsonArray.length() - 1);
                JSONObject jleg = jrocket.getJSONObject("overview_polyline");
                String points = jleg.getString("points");

                // The cast holds because decodePoly always builds an ArrayList.
                ArrayList<GeoPoint> resultLatLong = (ArrayList<GeoPoint>) decodePoly(points);



                result = resultLatLong;
                Log.d("OTAVIO routeDAO", "getRoute fim");
            } catch(JSONException err) {
                err.printStackTrace();
            }
        }

        return result;

    }
    /**
     * Decodes the encoded polyline format. Each coordinate is stored as a signed difference from
     * the one before, written in 5-bit chunks. The loop reads a latitude difference and then a
     * longitude difference, adds them to the running lat and lng, and emits one point per pair. If
     * the string ends partway through a value, charAt throws StringIndexOutOfBoundsException.
     */
    private List<GeoPoint> decodePoly(String encoded) {

        List<GeoPoint> poly = new ArrayList<GeoPoint>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries 5 data bits plus 63. A chunk with 0x20 set means more
                // chunks follow, and chunks fill the result starting from the low bits.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign. For example, 'A' gives b=2, result 2, which is even,
            // so dlat=1. '@' gives b=1, which is odd, so dlng=~0=-1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Decoded values are degrees times 1E5, so they are rescaled to microdegrees. For
            // example, the string "A@" yields lat 1 and lng -1, which becomes GeoPoint(10, -10).
            GeoPoint p = new GeoPoint(
                    (int) (((double) lat / 1E5) * 1E6),
                    (int) (((double) lng / 1E5) * 1E6));
            poly.add(p);
        }

        return poly;
    }
}
