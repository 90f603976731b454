/*
 * Holds an amount of money as a required BigDecimal with an optional Currency. Jackson reads and
 * writes the two fields directly because getter and setter detection is switched off. The
 * annotated two-argument constructor is the one Jackson and Spring Data use to rebuild instances,
 * and every other constructor funnels into it. Currency values arriving as JSON go through the
 * nested deserializer, which accepts a constant name, symbol or display name in any letter case.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

@JsonAutoDetect(
        fieldVisibility = Visibility.ANY,
        getterVisibility = Visibility.NONE,
        setterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE
)
public class AmountOfMoney implements Comparable<AmountOfMoney> {

    @JsonProperty("currency")
    private final Currency currency;

    @JsonProperty("amount")
    private final BigDecimal amount;


    @JsonCreator
    @PersistenceConstructor
    public AmountOfMoney(@JsonProperty("currency") Currency currency, @JsonProperty("amount") BigDecimal amount) {
        this.currency = currency;
        // Only the amount is mandatory. A null currency is allowed and reported by hasCurrency,
        // while toString, hashCode and compareTo all dereference amount.
        this.amount = Objects.requireNonNull(amount);
    }

    public AmountOfMoney(double value, Currency currency) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
        // the long binary expansion that new BigDecimal(0.1) would give.
        this(currency, BigDecimal.valueOf(value));
    }

    public AmountOfMoney(long value, Currency currency) {
        this(currency, BigDecimal.valueOf(value));
    }

    public AmountOfMoney(Currency currency, double value) {
        this(currency, BigDecimal.valueOf(value));
    }

    public AmountOfMoney(Currency currency, long value) {
        this(currency, BigDecimal.valueOf(value));
    }


    public boolean hasCurrency() {
        return this.currency != null;
    }

    public BigDecimal getValue() {
        return this.amount;
    }

    @Override
    public String toString() {
        // toPlainString avoids exponent notation: an amount of 1E+3 in EUR prints as 1000 €, and
        // with no currency it prints just 1000.
        return this.amount.toPlainString() + (this.currency == null ? "" : " " + this.currency.getSymbol());
    }

    @Override
    public int hashCode() {
        // Hashing the truncated long value keeps hashCode consistent with equals, which ignores
        // scale: 5.0 and 5.00 both hash via 5, and 5.1 and 5.9 share a hash too.
        return Objects.hash(this.currency, this.amount.longValue());
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof AmountOfMoney) {
            AmountOfMoney other = (AmountOfMoney)object;
            // Using compareTo rather than BigDecimal.equals makes 2.0 and 2.00 equal. Currencies
            // must match, and two null currencies count as matching.
            return Objects.equals(this.currency, other.currency) && this.amount.compareTo(other.amount) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(AmountOfMoney other) {
        // Ordering uses the amount only, so 10 EUR and 10 USD compare as 0 even though equals
        // returns false for them.
        return this.amount.compareTo(other.getValue());
    }

    @JsonDeserialize(using = CurrencyDeserializer.class)
    public static enum Currency {

        EUR("Euro", "€"),
        USD("US-Dollar", "$"),
        GBP("Pound Sterling", "£");


        private final String name;
        private final String symbol;


        Currency(String name, String symbol) {
            this.name = name;
            this.symbol = symbol;
        }


        public String getName() {
            return this.name;
        }

        public String getSymbol() {
            return this.symbol;
        }

    }

    public static class CurrencyDeserializer extends StdDeserializer<Currency> {

        private static final long serialVersionUID = 4635864196525857301L;

        public CurrencyDeserializer() {
            super(Currency.class);
        }

        @Override
        public Currency deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
            // getValueAsString can yield null for non-text tokens; equalsIgnoreCase(null) is
            // false, so such input falls through to a null currency.
            String text = parser.getValueAsString();

            for(Currency c: Currency.values()) {
                if(c.name().equalsIgnoreCase(text)) return c;
                else if(c.getSymbol().equalsIgnoreCase(text)) return c;
                else if(c.getName().equalsIgnoreCase(text)) return c;
            }

            return null;
        }

    }

}
