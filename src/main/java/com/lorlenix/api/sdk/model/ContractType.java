package com.lorlenix.api.sdk.model;

/**
 * This enumeration holds a list of Contract Types relevant within legal analysis, each together with the names it is
 * known under.
 *
 */
public enum ContractType {
	NDA("NDA", "GHV", "Vertraulichkeitsvereinbarung", "Vertraulichkeitserklärung", "Non Disclosure Agreement",
			"Geheimhaltungsvereinbarung", "Geheimhaltungserklärung"),
	TaC("AGB", "Allgemeine Geschäftsbedingungen", "Allgemeine Zahlungsbedingungen", "T&C", "Terms and Conditions", "TaC", "T+C"),
	FA("FA", "Framework Agreement", "Rahmenvertrag"),
	LOI("LOI", "Letter of Intent", "Vereinbarung über eine Zusammenarbeit"),
	Dienstvertag("Arbeitsvertrag", "Dienstvertrag", "Anstellungsvertrag"),
	Kaufvertrag("Vertrag über den Kauf einer Sache", "Kaufvertrag"),
	Datenfernuebertragung("Datenfernübertragung", "DFÜ", "It Anbindungsvertrag", "Rechnungsstellungsvertrag"),
	/**
	 * Constants without arguments get an empty names array from the varargs constructor.
	 */
	Werkvertrag,
	Liefervertrag,
	Abnahmeerklaerung,
	;

	private final String[] names;

	private ContractType(String... names) {
		this.names = names;
	}

	/**
	 * Returns the names a {@linkplain ContractType} enum constant is known under.
	 * 
	 * @return the known names
	 */
	public String[] getNames() {
		// Returns a copy, so callers cannot change the names shared by the enum constant.
		return names.clone();
	}
}
