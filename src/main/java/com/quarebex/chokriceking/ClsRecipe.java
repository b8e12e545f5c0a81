/*
 * A plain bean for one recipe. Text fields start as empty strings, so a getter returns null only
 * after a setter was given null. Bias and rating start at ChokRiceKing's defaults. Only setBias
 * converts its input. Every other setter stores the value exactly as given, so any parsing or
 * range checks belong to the callers.
 */
package com.quarebex.chokriceking;

/**
 * One recipe, as the feed parser, the database cursor and the list adapter fill and read it.
 * Text fields hold the stored text; rating and bias are numbers.
 */
public class ClsRecipe {
	/**
	 * The ID is kept as text; the feed test reads it back as "3", while the database calls take
	 * the same recipe by a numeric id.
	 */
	private String ID = "";
	private String name = "";
	private String category = "";
	private String methodType = "";
	private String cuisine = "";
	private String ingredientType = "";
	private String difficulty = "";
	private String time = "";
	private String flavor = "";
	private String ingredient = "";
	private String marinade = "";
	private String seasoning = "";
	private String method = "";
	private String tips = "";
	private String source = "";
	private String linkSrc = "";
	private String linkPhoto = "";
	/**
	 * The start and end month are stored as given; the database test supplies "1" and "12" for
	 * them.
	 */
	private String startMth = "";
	private String endMth = "";
	/**
	 * Starts at DEFAULT_BIAS, the same value setBias falls back to, so an unset bias and one given
	 * unparsable text read back alike.
	 */
	private float bias = ChokRiceKing.DEFAULT_BIAS;
	private String flagFavorite = "";
	/**
	 * Starts at DEFAULT_RATING; setRating stores any int, so the star wheel's rating filter sees
	 * whatever the caller wrote.
	 */
	private int rating = ChokRiceKing.DEFAULT_RATING;
	private String remarks = "";
	// "true" or "false" once the row's check box is set; the adapter compares these literals
	private String isCBChange = "";

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public String getCuisine() {
		return cuisine;
	}

	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}

	public String getIngredientType() {
		return ingredientType;
	}

	public void setIngredientType(String ingredientType) {
		this.ingredientType = ingredientType;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getIngredient() {
		return ingredient;
	}

	public void setIngredient(String ingredient) {
		this.ingredient = ingredient;
	}

	public String getMarinade() {
		return marinade;
	}

	public void setMarinade(String marinade) {
		this.marinade = marinade;
	}

	public String getSeasoning() {
		return seasoning;
	}

	public void setSeasoning(String seasoning) {
		this.seasoning = seasoning;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLinkSrc() {
		return linkSrc;
	}

	public void setLinkSrc(String linkSrc) {
		this.linkSrc = linkSrc;
	}

	public String getLinkPhoto() {
		return linkPhoto;
	}

	public void setLinkPhoto(String linkPhoto) {
		this.linkPhoto = linkPhoto;
	}

	public String getStartMth() {
		return startMth;
	}

	public void setStartMth(String startMth) {
		this.startMth = startMth;
	}

	public String getEndMth() {
		return endMth;
	}

	public void setEndMth(String endMth) {
		this.endMth = endMth;
	}

	public float getBias() {
		return bias;
	}

	/**
	 * Takes the feed's text; text that is not a number gives DEFAULT_BIAS.
	 */
	public void setBias(String bias) {
		// Parsing goes through ModCommon.strToFloat with the default as fallback. For example,
		// "1.2" gives 1.2f and "abc" gives DEFAULT_BIAS, so the import turns a bad bias in the
		// feed into the default instead of failing. The import test checks this on rows 3 and 6.
		this.bias = ModCommon.strToFloat(bias, ChokRiceKing.DEFAULT_BIAS);
	}

	public void setFlagFavorite(String flagFavorite) {
		this.flagFavorite = flagFavorite;
	}

	public int getRating() {
		return rating;
	}

	/**
	 * No clamping here; the database join fills this from the stored comment, for example 5 after
	 * updateRecipeCommentByRowID(3, null, 5, null).
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIsCBChange() {
		return isCBChange;
	}

	/**
	 * The adapter compares against the literals "true" and "false", so any other text, including
	 * the initial empty string, counts as neither.
	 */
	public void setIsCBChange(String isCBChange) {
		this.isCBChange = isCBChange;
	}
}
