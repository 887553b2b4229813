/*
 * Holds one catalog category as a mutable bean. Each getter returns exactly what its setter
 * stored, with no checks or copying. The tests set the name and the department, section and
 * category ids on one of these, then start the product list screen from it.
 */
package br.com.lordeto.mcommerce_onofre.shopping;

public class Category {

	private String categoryId;
	private String categoryName;
	/**
	 * A yes/no flag, not a collection of children. It stays false until it is set.
	 */
	private boolean subCategories;
	private String grupoId;
	private String departmentId;
	private String sectionId;
	private String subcategoryId;
	/**
	 * A primitive int, so a color that was never set reads as 0.
	 */
	private int categoryColor;
	/**
	 * Starts at 0 explicitly, and the getter returns 0 until some caller sets another value.
	 */
	private int rootCategory = 0;

	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public boolean getSubCategories() {
		return subCategories;
	}
	public void setSubCategories(boolean subCategories) {
		this.subCategories = subCategories;
	}
	public String getGrupoId() {
		return grupoId;
	}
	public void setGrupoId(String grupoId) {
		this.grupoId = grupoId;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public void setSubcategoryId(String subcategoryId) {
		this.subcategoryId = subcategoryId;
	}
	public int getCategoryColor() {
		return categoryColor;
	}
	public void setCategoryColor(int categoryColor) {
		this.categoryColor = categoryColor;
	}
	public int getRootCategory() {
		return rootCategory;
	}
	public void setRootCategory(int rootCategory) {
		this.rootCategory = rootCategory;
	}
}
