/*
 * Holds a required decimal amount with an optional currency, mapped to and from JSON through its
 * fields and constructor. Equality and hashing treat amounts numerically, so differing scales
 * still match.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Objects;

/**
 * Jackson sees only the fields, so accessors such as hasCurrency and getValue never become extra
 * JSON properties.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Price {

    @JsonProperty("currency")
    private final Currency currency;
    @JsonProperty("amount")
    private final BigDecimal amount;

    @JsonCreator
    public Price(
            @JsonProperty("currency") Currency currency,
            @JsonProperty("amount") BigDecimal amount)
    {
        this.currency = currency;
        // A null amount fails at once with NullPointerException, while a null currency is allowed.
        this.amount = Objects.requireNonNull(amount);
    }

    public boolean hasCurrency() {
        return currency != null;
    }

    public BigDecimal getValue() {
        return amount;
    }

    @Override
    public String toString() {
        // Without a currency, only the amount prints, as in "9.99".
        return amount + (currency == null ? "" : " " + currency.getSymbol());
    }

    @Override
    public int hashCode() {
        // Uses the integral part so amounts equal by compareTo (e.g. 1.0 and 1.00) hash alike
        return Objects.hash(currency, amount.longValue());
    }

    @Override
    public boolean equals(Object object) {

        if(object instanceof Price) {
            Price other = (Price)object;
            // compareTo makes 1.0 and 1.00 equal, which BigDecimal.equals would not, since it also
            // compares scale.
            return Objects.equals(this.currency, other.currency)
                && this.amount.compareTo(other.amount) == 0;
        }

        return false;
    }
}
