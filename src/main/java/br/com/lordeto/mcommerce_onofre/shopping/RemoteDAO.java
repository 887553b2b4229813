package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Base class for the DAOs. Each do* method runs one HTTP call and parses the reply body into
 * jsonResults, which subclasses read only after a true return.
 */
public class RemoteDAO {
	
	protected static final String URL_JSON = "http://www.drugstore.example/WebserviceIphone/";
	protected static final String SECURE_URL_JSON = "https://www.drugstore.example/WebserviceIphone/";

	
	private String errorMsg = "Erro conectando ao servidor";
	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds: 40000 ms is
	 * 40 s. postRequestWithUrlAndImage does not apply it.
	 */
	private int timeOut = 40000; /* equivale a 40 segundos */
	
	/**
	 * When set, this same context is passed to every request made by this instance.
	 */
	private HttpContext httpContext = null;

	private static final String LOCAL_TAG = null;
	
	/**
	 * Assigned only after a successful parse, so after a false return it still holds the previous
	 * reply.
	 */
	protected JSONObject jsonResults;

	public RemoteDAO(){}
	
	public RemoteDAO(int timeOutIn){
		setTimeOut(timeOutIn);
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(HttpContext httpContext) {
		this.httpContext = httpContext;
	}

	/**
	 * With the system property webservice.url set (e.g. http://127.0.0.1:8089), it takes the place
	 * of the URL's scheme and host; path and query are kept.
	 */
	private static String redirectUrl(String url) {
		String base = System.getProperty("webservice.url");
		return base == null ? url : base + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
	}

	/** 
	 * Metodo de execucao das requisicoes 
	 * 
	 * @return um bolleano indicando se foi concluida ou não
	 * */
	public boolean doRequest(String url) {
		boolean status = false;
		String result = null;
		
		Log.v("RemoteDAO","Do Request " + url);
		try {
			result = requestWithUrl(url);
			jsonResults = new JSONObject(result);
			Log.v("RemoteDAO","jsonresults " +jsonResults.toString());
		
			status = true;

		} catch (Exception e) {
			Log.v("RemoteDAO","requestFinished Error " + e.getMessage());
			e.printStackTrace();

		}
		return status;
	}

	/** 
	 * Metodo de execucao das requisicoes 
	 *  
	 * @return um valor bolleano indicando se foi concluida ou não
	 * */
	public boolean doPostRequest(String url, HashMap<String, String> params) {
		boolean status = false;
		String result = null;
		
		try {
			result = postRequestWithUrl(url, params);
			jsonResults = new JSONObject(result);
			Log.v("RemoteDAO","Log Result " +jsonResults.toString());
		
			status = true;

		} catch (Exception e) {
			Log.v("RemoteDAO","requestFinished Error " + e.getMessage());
			e.printStackTrace();
		}
		
		return status;
	}

	/** 
	 * Metodo de execucao das requisicoes 
	 *  
	 * @return um valor bolleano indicando se foi concluida ou não
	 * */
	public boolean doPostRequestWithDupKey(String url, HashMap<String, Object> params) {
		boolean status = false;
		String result = null;
		
		try {
			result = postRequestWithUrlDupKey(url, params);
			jsonResults = new JSONObject(result);
			Log.v("RemoteDAO","Log Result " +jsonResults.toString());
		
			status = true;

		} catch (Exception e) {
			Log.v("RemoteDAO","requestFinished Error " + e.getMessage());
			e.printStackTrace();
		}
		
		return status;
	}

	/**
	 * Multipart variant: String values become text parts, and any other value must be a byte[],
	 * which is sent as a file part.
	 */
	public boolean doPostRequestWithImage(String url, HashMap<String, Object> params) {
		boolean status = false;
		String result = null;
		
		try {
			result = this.postRequestWithUrlAndImage(url, params);
			jsonResults = new JSONObject(result);
			
			status = true;

		} catch (Exception e) {
			Log.v("RemoteDAO","requestFinished Error " + e.getMessage());
			setErrorMsg(this.errorMsg);
			e.printStackTrace();
		}
		
		return status;
	}	
	
	/** 
	 * buscar dados da api do servidor
	 * 
	 * @return String JSON com o dados capturados
	 * */
	public String requestWithUrl(String reqUrl) throws ClientProtocolException, IOException{
		StringBuilder builder = new StringBuilder();
		//cria conexão	
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeOut);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, this.timeOut);

		
		HttpClient client = new DefaultHttpClient(httpParameters);
		// Conecta com a URL informada
		HttpGet httpGet = new HttpGet(redirectUrl(reqUrl));
		HttpResponse response = client.execute(httpGet, this.getHttpContext());
		// Carrega o response Status
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if(statusCode == HttpStatus.SC_OK){ // Conectou
			HttpEntity entity = response.getEntity();
			
			// Recupera o base stream
			InputStream content = entity.getContent();
			// Lê o base stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			// Salva todas as linhas no StringBuilder
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
		} else {
			Log.v("RemoteDAO", "Failed to download file");
		}

