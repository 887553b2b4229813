/*
 * Holds one form field's definition as read from XML, together with the widgets its row is drawn
 * with. Form fills the definition while parsing, and getView attaches the label, input and
 * checkmark views, replacing the references it sets on each call. validate and the selection
 * callbacks then read both the definition and the views.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FormField {
	
	private String fieldName;
	private String fieldLabel;
	private String fieldAlert;
	/**
	 * Type name that picks the row layout and behavior in Form: telephone, text, password, choice,
	 * picker, date or choiceValues. Any other value is drawn as a plain text row.
	 */
	private String fieldType;
	/**
	 * 0, the default, means no length filter on the input.
	 */
	private int fieldMaxSize;
	private String fieldKeyboard;
	/**
	 * Boxed flags start false, so Form can test them before any setter runs.
	 */
	private Boolean isRequired = false;
	/**
	 * Empty by default, so validate's equals checks work for fields that have no fieldValidate
	 * tag.
	 */
	private String fieldValidate = "";
	/**
	 * Read only for choiceValues rows; it marks the single field whose checkmark is shown, and
	 * selectChoice clears it on all others.
	 */
	private Boolean fieldSelected = false;
	private ArrayList<String> choiceValues = new ArrayList<String>();
	private ArrayList<String> choiceKeys = new ArrayList<String>();
	/**
	 * An empty string means nothing has been chosen. validate treats a required choice, picker or
	 * date field in this state as missing.
	 */
	private String choiceSelected = "";
	/**
	 * Null until a choice is made, and reset to null when dependent values reload.
	 */
	private Integer choiceSelectedIndex;
	/**
	 * Index into Form's fields list of the field whose choices follow this field's selection. Null
	 * means there is none.
	 */
	private Integer dependentField;
	/**
	 * One choice list for each index of the controlling field's choices, read by
	 * Form.loadDependentValues.
	 */
	private ArrayList<ArrayList<String>> dependentValues = new ArrayList<ArrayList<String>>();
	/**
	 * Set by validate; true while a required field is empty.
	 */
	private Boolean isNotFilled = false;
	private EditText fieldEdit;
	private EditText fieldEditView;
	private EditText fieldEdit2;
	/**
	 * Second input of a telephone row; getView does not set it for other types.
	 */
	private EditText fieldEditView2;
	/**
	 * Label view that validate recolors and the selection callbacks rewrite.
	 */
	private TextView fieldTextView;
	/**
	 * Null unless the row used the choice-like layout, which is why selectChoice checks it before
	 * use.
	 */
	private ImageView acessoryCheckMark;
	
	public ImageView getAcessoryCheckMark() {
		return acessoryCheckMark;
	}
	public void setAcessoryCheckMark(ImageView acessoryCheckMark) {
		this.acessoryCheckMark = acessoryCheckMark;
	}
	public TextView getFieldTextView() {
		return fieldTextView;
	}
	public void setFieldTextView(TextView lableField) {
		this.fieldTextView = lableField;
	}	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldLabel() {
		return fieldLabel;
	}
	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}
	public String getFieldAlert() {
		return fieldAlert;
	}
	public void setFieldAlert(String fieldAlert) {
		this.fieldAlert = fieldAlert;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public String getFieldKeyboard() {
		return fieldKeyboard;
	}
	public void setFieldKeyboard(String fieldKeyboard) {
		this.fieldKeyboard = fieldKeyboard;
	}
	public Boolean getIsRequired() {
		return isRequired;
	}
	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}
	public String getFieldValidate() {
		return fieldValidate;
	}
	public void setFieldValidate(String fieldValidate) {
		this.fieldValidate = fieldValidate;
	}
	public Boolean getFieldSelected() {
		return fieldSelected;
	}
	public void setFieldSelected(Boolean fieldSelected) {
		this.fieldSelected = fieldSelected;
	}
	public ArrayList<String> getChoiceValues() {
		return choiceValues;
	}
	public void setChoiceValues(ArrayList<String> choiceValues) {
		this.choiceValues = choiceValues;
	}
	public void addChoiceValues(String choiceValue){
		this.choiceValues.add(choiceValue);
	}
	public ArrayList<String> getChoiceKeys() {
		return choiceKeys;
	}
	public void setChoiceKeys(ArrayList<String> choiceKeys) {
		this.choiceKeys = choiceKeys;
	}
	public void addChoiceKeys(String choiceKey){
		this.choiceKeys.add(choiceKey);
	}
	public String getChoiceSelected() {
		return choiceSelected;
	}
	public void setChoiceSelected(String choiceSelected) {
		this.choiceSelected = choiceSelected;
	}
	public Integer getChoiceSelectedIndex() {
		return choiceSelectedIndex;
	}
	public void setChoiceSelectedIndex(Integer choiceSelectedIndex) {
		this.choiceSelectedIndex = choiceSelectedIndex;
	}
	public Integer getDependentField() {
		return dependentField;
	}
	public void setDependentField(Integer dependentField) {
		this.dependentField = dependentField;
	}
	public ArrayList<ArrayList<String>> getDependentValues() {
		return dependentValues;
	}
	public void setDependentValues(ArrayList<ArrayList<String>> dependentValues) {
		this.dependentValues = dependentValues;
	}	
	public void addDependentValues(ArrayList<String> dependentValue) {
		this.dependentValues.add(dependentValue);
	}
	public Boolean getIsNotFilled() {
		return isNotFilled;
	}
	public void setIsNotFilled(Boolean isNotFilled) {
		this.isNotFilled = isNotFilled;
	}
	public EditText getFieldEditView() {
		return fieldEditView;
	}
	public void setFieldEditView(EditText fieldEditView) {
		this.fieldEditView = fieldEditView;
	}
	public EditText getFieldEditView2() {
		return fieldEditView2;
	}
	public void setFieldEditView2(EditText fieldEditView2) {
		this.fieldEditView2 = fieldEditView2;
	}
	public int getFieldMaxSize() {
		return fieldMaxSize;
	}
	public void setFieldMaxSize(int fieldMaxSize) {
		this.fieldMaxSize = fieldMaxSize;
	}
	
}
