/*
 * Immutable amount of money with an optional currency, read from and written to JSON through its
 * fields only, because getter detection is switched off. The amount is required and the currency
 * may be absent. Equality compares the numeric value, so the scale of the amount does not matter.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Objects;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Price {

    @JsonProperty("currency")
    private final Currency currency;

    @JsonProperty("amount")
    private final BigDecimal amount;

    @JsonCreator
    public Price(
            @JsonProperty("currency") Currency currency,
            @JsonProperty("amount") BigDecimal amount) {
        this.currency = currency;
        // Rejects a null amount with an exception; a null currency is allowed and is reported by
        // hasCurrency.
        this.amount = Objects.requireNonNull(amount);
    }

    public boolean hasCurrency() {
        return currency != null;
    }

    public BigDecimal getValue() {
        return amount;
    }

    public String toString() {
        // With no currency only the amount is printed, e.g. "5.00".
        return amount + (currency == null ? "" : " " + currency.getSymbol());
    }

    // Hashes the integral part so amounts differing only in scale hash alike, matching equals.
    public int hashCode() {
        return Objects.hash(currency, amount.longValue());
    }

    public boolean equals(Object o) {
        if (o instanceof Price) {
            Price other = (Price) o;
            // compareTo ignores scale, so 2.5 and 2.50 count as equal, which BigDecimal.equals
            // would not allow.
            return Objects.equals(currency, other.currency)
                    && (amount.compareTo(other.amount) == 0);
        } else return false;
    }
}
