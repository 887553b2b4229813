/*
 * Builds a data-entry form at run time from an XML resource and keeps its state for a host
 * activity. initWithFile parses each field element into a FormField. getView then inflates one row
 * per field into the LinearLayout whose id name is formName, and choice-like rows get tap handlers
 * that launch picker activities or toggle a checkmark. Picker results come back through
 * choiceSelected, pickerSelected and dateSelected, each keyed by the field's index in the shared
 * fields list. validate checks required fields and named validators, recolors labels and stores
 * errorMsg. rebuild redraws all rows and needs initWithFile to have run first.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.FormChoiceActivity;
import br.com.lordeto.mcommerce_onofre.PickerActivity;
import br.com.lordeto.mcommerce_onofre.PickerDateActivity;
import br.com.lordeto.mcommerce_onofre.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Form extends Activity {

	/**
	 * Ordered field definitions. A field's index here is the position passed to pickers, the
	 * position the selection callbacks take, and the value stored in dependentField.
	 */
	private ArrayList<FormField> fields;
	/**
	 * Message from the last failed validate call; a later successful validate does not clear it.
	 */
	private String errorMsg = null;
	/**
	 * Activity that holds the rows. rebuild and the reflective editor callback read it, so
	 * initWithFile must set it first.
	 */
	private Activity parentActivity;
	private String formName;
	
	public void initWithFile(Activity activity, String fileName, String formName){
		fields = new ArrayList<FormField>();
		FormField field = null;
		parentActivity = activity;
		this.formName = formName;

		// fileName is looked up as the name of an xml resource in the activity's package.
		int id_ = (activity.getResources().getIdentifier(fileName, "xml", activity.getPackageName()));  
		XmlResourceParser parser =  activity.getResources().getXml(id_);

		try {
			// Steps past the start-of-document event so the loop begins at the first tag.
			parser.next();
			while (true) {
				int event = parser.getEventType();
				if(event == XmlPullParser.END_DOCUMENT){
					break;
				}

				// For text events getName is null; name is only compared on start and end tag
				// events.
				String name = parser.getName();

				if (event == XmlPullParser.START_TAG )
				{
					// A new FormField begins at each field start tag and is appended at its end
					// tag, so child tags fill whichever field is open.
					if(name.equals("field")){
						field = new FormField();
					} else if(name.equals("fieldName")){
						// For simple child tags, one next moves onto the text event that holds the
						// value; the next at the end of the loop then moves on to the closing tag.
						parser.next();
						field.setFieldName(parser.getText());
					} else if(name.equals("fieldLabel")){
						parser.next();
						field.setFieldLabel(parser.getText());
					} else if(name.equals("fieldAlert")){
						parser.next();
						field.setFieldAlert(parser.getText());
					} else if(name.equals("fieldType")){
						parser.next();
						field.setFieldType(parser.getText());						
					} else if(name.equals("fieldMaxSize")){
						parser.next();
						field.setFieldMaxSize(Integer.parseInt(parser.getText()));
					} else if(name.equals("fieldKeyboard")){
						parser.next();
						field.setFieldKeyboard(parser.getText());
					} else if(name.equals("isRequired")){
						parser.next();
						// Only the exact text YES marks a field required; any other value keeps
						// the default false.
						if(parser.getText().equals("YES")){
							field.setIsRequired(true);
						}
					} else if(name.equals("fieldValidate")){
						parser.next();
						field.setFieldValidate(parser.getText());
					} else if(name.equals("choiceValues")){
						parser.next();
						// Reads every item child until the closing choiceValues tag; the next at
						// the end of the outer loop then steps past that closing tag. choiceKeys
						// below works the same way.
						while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("choiceValues"))){
							if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")){
								parser.next();
								field.addChoiceValues(parser.getText());
							}
							parser.next();
						}
					} else if(name.equals("choiceKeys")){
						parser.next();
						while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("choiceKeys"))){
							if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")){
								parser.next();
								field.addChoiceKeys(parser.getText());
							}
							parser.next();
						}
					} else if(name.equals("dependentField")){
						parser.next();
						// The value is an index into fields, naming the field whose choices this
						// field's selection replaces.
						field.setDependentField(Integer.valueOf(parser.getText()));
					}
				} else if(event == XmlPullParser.END_TAG){
					if(name.equals("field")){
						fields.add(field);
						field = null;
					}
				}
				parser .next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parser.close();
		
		// formName is the id name of the LinearLayout in the activity's layout that receives the
		// rows.
		id_ =activity.getResources().getIdentifier(formName, "id", activity.getPackageName());
		LinearLayout form = (LinearLayout)activity.findViewById(id_);

		for (FormField ff : fields) {
			View v = getView(ff,activity.getApplicationContext());
			
			form.addView(v);
			String fieldType = ff.getFieldType();
			
			// Only these four types get a tap handler. The other rows take input through their
			// EditText.
			if (fieldType.equals("choice") || fieldType.equals("picker")  || fieldType.equals("date") || fieldType.equals("choiceValues")) {
				//aqui estamos criando variaveis final para poder usar no OnClickListener
				final FormField fFormField = ff;
				final Activity nActivity = activity;
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// aqui estamos usando as variaveis final que foram criadas acima
						formItemClick(fFormField, nActivity);
					}
				});
			}	
		} 		
	}
	
	/**
	 * Inflates the row for one field and records its widgets on the FormField, so validate and the
	 * selection callbacks can later read or restyle them. Three layouts are used: form_row3 for
	 * telephone, form_row2 for picker, choice, choiceValues and date, and form_row1 for every
	 * other type.
	 */
	public View getView(FormField formField, Context context){
		View v;
		EditText editField = null;

		String fieldType = formField.getFieldType();

		ImageView acessoryCheckmark = null;
		ImageView acessoryDisclosure = null;
		TextView alertField = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.v("Form", "Passou -"+formField.getFieldLabel());
		// Telephone rows have two inputs. The first is limited to 2 characters and the second to
		// 10 numeric characters, and focus moves from the first to the second.
		if(fieldType.equals("telephone")){
			v = inflater.inflate(R.layout.form_row3, null, false);
			editField = (EditText) v.findViewById(R.id.editField);
			formField.setFieldEditView(editField);
			EditText editField2 = (EditText) v.findViewById(R.id.editField2);
			formField.setFieldEditView2(editField2);			
			editField2.setInputType(InputType.TYPE_CLASS_NUMBER);			
			editField.setNextFocusDownId(editField2.getId());
			//Defining MaxLength to first field
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(2);
			editField.setFilters(filterArray);
			//Defining MaxLength to second field
			InputFilter[] filterArray2 = new InputFilter.LengthFilter[1];
			filterArray2[0] = new InputFilter.LengthFilter(10);
			editField2.setFilters(filterArray2);
		} else if( !(fieldType.equals("picker") || fieldType.equals("choice") || fieldType.equals("choiceValues") || fieldType.equals("date")) ){
			v = inflater.inflate(R.layout.form_row1, null, false);
			editField = (EditText) v.findViewById(R.id.editField);
			
			final FormField formFieldInvoke = formField;	      
			// When the keyboard action fires, the parent activity is searched through reflection
			// for a method formDidEndEditingField(FormField) declared directly on its class.
			// getDeclaredMethod does not see inherited methods, and every lookup or call failure
			// is ignored, so a parent without the method gets no notice.
			editField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// array com as classes dos parâmetros do método procurado.
					// Neste nosso caso, temos um parâmetro FormField.
					Class<?>[] parameterTypes = new Class[1];
					parameterTypes[0] = FormField.class;

					try {
						// procura o método formDidEndEditingField na classe da activity pai.
						Method method = parentActivity.getClass().getDeclaredMethod("formDidEndEditingField", parameterTypes);

						// chama o método encontrado, passando o campo editado.
						method.invoke(parentActivity, formFieldInvoke);
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					// Returning false lets the editor's default action handling continue.
					return false;
				}
			});
			
			formField.setFieldEditView(editField);

			// A max size of 0, the default when no fieldMaxSize tag is read, adds no length
			// filter.
			if(formField.getFieldMaxSize() > 0){
				//Defining MaxLength to first field
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(formField.getFieldMaxSize());
				editField.setFilters(filterArray);
			}


		} else {
			// The checkmark is kept on the FormField so selectChoice can toggle it without
			// redrawing the row.
			v = inflater.inflate(R.layout.form_row2, null, false);
			acessoryCheckmark = (ImageView) v.findViewById(R.id.acessoryCheckmark);
			acessoryDisclosure = (ImageView) v.findViewById(R.id.acessoryDisclosure);
			alertField = (TextView) v.findViewById(R.id.alertField);
			formField.setAcessoryCheckMark(acessoryCheckmark);
		}

		TextView labelField = (TextView) v.findViewById(R.id.labelField);
		labelField.setText(formField.getFieldLabel());
		formField.setFieldTextView(labelField);
		// Password takes precedence over fieldKeyboard. A keyboard value other than the three
		// listed keeps the input type already set. For telephone rows these settings act on the
		// first input only.
		if( fieldType.equals("telephone") || fieldType.equals("text") || fieldType.equals("password") ){
			if(formField.getFieldType().equals("password")){
				editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if(formField.getFieldKeyboard() != null){
				if(formField.getFieldKeyboard().equals("email")){
					editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if(formField.getFieldKeyboard().equals("number")){
					editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
				} else if(formField.getFieldKeyboard().equals("numberOnly")){
					editField.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			} else if(editField != null){		
				editField.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else if (fieldType.equals("choice") || fieldType.equals("picker") || fieldType.equals("date")) {
			acessoryDisclosure.setVisibility(View.VISIBLE);
		} else if (fieldType.equals("choiceValues")) {
			acessoryDisclosure.setVisibility(View.GONE);
			
			// choiceValues rows act as a single-select list. The checkmark follows fieldSelected,
			// and the fieldAlert text goes into the alert view.
			if(formField.getFieldSelected()){
				acessoryCheckmark.setVisibility(View.VISIBLE);
			} else {
				acessoryCheckmark.setVisibility(View.GONE);
			}
			alertField.setText(formField.getFieldAlert());
		} 
		return v;
	}

	/**
	 * Validates in two passes and returns true only if both pass. The first pass marks each empty
	 * required field: text and password fields with no input, and choice, date and picker fields
	 * whose choiceSelected is still empty. Other types are not checked in this pass. Filled
	 * required fields get their grey label back, and choice-like ones show the chosen value in
	 * parentheses. The second pass runs each field's fieldValidate rule and stops at the first
	 * failure, leaving its message in errorMsg.
	 */
	public Boolean validate(){
		String result = "OK";
		Integer xRequired = 0;
		for (FormField ff : fields) {
			if(ff.getIsRequired()){
				if(ff.getFieldType().equals("text") || ff.getFieldType().equals("password")){
					if((ff.getFieldEditView() == null) || (ff.getFieldEditView().getText().toString().equals("")) ){
						ff.setIsNotFilled(true);
						xRequired++;
						TextView lableField = ff.getFieldTextView();
						lableField.setText(ff.getFieldLabel()+" *");
						lableField.setTextColor(Color.RED);
					} else {
						ff.setIsNotFilled(false);
						TextView labelField = ff.getFieldTextView();
						labelField.setText(ff.getFieldLabel());
						labelField.setTextColor(Color.rgb(85, 85, 85));
					}
				} else if(ff.getFieldType().equals("choice") || ff.getFieldType().equals("date") || ff.getFieldType().equals("picker")){
					if (ff.getChoiceSelected().equals("")){
						ff.setIsNotFilled(true);
						xRequired++;
						TextView lableField = ff.getFieldTextView();
						lableField.setText(ff.getFieldLabel()+" *");
						lableField.setTextColor(Color.RED);
					} else {
						ff.setIsNotFilled(false);
						TextView lableField = ff.getFieldTextView();
						lableField.setText(ff.getFieldLabel()+" ("+ff.getChoiceSelected()+")");
						lableField.setTextColor(Color.rgb(85, 85, 85));
					}
				}
			}
		}
		// For example, two empty required fields make xRequired 2, so the generic message is
		// stored and false is returned before any format check runs.
		if(xRequired > 0){
			setErrorMsg("Favor preencher os campos marcados em vermelho");
			return false;
		} else {
			// A field with no matching fieldValidate leaves result unchanged. result is still OK
			// at that point, because any failure has already returned.
			for (FormField ff : fields) {
				if(ff.getFieldValidate().equals("checkEmail")){
					result = checkEmail(ff.getFieldEditView().getText().toString());
				} else if(ff.getFieldValidate().equals("checkCPF")){
					result = checkCPF(ff.getFieldEditView().getText().toString());					
				} else if(ff.getFieldValidate().equals("comparePassword")){
					result = comparePassword();
				}
				if(!result.equals("OK")){
					TextView labelField = ff.getFieldTextView();
					labelField.setText(ff.getFieldLabel()+" *");
					labelField.setTextColor(Color.RED);					
					setErrorMsg(result);
					return false;
				}
			}
		}
		return true;
	}

	public String checkEmail(String emailAddress){
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(emailAddress);
		if(matcher.matches()) return "OK";
		return "Endereço de e-mail inválido";
	}

	/**
	 * Checks the two trailing check digits of an 11-character CPF string and returns OK or an
	 * error message. Strings of one repeated digit are rejected first. A string shorter than 11
	 * characters makes charAt throw, and the catch below returns the same error message.
	 */
	public String checkCPF(String cpfNum){
		char dig10 = '0', dig11 ='0';
		int sm, i, r, num, peso;
		if( (cpfNum.equals("00000000000")) || 
				(cpfNum.equals("11111111111")) || 
				(cpfNum.equals("22222222222")) || 
				(cpfNum.equals("33333333333")) || 
				(cpfNum.equals("44444444444")) || 
				(cpfNum.equals("55555555555")) || 
				(cpfNum.equals("66666666666")) || 
				(cpfNum.equals("77777777777")) || 
				(cpfNum.equals("88888888888")) || 
				(cpfNum.equals("99999999999"))    ) return "CPF inválido";

		try {
			sm = 0;
			peso = 10;
			for (i=0; i<9; i++) {               
				// converte o i-esimo caractere do CPF em um numero:
				// por exemplo, transforma o caractere '0' no inteiro 0         
				// (48 eh a posicao de '0' na tabela ASCII)         
				num = cpfNum.charAt(i) - 48; 
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			// Each check digit is 11 minus the weighted sum mod 11, and a result of 10 or 11
			// becomes 0. For 11144477735, the first nine digits weighted 10 down to 2 sum to 162.
			// 162 mod 11 is 8, so the tenth digit must be 3.
			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11))
				dig10 = '0';
			else dig10 = (char)(r + 48); // converte no respectivo caractere numerico

			// Calculo do 2o. Digito Verificador
			sm = 0;
			peso = 11;
			for(i=0; i<10; i++) {
				num = cpfNum.charAt(i) - 48;
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			// The second pass weights ten digits from 11 down to 2. For the same example the sum
			// is 204, and 204 mod 11 is 6, so the eleventh digit must be 5 and the number passes.
			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11))
				dig11 = '0';
			else dig11 = (char)(r + 48);

			if ((dig10 == cpfNum.charAt(9)) && (dig11 == cpfNum.charAt(10)))
				return "OK";
			else
				return "CPF inválido";
		} catch (Exception e) {
			return "CPF inválido";
		}
	}

	/**
	 * The first field whose fieldValidate is comparePassword supplies the reference text. Each
	 * later such field overwrites the compared value, so with three such fields only the first and
	 * the last are compared. With only one such field, password2 stays null, equals returns false,
	 * and the mismatch message is returned.
	 */
	public String comparePassword(){
		String password1 = null, password2 = null;
		for (FormField ff : fields) {
			if(ff.getFieldValidate().equals("comparePassword")){
				if(password1 == null){
					password1 = ff.getFieldEditView().getText().toString();
				} else {
					password2 = ff.getFieldEditView().getText().toString();
				}
			}
		}
		if(password1.equals(password2)) return "OK";
		else return "Senhas não conferem!";
	}

	/**
	 * Inserts into the model only, which moves every later field's index up by one. No row appears
	 * until rebuild runs.
	 */
	public void insertField(Integer position, FormField ff){
		fields.add(position, ff);
	}

	/**
	 * Each launch carries the field's index as position, and each type uses its own request code:
	 * 1 for choice, 2 for picker and 4 for date. choiceValues rows are toggled in place without
	 * starting an activity.
	 */
	private void formItemClick(FormField formField, Activity activity){
		Intent intent;
		if (formField.getFieldType().equals("choice")) {
			intent = new Intent(activity, FormChoiceActivity.class);
			intent.putExtra("title", formField.getFieldLabel());
			intent.putStringArrayListExtra("values", formField.getChoiceValues());
			intent.putExtra("selectedValue", formField.getChoiceSelectedIndex());
			intent.putExtra("position", fields.indexOf(formField));
			activity.startActivityForResult(intent, 1); 
		} else if(formField.getFieldType().equals("choiceValues")){
			selectChoice(fields.indexOf(formField));
		} else if(formField.getFieldType().equals("date")){
			intent = new Intent(activity, PickerDateActivity.class);
			intent.putExtra("position", fields.indexOf(formField));
			activity.startActivityForResult(intent, 4);
		} else if(formField.getFieldType().equals("picker")){
			intent = new Intent(activity, PickerActivity.class);
			intent.putExtra("position", fields.indexOf(formField));
			// The picker gets months 01 to 12 and eleven years starting at the current year. For a
			// current year Y, the years run from Y through Y+10.
			String[] array1 = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
			intent.putExtra("array1", array1);	
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			String[] array2 = new String[11];
			for (int i = 0; i <= 10; i++) {
				array2[i] = String.valueOf(currentYear + i);
			}
			intent.putExtra("array2", array2);
			activity.startActivityForResult(intent, 2);
		}
	}

	/**
	 * Re-applies the label-with-value text. getView sets only the plain label, so this restores
	 * the chosen value after the view is recreated.
	 */
	public void formatChoiceSelected(Integer position){
		FormField formField = fields.get(position);
		TextView lableField = formField.getFieldTextView();
		lableField.setText(formField.getFieldLabel()+" ("+formField.getChoiceSelected()+")");
	}

	/**
	 * choiceIndex indexes the field's current choiceValues. Both the text and the index are
	 * stored, and the next choice launch passes the index as selectedValue. If the field has a
	 * dependentField, that field's choices are replaced by the list at the same index.
	 */
	public void choiceSelected(Integer position, Integer choiceIndex){
		String choiceSelected = fields.get(position).getChoiceValues().get(choiceIndex);
		fields.get(position).setChoiceSelected(choiceSelected);
		fields.get(position).setChoiceSelectedIndex(choiceIndex);
		FormField formField = fields.get(position);
		TextView lableField = formField.getFieldTextView();
		lableField.setText(formField.getFieldLabel()+" ("+formField.getChoiceSelected()+")");
		
		if(fields.get(position).getDependentField() != null){
			loadDependentValues(fields.get(position).getDependentField(), choiceIndex);
		}
	}

	/**
	 * Pickers return display text only, so no index is stored.
	 */
	public void pickerSelected(Integer position, String choiceSelected){
		fields.get(position).setChoiceSelected(choiceSelected);
		FormField formField = fields.get(position);
		TextView lableField = formField.getFieldTextView();
		lableField.setText(formField.getFieldLabel()+" ("+formField.getChoiceSelected()+")");
	}

	/**
	 * The dependent field's dependentValues holds one list per choice of the controlling field.
	 * initWithFile reads none from XML, so the list must be filled through addDependentValues or
	 * setDependentValues before a choice is made. For example, choosing index 2 loads
	 * dependentValues.get(2).
	 */
	public void loadDependentValues(Integer dependentFieldId, Integer choiceIndex){
		ArrayList<String> dependentValues = fields.get(dependentFieldId).getDependentValues().get(choiceIndex);
		// An earlier selection on the dependent field came from the old list, so it is cleared.
		fields.get(dependentFieldId).setChoiceValues(dependentValues);
		fields.get(dependentFieldId).setChoiceSelected("");
		fields.get(dependentFieldId).setChoiceSelectedIndex(null);
		fields.get(dependentFieldId).getFieldTextView().setText(fields.get(dependentFieldId).getFieldLabel());
	}

	/**
	 * The date string goes into choiceSelected, which validate checks for required date fields.
	 */
	public void dateSelected(Integer position, String selectedDate){
		FormField formField = fields.get(position);
		formField.setChoiceSelected(selectedDate);
		TextView lableField = formField.getFieldTextView();
		lableField.setText(formField.getFieldLabel()+" ("+selectedDate+")");
		
	}

	/**
	 * Treats every field as one single-select group: the field at indexChoice is selected and
	 * every other field is deselected. FormField does not override equals, so the match is by
	 * identity. Fields with no checkmark view are skipped by the null checks.
	 */
	public void selectChoice(Integer indexChoice){		
		FormField formField = fields.get(indexChoice);
		for (FormField ff : fields) {
			if(ff.equals(formField)){
				formField.setFieldSelected(true);
				if(formField.getAcessoryCheckMark() != null)formField.getAcessoryCheckMark().setVisibility(View.VISIBLE);
			} else {
				ff.setFieldSelected(false);
				if(ff.getAcessoryCheckMark() != null)ff.getAcessoryCheckMark().setVisibility(View.GONE);
			}
		}
		
	}

	public ArrayList<FormField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<FormField> fields) {
		this.fields = fields;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * Removes all rows and recreates them from fields, and getView re-registers each field's
	 * widgets. It needs initWithFile to have set parentActivity and formName first. Typed text,
	 * and the label suffixes added by selections, are not carried over to the new views.
	 */
	public void rebuild(){
		int id_ =parentActivity.getResources().getIdentifier(formName, "id", parentActivity.getPackageName());
		LinearLayout form = (LinearLayout)parentActivity.findViewById(id_);
		
		form.removeAllViews();
		
		for (FormField ff : fields) {
			View v = getView(ff,parentActivity.getApplicationContext());
			
			form.addView(v);
			String fieldType = ff.getFieldType();
			
			if (fieldType.equals("choice") || fieldType.equals("picker")  || fieldType.equals("date") || fieldType.equals("choiceValues")) {
				//aqui estamos criando variaveis final para poder usar no OnClickListener
				final FormField fFormField = ff;
				final Activity nActivity = parentActivity;
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// aqui estamos usando as variaveis final que foram criadas acima
						formItemClick(fFormField, nActivity);
					}
				});
			}	
		} 	
		
	}

}
