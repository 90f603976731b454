/*
 * Lists recognised contract kinds, each with regular expressions that match how such a contract
 * may be titled and the set of languages it is tagged for. The expressions are compiled once, when
 * the enum is initialised, and getPatterns hands them out as a defensive array copy, while
 * supportedIn tests the language set. Matching is case-sensitive except where a character class
 * such as [Vv] allows both cases, and umlauts are usually accepted as either ä or ae. The same
 * expression may appear under more than one constant, so one title can match several kinds.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.lorlenix.api.sdk.client.LAiLanguage;

import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import static com.lorlenix.api.sdk.client.LAiLanguage.english;
import static com.lorlenix.api.sdk.client.LAiLanguage.german;

public enum ContractType {

    /**
     * Most German entries share one shape: a stem, an optional hyphen, then Vertrag, Erklärung or
     * Vereinbarung with either initial case. Here both Abnahme-Vereinbarung and Abnahmeerklaerung
     * match.
     */
    ABNAHMEERKLÄRUNG(Set.of(german, english), "Abnahme(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Declaration\\sof\\sAcceptance"),
    /**
     * The third expression covers short forms with optional spaces and an optional plural s, such
     * as T&C, T + Cs and TaC.
     */
    AGB(Set.of(german, english), "Allgemeine\\sGesch(ä|(ae))ftsbedingungen", "AGB(s)?", "T(\\s)?(&|a|\\+)(\\s)?C(s)?", "Terms\\s((and)|(\\+)|(&))\\s[Cc]onditions"),
    ARBEITSVERTRAG(Set.of(german, english), "Arbeits(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Employ((ment)|(ee))\\s[Cc]ontract"),
    BANKVERTRAG(Set.of(german, english), "Bank(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Bank(ing)?\\s?(([Cc]ontract)|([Aa]greement))"),
    BUERGSCHAFTSVERTRAG(Set.of(german, english), "B(ü|(ue))rgschafts(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "((Guarantee)|(Surety))[-\\s][Aa]greement"),
    DARLEHENSVERTRAG(Set.of(german, english), "Darlehens(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Loan[-\\s][Aa]greement"),
    /**
     * The single-language constructor wraps the one language in a set, so this kind reports
     * support for German only.
     */
    DIENSTLEISTUNGSVERTRAG(german, "Dienstleistungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * The Arbeits expression repeats the one under ARBEITSVERTRAG, so a title like Arbeitsvertrag
     * matches both constants.
     */
    DIENSTVERTRAG(Set.of(german, english), "Dienst(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Anstellungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Arbeits(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Service[-\\s][Cc]ontract"),
    GESCHAEFTSBESORGUNGSVERTRAG(german, "Gesch(ä|(ae))ftsbesorgungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    GESELLSCHAFTSVERTRAG(german, "Gesellschafts(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    GESELLSCHAFTERVERTRAG(german, "Gesellschafter(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    INSPEKTIONSVERTRAG(german, "Inspektions(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    INSTANTHALTUNGSVERTRAG(german, "Instandhaltungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * The third expression matches phrases rather than compounds, for example Vertrag über den
     * Kauf, Vereinbarung zum Erwerb or Erklaerung ueber den Kauf.
     */
    KAUFVERTRAG(german, "Kauf(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Erwerbs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "((Vertrag)|(Vereinbarung)|(Erkl(ä|(ae))rung))\\s(((ü|(ue))ber\\sden)|(zum))\\s((Kauf)|(Erwerb))"),
    LEASINGVERTRAG(german, "Leasing(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    LIEFERVERTRAG(german, "Liefer(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    LIEFERANTENVERTRAG(german, "Lieferanten(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * This kind is tagged German only, so supportedIn(english) is false even though English
     * wording such as Letter of Intent is among its expressions.
     */
    LOI(german, "Letter\\s[Oo]f\\s[Ii]ntent", "LOI", "Vereinbarung\\s(ü|(ue))ber\\seine\\sZusammenarbeit", "Absichts(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    NDA(Set.of(german, english), "Vertraulichkeits(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Verschwiegenheits(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Geheimhaltungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "GHV", "NDA", "Confidential\\s[Dd]isclosure\\s[Aa]greement", "Non[-\\s][Dd]isclosure[-\\s]Agreement"),
    MIETVERTRAG(german, "Miet(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Einheits(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    LEIHVERTRAG(german, "Leih(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    LIZENZVERTRAG(german, "Lizenz(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * Land and Pacht may be joined directly, by a hyphen or by whitespace, as in Landpachtvertrag
     * or Land-Pachtvertrag.
     */
    PACHTVERTRAG(german, "Land[-\\s]?[Pp]acht(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Unternehmenspacht(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    RAHMENVERTRAG(Set.of(german, english), "Rahmen(s)?(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Framework[-\\s]Agreement", "General[-\\s]Agreement"),
    SACHDARLEHENSVERTRAG(Set.of(german, english), "Sachdarlehens(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    SCHENKUNGSVERTRAG(Set.of(german, english), "Schenkungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    SERVICEVERTRAG(german, "Service(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    TAUSCHVERTRAG(german, "Tausch(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    WARTUNGSVERTRAG(german, "Wartungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    WERKVERTRAG(german, "Werk(s)?(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * The plain Mobilfunkdienstleistung expression has no suffix, so that word alone is enough to
     * match.
     */
    MOBILFUNKVERTRAG(Set.of(german, english), "Mobilfunk(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Mobilfunkdienstleistung", "Mobilfunkdienstleistungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Handy(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "Mobile[-\\s]?[Pp]hone(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    NUTZUNGSVERTRAG(german, "Nutzungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    UEBERLASSUNGSVERTRAG(german, "Überlassungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    ITWARTUNGSVERTRAG(german, "IT[-\\s]Wartungs(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    INTERNETVERTRAG(german, "Internet(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))", "((DSL)|(ISDN))(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))"),
    /**
     * Matches both Telefonvertrag and Telekommunikations-Vereinbarung.
     */
    TELEFONVERTRAG(german, "Tele((fon)|(kommunikations))(-)?(([Vv]ertrag)|([Ee]rkl(ä|(ae))rung)|([Vv]ereinbarung))");


    private final Pattern[] patterns;
    private final Set<LAiLanguage> languages;


    ContractType(LAiLanguage language, String... patterns) throws NullPointerException {
        this.languages = Set.of(Objects.requireNonNull(language, "language parameter is null"));
        // An invalid expression would throw PatternSyntaxException during enum initialisation,
        // making the whole type fail to load rather than failing one lookup.
        this.patterns = ContractType.compileAll(Objects.requireNonNull(patterns, "patterns parameter is null"));
    }

    ContractType(Set<LAiLanguage> languages, String... patterns) throws NullPointerException {
        // Set.copyOf gives an unmodifiable copy and rejects null elements with
        // NullPointerException.
        this.languages = Set.copyOf(Objects.requireNonNull(languages, "languages parameter is null"));
        this.patterns = ContractType.compileAll(Objects.requireNonNull(patterns, "patterns parameter is null"));
    }


    /* STATIC METHODS */
    private static Pattern[] compileAll(String[] strPatterns) {
        Pattern[] patterns = new Pattern[strPatterns.length];
        for(int i = 0; i < strPatterns.length; i++) {
            patterns[i] = Pattern.compile(strPatterns[i]);
        }

        return patterns;
    }

    /* PUBLIC METHODS */
    public Pattern[] getPatterns() {
        // Cloning the array keeps callers from replacing entries in the shared compiled array; the
        // Pattern objects themselves are immutable.
        return this.patterns.clone();
    }

    public boolean supportedIn(LAiLanguage language) {
        // The language sets come from Set.of or Set.copyOf, whose contains throws
        // NullPointerException for a null argument instead of returning false.
        return this.languages.contains(language);
    }

}
