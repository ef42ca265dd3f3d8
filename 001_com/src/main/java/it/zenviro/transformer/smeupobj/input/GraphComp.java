package it.zenviro.transformer.smeupobj.input;

import java.util.Arrays;

/**
 * Graphic components of an input field, each carrying its attribute value in XML, its view id, and
 * whether decode is performed on it.
 */
public enum GraphComp {
	ACP("Acp", "autocomplete", true),
	AML("Aml", "multiComplete", true),
	ASD("Asd", "sortInput", false),
	BCD("Bcd", "barcode", false),
	BLB("Blb", "selectBooleanButton", false),
	BTM("Btm", "selectManyButton", false),
	BTN("Btn", "button", false),
	BTO("Bto", "selectOneButton", false),
	CAL("Cal", "calendar_date", false),
	CFG("Cfg", "configuration", false),
	CFM("Cfm", "selectManyConfig", false),
	CHI("Chi", "chips", true),
	CHK("Chk", "selectBooleanCheckbox", false),
	CHL("Chl", "selectManyCheckbox", false),
	CHM("Chm", "selectCheckboxMenu", false),
	CLP("Clp", "color", false),
	CMB("Cmb", "selectOneMenu", true),
	CML("Cml", "multiSelect", true),
	CND("Cnd", "countdown", false),
	DEC("Dec", "decDe", false),
	DRN("Drn", "dateRange", false),
	EDT("Edt", "editor", false),
	FRE("Fre", "fileReader", false),
	RUN("Run", "commandExecute", false),
	FUP("Fup", "fileUpload", false),
	GAU("Gau", "gau", false),
	GRA("Gra", "graph", false),
	ICO("Ico", null, false),
	IMG("Img", "graphicImage", false),
	INR("Inr", "inputNumber", false),
	ITX("Itx", "inputText", false),
	KEY("Key", "keyboard", false),
	KNB("Knb", "knob", false),
	LBL("Lbl", "useAsDec", false),
	LIK("Lik", "like", false),
	LST("Lst", "selectManyMenu", false),
	MDF("Mdf", "markDown", false),
	MEM("Mem", "inputTextarea", false),
	MIB("Mib", "multiImageButton", false),
	MLV("Mlv", "multiValues", false),
	OBJ("Obj", "objectField", false),
	OIB("Oib", "oneImageButton", false),
	ORN("Orn", "objectRange", true),
	POS("Pos", "geoPosition", false),
	PCK("Pck", "pickList", false),
	PGB("Pgb", "progressBar", false),
	PWD("Pwd", "password", false),
	RAD("Rad", "selectOneRadio", false),
	RNG("Rng", "range", false),
	RTG("Rtg", "rating", false),
	SIG("Sig", "signature", false),
	SLD("Sld", "slider", false),
	SPL("Spl", "spotlight", false),
	SPN("Spn", "spinner", false),
	SRC("Src", "commandLink_sch", false),
	SWT("Swt", "inputSwitch", false),
	TBL("Tbl", "table", false),
	TIM("Tim", "calendar_time", false),
	TPK("Tpk", "timePicker", false),
	TRE("Tre", "selectOneTree", false),
	TSC("Tsc", "triStateCheckbox", false),
	TED("Ted", "tedEditor", false);

	private final String xmlAttributeValue;
	private final String viewId;
	private final boolean decodeEnabled;

	/**
	 * Case-insensitive match on the XML value; an unknown or null name yields null.
	 */
	public static final GraphComp fromString(String graphComp) {
		return Arrays.stream(GraphComp.values()).filter(s -> s.getXmlAttributeValue().equalsIgnoreCase(graphComp)).findAny().orElse(null);
	}

	GraphComp(String xmlAttributeValue, String viewId, boolean decodeEnabled) {
		this.xmlAttributeValue = xmlAttributeValue;
		this.viewId = viewId;
		this.decodeEnabled = decodeEnabled;
	}

	/**
	 * Gets the value of {@code GraphComp} as expressed in XML documents
	 * @return the value in attribute {@code GraphComp} of XML documents
	 */
	public String getXmlAttributeValue() {
		return xmlAttributeValue;
	}

	/**
	 * Gets the {@code viewId} corresponding to this {@code GraphComp}, if the latter exists, otherwise null.
	 * @return the {@code viewId} if this {@code GraphComp} has a native corresponding {@code viewId}, otherwise null.
	 */
	public String getViewId() {
		return viewId;
	}

	/**
	 * Get if {@code decode} should be performed on this {@code GraphComp}.
	 * @return whether or not {@code decode} should be performed on this {@code GraphComp}.
	 */
	public boolean isDecodeEnabled() {
		return decodeEnabled;
	}
}