		return builder.toString();
	}
	
	/** 
	 * buscar dados da api do servidor
	 * 
	 * @return String JSON com o dados capturados
	 * */
	public String postRequestWithUrl(String reqUrl, HashMap<String, String> params) throws ClientProtocolException, IOException
	{
		Log.v("RemoteDAO postRequestWithUrl",reqUrl);
		StringBuilder builder = new StringBuilder();
		//cria conexão	
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeOut);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, this.timeOut);

		HttpClient client = new DefaultHttpClient(httpParameters);
		// Conecta com a URL informada
		HttpPost httpPost = new HttpPost(redirectUrl(reqUrl));
 
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// HashMap iteration order is unspecified, so the order of the fields in the body is not
		// fixed.
		Iterator<String> ite = params.keySet().iterator();
		String key;
		while(ite.hasNext()) {
			key = ite.next();
			nameValuePairs.add(new BasicNameValuePair(key,params.get(key)));
			Log.v("RemoteDAO postRequestWithUrl param", "key:" + key);
		}
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse response = client.execute(httpPost, this.getHttpContext());
		
		// Carrega o response Status
		StatusLine statusLine = response.getStatusLine();
		Log.v("RemoteDAO StatusLine", statusLine.toString());
		int statusCode = statusLine.getStatusCode();

		if(statusCode == HttpStatus.SC_OK){ // Conectou
			HttpEntity entity = response.getEntity();
			
			// Recupera o base stream
			InputStream content = entity.getContent();
			// Lê o base stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			// Salva todas as linhas no StringBuilder
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
		} else {
			Log.v("RemoteDAO", "Erro conectando ao servidor");
			return "Erro conectando ao servidor";
		}

		return builder.toString();
	}	
	
	/** 
	 * buscar dados da api do servidor
	 * 
	 * @return String JSON com o dados capturados
	 * */
	public String postRequestWithUrlDupKey(String reqUrl, HashMap<String, Object> params) throws ClientProtocolException, IOException
	{
		Log.v("RemoteDAO postRequestWithUrl",reqUrl);
		StringBuilder builder = new StringBuilder();
		//cria conexão	
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeOut);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, this.timeOut);

		HttpClient client = new DefaultHttpClient(httpParameters);
		// Conecta com a URL informada
		HttpPost httpPost = new HttpPost(redirectUrl(reqUrl));
 
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<String> ite = params.keySet().iterator();
		String key;
		while(ite.hasNext()) {
			key = ite.next();
						
			// A String value becomes one field. An ArrayList becomes one field per element under
			// the same key, so key "ids" with [a, b] sends ids=a&ids=b. Values of any other type,
			// including null, are logged and left out of the body.
			if ( params.get(key) instanceof String) {
				nameValuePairs.add(new BasicNameValuePair(key,(String) params.get(key)));
				Log.v("RemoteDAO postRequestWithUrl param", "key:" + key + " = " + (String) params.get(key));				
			} else if ( params.get(key) instanceof ArrayList<?> ) {
				ArrayList<String> valList = (ArrayList<String>) params.get(key);
				for (int x = 0; x < valList.size(); x++) {
					nameValuePairs.add(new BasicNameValuePair(key,valList.get(x)));					Log.v("RemoteDAO postRequestWithUrl param", "key:" + key + " = " +valList.get(x));
				}
			} else {
				Log.v("RemoteDAO postRequestWithUrlDupKey nao achou o tipo", "");
			}

		}
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		
		HttpResponse response = client.execute(httpPost, this.getHttpContext());
		
		// Carrega o response Status
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		if(statusCode == HttpStatus.SC_OK){ // Conectou
			HttpEntity entity = response.getEntity();
			
			// Recupera o base stream
			InputStream content = entity.getContent();
			// Lê o base stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			// Salva todas as linhas no StringBuilder
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
		} else {
			Log.v("RemoteDAO", "Erro conectando ao servidor");
			return "Erro conectando ao servidor";
		}

		return builder.toString();
	}

	
	
	
	/** 
	 * buscar dados da api do servidor
	 * 
	 * @return String JSON com o dados capturados
	 * */
	public String postRequestWithUrlAndImage( String reqUrl, HashMap<String, Object> params ) throws ClientProtocolException, IOException
	{
		StringBuilder builder = new StringBuilder();
		//cria conexão	
		
		HttpClient client = new DefaultHttpClient();
		// Conecta com a URL informada
		
		HttpPost httpPost = new HttpPost(redirectUrl(reqUrl));
		MultipartEntity mEntity = new MultipartEntity();
		
		try {
			Iterator<String> ite = params.keySet().iterator();
			while (ite.hasNext()) {
				String parameter = ite.next();
				// valores que nao sao String sao enviados como imagem
				if ( params.get(parameter) instanceof String ) {
					// String values are URL-encoded before being placed in the text part, so the
					// server receives them percent-encoded (a space becomes "+").
					mEntity.addPart(parameter, new StringBody( URLEncoder.encode((String)params.get(parameter),"UTF-8") ) );
				} else {
					// Every binary part carries the file name "img.jpg", whatever its key.
					mEntity.addPart(parameter, new ByteArrayBody((byte[]) params.get(parameter), "img.jpg"));
				}
			}
		} catch (Exception e) {
			Log.e(LOCAL_TAG, "POST failed: " + e.toString());
		}
		
		httpPost.setEntity(mEntity);
		
		HttpResponse response = client.execute(httpPost, this.getHttpContext());

		// Carrega o response Status
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		if(statusCode == HttpStatus.SC_OK){ // Conectou
			HttpEntity entity = response.getEntity();
			
			// Recupera o base stream
			InputStream content = entity.getContent();
			// Lê o base stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			// Salva todas as linhas no StringBuilder
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
		} else {
			Log.v("RemoteDAO", "Failed to download file");
		}

		return builder.toString();
	}	
	
}
