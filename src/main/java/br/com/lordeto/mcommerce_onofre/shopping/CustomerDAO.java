/*
 * Wraps the store's customer and address web services: each public method builds a map of form
 * parameters, posts it with the inherited doPostRequest, and after a successful post reads the
 * inherited jsonResults object to decide its result. A ShoppingSession passed to the constructor
 * holds the current Customer; login and createCustomer put one there, logout clears it, and
 * several other calls read its loginId and loginToken, so they need a successful login first. Most
 * methods return a status string: "OK" on success, the server's message, a fixed connection-error
 * text, or null, with some failures reported through setErrorMsg instead.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDAO extends RemoteDAO {

	/**
	 * Session object supplied by the caller; methods here read the current customer from it and
	 * replace or clear it, so every change is visible to whoever holds the same session.
	 */
	private ShoppingSession shoppingSession;
	
	public CustomerDAO(ShoppingSession shoppingSession) {
		super();
		this.shoppingSession = shoppingSession;
	}
	
	/**
	 * Posts the credentials with an empty cartId. When the reply's loginStatus is 0, it replaces
	 * the session customer with a new Customer holding the email, password and the returned name,
	 * id and token, then calls getCustomer to fill in the profile. Returns "OK" in that case, the
	 * server's loginErroMsg for any other status, and the connection-error text when the post
	 * fails or a JSON key is missing.
	 */
	public String login(String email, String password) {
		
		// Starts as the connection-error text, so any path that never reaches a parsed reply
		// returns it.
		String returnCode = "Erro de conex\u00e3o";
		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/Login";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("email", email);
		parameters.put("senha", password);
		parameters.put("cartId", "");
		
		if (doPostRequest(url, parameters)) {
			Integer loginStatus;
	
			try {

				loginStatus = jsonResults.getInt("loginStatus");
				
				if (loginStatus == 0) {
					
					Customer customer = new Customer();
					
					customer.setEmail(email);
					customer.setPassword(password);
					customer.setLoginName(jsonResults.getString("loginName"));
					customer.setLoginId(jsonResults.getString("loginId"));
					customer.setLoginToken(jsonResults.getString("loginToken"));
					
					// The session customer must be set before getCustomer runs, because
					// getCustomer reads the id and token from the session rather than from a
					// parameter.
					shoppingSession.setCustomer(customer);
					
					Log.v("customerDAO", "login ok");
					
					// The result of getCustomer is not checked, so login still returns "OK" if the
					// profile fetch fails; the customer then keeps only the login fields set
					// above.
					getCustomer();
					
					returnCode = "OK";
					
				} else {
					
					returnCode = jsonResults.getString("loginErroMsg");
					
				}
				
			} catch (JSONException e) {

				e.printStackTrace();
				returnCode = "Erro de conex\u00e3o";

			}
			
		} else {
			
			returnCode = "Erro de conex\u00e3o";
			
		}
		
		return returnCode;
		
	}

	/**
	 * Sends the session customer's id and token; a null session customer throws before any request
	 * is made. On a successful post the session customer is cleared and "OK" is returned whatever
	 * the reply contains; a failed post returns null and leaves the session as it was.
	 */
	public String logout() {
		
		Customer customer = shoppingSession.getCustomer();
		
		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/Logout";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		parameters.put("token", customer.getLoginToken());
		
		String errorCode = null;
		
		if (doPostRequest(url, parameters)) {
			
			shoppingSession.setCustomer(null);
			
			errorCode = "OK";
			
		}

		return errorCode;
	}
	
	/**
	 * Asks the server to resend the password for the email. Returns "OK" only when rePassStatus is
	 * 0; otherwise returns null, after passing the server message to setErrorMsg when one could be
	 * read. A failed post or a missing key also gives null, with no message set.
	 */
	public String forgotPassword(String email) {
		
		String errorCode = null;
		
		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/ReenviarSenha";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("email", email);
		
		if (doPostRequest(url, parameters)) {
			Integer status;
	
			try {

				status = jsonResults.getInt("rePassStatus");
				
				if (status == 0) {
					
					errorCode = "OK";
					
				} else {
					
					setErrorMsg(jsonResults.getString("rePassErroMsg"));
					
				}

			} catch (JSONException e) {

				e.printStackTrace();
				
			}
			
		}

		return errorCode;
	}
	
	public String isCustomer(String email) {
		
		String errorCode = null;
		
		// Shortcut: if the session customer already has this email, "OK" is returned without a
		// request. The comparison is case-sensitive String.equals, so a session email "A@x" and an
		// argument "a@x" still go to the server.
		if (shoppingSession.getCustomer() != null) {
			
			if (shoppingSession.getCustomer().getEmail().equals(email)) {
				
				errorCode = "OK";
				
				return errorCode;
			}
		}
		
		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/VerificarCliente";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("email", email);
		
		if (doPostRequest(url, parameters)) {
			Integer customerStatus;
	
			try {

				// Uses the same clienteAddStatus key as the create and update replies; 0 yields
				// "OK", any other value leaves null and hands the server message to setErrorMsg.
				customerStatus = jsonResults.getInt("clienteAddStatus");
				
				if (customerStatus == 0) {
					
					errorCode = "OK";
					
				} else {
					
					setErrorMsg(jsonResults.getString("clienteAddErroMsg"));
					
				}

			} catch (JSONException e) {

				e.printStackTrace();
				
			}
			
		}

		return errorCode;
	}
	
	/**
	 * Refreshes the session customer in place from the server using its id and token, so the
	 * session must already hold a logged-in customer. Fields are written as they are read, so a
	 * JSONException partway through leaves the customer partly updated and returns the
	 * connection-error text; a non-zero status returns clienteAddErroMsg.
	 */
	public String getCustomer() {
		
		String errorCode = "Erro de conex\u00e3o";
		
		Customer customer = shoppingSession.getCustomer();
		
		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/SelecionarCliente";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		parameters.put("token", customer.getLoginToken());

		if (doPostRequest(url, parameters)) {
			Integer status;

			try {

				status = jsonResults.getInt("clienteAddStatus");

				if (status == 0) {

					customer.setEmail(jsonResults.getString("customerEmail"));
					customer.setTypePerson(jsonResults.getString("customerTypePerson"));
					
					// Only an exact "PF" fills the person data; every other type value, including
					// "pf" in lowercase, fills the company data.
					if (customer.getTypePerson().equals("PF")) {
						customer.getDataPF().setFirstName(jsonResults.getString("customerFirstName"));
						customer.getDataPF().setLastName(jsonResults.getString("customerLastName"));
						customer.getDataPF().setCpf(jsonResults.getString("customerCpf"));
						customer.getDataPF().setRg(jsonResults.getString("customerRg"));
						customer.getDataPF().setBirthDate(jsonResults.getString("customerBirthDate"));
						// Maps the server's gender code to the display word: "M" becomes
						// "Masculino", and any other value, including an empty string, becomes
						// "Feminino".
						if (jsonResults.getString("customerGender").equals("M")) {
							customer.getDataPF().setGender("Masculino");
						} else {
							customer.getDataPF().setGender("Feminino");
						}
						customer.getDataPF().setPhoneAreaCode(jsonResults.getString("customerPhoneAreaCode"));
						customer.getDataPF().setPhone(jsonResults.getString("customerPhone"));
						customer.getDataPF().setCellPhoneAreaCode(jsonResults.getString("customerCellPhoneAreaCode"));
						customer.getDataPF().setCellPhone(jsonResults.getString("customerCellPhone"));
					} else {
						customer.getDataPJ().setRazaoSocial(jsonResults.getString("customerRazaoSocial"));
						customer.getDataPJ().setNomeFantasia(jsonResults.getString("customerNomeFantasia"));
						customer.getDataPJ().setCnpj(jsonResults.getString("customerCnpj"));
						customer.getDataPJ().setInscricaoEstadual(jsonResults.getString("customerInscricaoEstadual"));
						customer.getDataPJ().setPhoneAreaCode(jsonResults.getString("customerPhoneAreaCode"));
						customer.getDataPJ().setPhone(jsonResults.getString("customerPhone"));
						customer.getDataPJ().setCellPhoneAreaCode(jsonResults.getString("customerCellPhoneAreaCode"));
						customer.getDataPJ().setCellPhone(jsonResults.getString("customerCellPhone"));
					}

					errorCode = "OK";

				} else {

					errorCode = jsonResults.getString("clienteAddErroMsg");

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		}

		return errorCode;
	}
	
	/**
	 * Registers a new account from the given customer. Both branches below send the same fourteen
	 * profile keys, with the set that does not apply to the person type sent as empty strings. On
	 * status 0 the customer is stored in the session and a login follows; a non-zero status
	 * returns the server message and also passes it to setErrorMsg.
	 */
	public String createCustomer(Customer customer) {

		String errorCode = "Erro de conex\u00e3o";

		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/CadastrarCliente";

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("customerEmail", customer.getEmail());
		parameters.put("customerPass", customer.getPassword());
		parameters.put("customerTypePerson", customer.getTypePerson());
		
		// Same exact "PF" test as getCustomer; any other type goes to the company branch.
		if (customer.getTypePerson().equals("PF")) {

			parameters.put("customerFirstName", customer.getDataPF().getFirstName());
			parameters.put("customerLastName", customer.getDataPF().getLastName());
			parameters.put("customerCpf", customer.getDataPF().getCpf());
			parameters.put("customerRg", customer.getDataPF().getRg());
			parameters.put("customerBirthDate", customer.getDataPF().getBirthDate());
			// Reverse of the mapping in getCustomer: "Masculino" becomes "M" and any other value
			// becomes "F"; a null gender throws at equals.
			if (customer.getDataPF().getGender().equals("Masculino")) {
				parameters.put("customerGender", "M");
			} else {
				parameters.put("customerGender", "F");
			}
			parameters.put("customerPhoneAreaCode", customer.getDataPF().getPhoneAreaCode());
			parameters.put("customerPhone", customer.getDataPF().getPhone());
			parameters.put("customerCellPhoneAreaCode", customer.getDataPF().getCellPhoneAreaCode());
			parameters.put("customerCellPhone", customer.getDataPF().getCellPhone());
			parameters.put("customerRazaoSocial", "");
			parameters.put("customerNomeFantasia", "");
			parameters.put("customerCnpj", "");
			parameters.put("customerInscricaoEstadual", "");
		} else {

			parameters.put("customerRazaoSocial", customer.getDataPJ().getRazaoSocial());
			parameters.put("customerNomeFantasia", customer.getDataPJ().getNomeFantasia());
			parameters.put("customerCnpj", customer.getDataPJ().getCnpj());
			parameters.put("customerInscricaoEstadual", customer.getDataPJ().getInscricaoEstadual());
			parameters.put("customerPhoneAreaCode", customer.getDataPJ().getPhoneAreaCode());
			parameters.put("customerPhone", customer.getDataPJ().getPhone());
			parameters.put("customerCellPhoneAreaCode", customer.getDataPJ().getCellPhoneAreaCode());
			parameters.put("customerCellPhone", customer.getDataPJ().getCellPhone());
			parameters.put("customerFirstName", "");
			parameters.put("customerLastName", "");
			parameters.put("customerCpf", "");
			parameters.put("customerRg", "");
			parameters.put("customerGender", "");
			parameters.put("customerBirthDate", "");

		}

		if (doPostRequest(url, parameters)) {
			// Lets the login run after the try block, once status parsing has finished.
			boolean registered = false;

			Integer status;

			try {

				status = jsonResults.getInt("clienteAddStatus");

				if (status == 0) {

					registered = true;
					errorCode = "OK";
					shoppingSession.setCustomer(customer);
					
				} else {

					errorCode = jsonResults.getString("clienteAddErroMsg");
					setErrorMsg(errorCode);

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
			
			if (registered) {
				
				// Login replaces the session customer just stored with a fresh object and loads
				// the profile from the server; its result is ignored, so this method still returns
				// "OK" if that login fails.
				login(customer.getEmail(), customer.getPassword());
				
			}

		} 

		return errorCode;

	}

	/**
	 * Sends the full profile with the id and token taken from the given customer, not from the
	 * session, using the same fourteen-key layout as createCustomer. On status 0 the given
	 * customer becomes the session customer and "OK" is returned; a non-zero status returns null
	 * with the message passed to setErrorMsg; a failed post or missing key returns the
	 * connection-error text.
	 */
	public String updateCustomer(Customer customer) {

		String errorCode = null;

		String url = "https://www.store.example/WebserviceIphone/Cliente.asmx/AtualizarCliente";

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		parameters.put("token", customer.getLoginToken());
		parameters.put("customerEmail", customer.getEmail());
		parameters.put("customerPass", customer.getPassword());
		parameters.put("customerTypePerson", customer.getTypePerson());
		
		if (customer.getTypePerson().equals("PF")) {

			parameters.put("customerFirstName", customer.getDataPF().getFirstName());
			parameters.put("customerLastName", customer.getDataPF().getLastName());
			parameters.put("customerCpf", customer.getDataPF().getCpf());
			parameters.put("customerRg", customer.getDataPF().getRg());
			parameters.put("customerBirthDate", customer.getDataPF().getBirthDate());
			if (customer.getDataPF().getGender().equals("Masculino")) {
				parameters.put("customerGender", "M");
			} else {
				parameters.put("customerGender", "F");
			}
			parameters.put("customerPhoneAreaCode", customer.getDataPF().getPhoneAreaCode());
			parameters.put("customerPhone", customer.getDataPF().getPhone());
			parameters.put("customerCellPhoneAreaCode", customer.getDataPF().getCellPhoneAreaCode());
			parameters.put("customerCellPhone", customer.getDataPF().getCellPhone());
			parameters.put("customerRazaoSocial", "");
			parameters.put("customerNomeFantasia", "");
			parameters.put("customerCnpj", "");
			parameters.put("customerInscricaoEstadual", "");
		} else {

			parameters.put("customerRazaoSocial", customer.getDataPJ().getRazaoSocial());
			parameters.put("customerNomeFantasia", customer.getDataPJ().getNomeFantasia());
			parameters.put("customerCnpj", customer.getDataPJ().getCnpj());
			parameters.put("customerInscricaoEstadual", customer.getDataPJ().getInscricaoEstadual());
			parameters.put("customerPhoneAreaCode", customer.getDataPJ().getPhoneAreaCode());
			parameters.put("customerPhone", customer.getDataPJ().getPhone());
			parameters.put("customerCellPhoneAreaCode", customer.getDataPJ().getCellPhoneAreaCode());
			parameters.put("customerCellPhone", customer.getDataPJ().getCellPhone());
			parameters.put("customerFirstName", "");
			parameters.put("customerLastName", "");
			parameters.put("customerCpf", "");
			parameters.put("customerRg", "");
			parameters.put("customerGender", "");
			parameters.put("customerBirthDate", "");

		}

		if (doPostRequest(url, parameters)) {

			Integer status;

			try {
				
				// Logs the whole reply before parsing, so it is visible even when the status key
				// is missing.
				Log.v("client", "result = " + jsonResults);
				status = jsonResults.getInt("clienteAddStatus");

				if (status == 0) {

					errorCode = "OK";
					shoppingSession.setCustomer(customer);
					
				} else {

					setErrorMsg(jsonResults.getString("clienteAddErroMsg"));

				}

			} catch (JSONException e) {

				e.printStackTrace();
				errorCode = "Erro de conex\u00e3o";

			}

		} else {

			errorCode = "Erro de conex\u00e3o";

		}

		return errorCode;

	}
	
	/**
	 * Saves an address for the session customer; action is passed through unchanged as
	 * addressAction, and which values it accepts is decided by the server. Returns "OK" on
	 * addressStatus 0, otherwise null, with the server message passed to setErrorMsg when one
	 * could be read.
	 */
	public String addressUpdate(Address address, String action) {
		
		String errorCode = null;
		
		Log.v("customerDAO", "addressUpdate");
		
		Customer customer = shoppingSession.getCustomer();
		
		String url = "https://www.store.example/WebserviceIphone/Endereco.asmx/AtualizarEndereco";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		Log.v("customerDAO", "id = " + customer.getLoginId());
		parameters.put("token", customer.getLoginToken());
		parameters.put("addressId", address.getAddressId());
		parameters.put("addressDesc", address.getDescription());
		parameters.put("addressZipcode", address.getZipcode());
		// Only the exact display word "Comercial" maps to "C"; every other value maps to "R", and
		// a null type throws at equals.
		if (address.getTypeAddress().equals("Comercial")) {
			parameters.put("addressType", "C");
		} else {
			parameters.put("addressType", "R");
		}
		parameters.put("addressStreet", address.getStreet());
		parameters.put("addressNum", address.getNumber());
		parameters.put("addressComplement", address.getComplement());
		parameters.put("addressLoc", address.getDistrict());
		parameters.put("addressLandMark", address.getLandMark());
		parameters.put("addressState", address.getState());
		parameters.put("addressCity", address.getCity());
		parameters.put("addressPhoneAreaCode", address.getPhoneAreaCode());
		parameters.put("addressPhone", address.getPhone());
		parameters.put("addressAction", action);
		
		// isMainAddress follows the new-address flag: "1" when getIsNewAddress is true, "0"
		// otherwise.
		if (address.getIsNewAddress()) {
		
			parameters.put("isMainAddress", "1");
			Log.v("mainAddress", "mainAddress = 1");
		} else {

			parameters.put("isMainAddress", "0");
			Log.v("mainAddress", "mainAddress = 0");
			
		}

		if (doPostRequest(url, parameters)) {
			Integer status;
	
			try {

				status = jsonResults.getInt("addressStatus");
				
				if (status == 0) {
					
					errorCode = "OK";
					
				} else {
					
					setErrorMsg(jsonResults.getString("addressErroMsg"));
					
				}

			} catch (JSONException e) {

				e.printStackTrace();
				
			}
			
		}

		return errorCode;
		
	}

	/**
	 * Looks up an address for the session customer by zipcode and stores it as the customer's
	 * address whenever addressStatus is 0. Returns the server message for a non-zero status and
	 * the connection-error text for a failed post or a missing key.
	 */
	public String getAddress(String zipcode) {
		
		String errorCode = null;
		
		Customer customer = shoppingSession.getCustomer();
		
		String url = "https://www.store.example/WebserviceIphone/Endereco.asmx/BuscarEndereco";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		parameters.put("token", customer.getLoginToken());
		parameters.put("cep", zipcode);

		if (doPostRequest(url, parameters)) {
			Integer status;

			try {

				status = jsonResults.getInt("addressStatus");

				if (status == 0) {

					Address address = new Address();
					
					address.setAddressId(jsonResults.getString("addressId"));
					address.setDescription(jsonResults.getString("addressDesc"));
					address.setZipcode(jsonResults.getString("addressZipcode"));
					// Reverse of the mapping in addressUpdate: "C" becomes "Comercial", any other
					// code becomes "Residencial".
					if (jsonResults.getString("addressType").equals("C")) {
						address.setTypeAddress("Comercial");
					} else {
						address.setTypeAddress("Residencial");
					}
					address.setStreet(jsonResults.getString("addressStreet"));
					address.setNumber(jsonResults.getString("addressNum"));
					address.setComplement(jsonResults.getString("addressComplement"));
					address.setDistrict(jsonResults.getString("addressloc"));
					address.setLandMark(jsonResults.getString("addressLandMark"));
					address.setState(jsonResults.getString("addressState"));
					address.setCity(jsonResults.getString("addressCity"));
					// A JSON null area code becomes an empty string; the other fields get no such
					// check, so a missing one throws and the method returns the connection-error
					// text.
					if (!jsonResults.isNull("addressPhoneAreaCode")) {
						address.setPhoneAreaCode(jsonResults.getString("addressPhoneAreaCode"));
					} else {
						address.setPhoneAreaCode("");
					}
					address.setPhone(jsonResults.getString("addressPhone"));

					customer.setAddress(address);
					
					// The address is stored even when addressId is empty, but the method then
					// returns null instead of "OK"; for example, a reply with status 0 and
					// addressId "" sets the customer's address and yields null.
					if (!jsonResults.getString("addressId").equals("")) {
						
						errorCode = "OK";
					}
					

				} else {

					errorCode = jsonResults.getString("addressErroMsg");

				}

			} catch (JSONException e) {

				e.printStackTrace();
				errorCode = "Erro de conex\u00e3o";

			}

		} else {

			errorCode = "Erro de conex\u00e3o";

		}

		return errorCode;
	}
	
	/**
	 * Same lookup service as getAddress but sent with a blank id and token, so no session customer
	 * is needed. Only street, district, state and city are copied into a new Address, which is
	 * returned without touching the session; a failed post, a non-zero status or a missing key
	 * returns null.
	 */
	public Address getAddressByCep(String zipcode) {
		
		String url = "https://www.store.example/WebserviceIphone/Endereco.asmx/BuscarEndereco";
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", "");
		parameters.put("token", "");
		parameters.put("cep", zipcode);

		if (doPostRequest(url, parameters)) {
			Integer status;

			try {

				status = jsonResults.getInt("addressStatus");

				if (status == 0) {

					Address address = new Address();
					
					address.setStreet(jsonResults.getString("addressStreet"));
					address.setDistrict(jsonResults.getString("addressloc"));
					address.setState(jsonResults.getString("addressState"));
					address.setCity(jsonResults.getString("addressCity"));
					
					return address;

				} else {

					return null;

				}

			} catch (JSONException e) {

				e.printStackTrace();
				return null;

			}

		} else {

			return null;

		}
	}
	
	/**
	 * Lists the session customer's saved addresses, mapping each entry the same way as getAddress
	 * and also reading addressPrincipal into the main-address flag. An empty array gives an empty
	 * list; a failed post, or a missing key in any one entry, gives null rather than a partial
	 * list, because the exception leaves the loop and falls through to the final return.
	 */
	public ArrayList<Address> getAddresses() {

		Customer customer = shoppingSession.getCustomer();
		
		String url = "https://www.store.example/WebserviceIphone/Endereco.asmx/ListarEndereco";

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", customer.getLoginId());
		parameters.put("token", customer.getLoginToken());

		if (doPostRequest(url, parameters)) {
			
			ArrayList<Address> addresses = new ArrayList<Address>(); 
			
			JSONArray jsArray;
			
			try {
				
				jsArray = jsonResults.getJSONArray("addresses");
				
				for(int i = 0; i < jsArray.length(); i++) {
					
					JSONObject jsAddress = jsArray.getJSONObject(i);

					Address address = new Address();
					
					address.setAddressId(jsAddress.getString("addressId"));
					address.setDescription(jsAddress.getString("addressDesc"));
					address.setZipcode(jsAddress.getString("addressZipcode"));
					if (jsAddress.getString("addressType").equals("C")) {
						address.setTypeAddress("Comercial");
					} else {
						address.setTypeAddress("Residencial");
					}
					address.setStreet(jsAddress.getString("addressStreet"));
					address.setNumber(jsAddress.getString("addressNum"));
					address.setComplement(jsAddress.getString("addressComplement"));
					address.setDistrict(jsAddress.getString("addressloc"));
					address.setLandMark(jsAddress.getString("addressLandMark"));
					address.setState(jsAddress.getString("addressState"));
					address.setCity(jsAddress.getString("addressCity"));
					address.setMainAddress(jsAddress.getBoolean("addressPrincipal"));
					if (!jsAddress.isNull("addressPhoneAreaCode")) {
						address.setPhoneAreaCode(jsAddress.getString("addressPhoneAreaCode"));
					} else {
						address.setPhoneAreaCode("");
					}
					address.setPhone(jsAddress.getString("addressPhone"));

					addresses.add(address);
				}
				
				return addresses;
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
		} 
		
		return null;

	}

}
