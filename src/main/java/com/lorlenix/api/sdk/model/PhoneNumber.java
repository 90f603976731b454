/*
 * Holds a phone number as three strings (dialing prefix, country code and subscriber part) and
 * prints it in international or national form. The has-methods treat a bare "+" prefix or a "0" or
 * blank country code as absent. getCountryCallingCode maps a blank code to "0", and toString picks
 * the form from that value. Equality and hashing go through toString, and findProvider matches the
 * stored number against the mobile prefixes listed in Provider.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Represents a PhoneNumber.
 *
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class PhoneNumber {

    /**
     * International Direct Dialing
     */
    @JsonProperty("iDD")
    private final String iDD;

    /**
     * Country Calling Code
     */
    @JsonProperty("cCC")
    private final String cCC;

    @JsonProperty("number")
    private final String number;

    /**
     * Constructor for Json deserialization
     */
    @JsonCreator
    public PhoneNumber(@JsonProperty("iDD") String iDD,
                       @JsonProperty("cCC") String cCC,
                       @JsonProperty("number") String number) {
        // A null part throws NullPointerException with the named message; empty strings are
        // accepted, and the has-methods read them as absent.
        this.iDD = Objects.requireNonNull(iDD, "iDD parameter is null");
        this.cCC = Objects.requireNonNull(cCC, "cCC parameter is null");
        this.number = Objects.requireNonNull(number, "number parameter is null");
    }

    public boolean hasInternationalDirectDialingCode() {
        return iDD != null && !iDD.isBlank() && !iDD.equals("+");
    }

    public boolean hasIDD() {
        return hasInternationalDirectDialingCode();
    }

    public String getInternationalDirectDialingCode() {
        return iDD;
    }

    public String getIDD() {
        return getInternationalDirectDialingCode();
    }

    public boolean hasCountryCallingCode() {
        return cCC != null && !cCC.isBlank() && !cCC.equals("0");
    }

    public boolean hasCCC() {
        return hasCountryCallingCode();
    }

    public String getCountryCallingCode() {
        if (cCC != null && !cCC.isBlank()) {
            return cCC;
        } else {
            return "0";
        }
    }

    /**
     * @return the corporate name of the network provider -or- {@code null} if no known provider prefix matches.
     */
    public String findProvider() {
        // Providers are tried in declaration order and their prefixes in turn, and the first match
        // wins: number "1711234" starts with "171" and gives the first provider's name. The test
        // uses the number as stored, without the "0" that toString adds.
        for (Provider provider : Provider.values()) {
            for (String number : provider.numbers) {
                if (this.number.startsWith(number)) {
                    return provider.name;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // A country code of "0", or a blank one, prints the national form, with iDD ignored.
        // Otherwise iDD "+", cCC "49" and number "1711234" give "+49 1711234".
        if (getCountryCallingCode().equals("0")) {
            return "0" + number;
        } else {
            return iDD + cCC + " " + number;
        }
    }

    @Override
    public int hashCode() {
        // Hash and equality both use the printed form, so cCC "0" and cCC "" with the same number
        // are equal whatever their iDD, since both print "0" plus the number.
        return Objects.hash(toString());
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PhoneNumber) {
            return toString().equals(object.toString());
        } else {
            return false;
        }
    }

    private static enum Provider {

        DEUTSCHE_TELEKOM("Deutsche Telekom AG", "1511", "1512", "1514", "1515", "1516", "1517", "160", "170", "171", "175"),
        VODAFONE_GMBH("Vodafone GmbH", "1520", "1522", "1523", "1525", "162", "172", "173", "174"),
        E_PLUS_MOBILFUNK_GMBH("E-Plus Mobilfunk GmbH", "1570", "1573", "1575", "1577", "1578", "163", "177", "178"),
        TELEFONICA_UK_LTD("Telefónica UK Ltd. (O2)", "1590", "176", "179");

        private final String name;
        private final String[] numbers;

        Provider(String name, String... numbers) {
            this.name = name;
            // The prefix list is cloned, so the varargs array passed in cannot change it later.
            this.numbers = numbers.clone();
        }

    }

}
