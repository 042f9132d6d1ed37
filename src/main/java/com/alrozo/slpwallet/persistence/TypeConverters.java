package com.alrozo.slpwallet.persistence;

import androidx.room.TypeConverter;

import com.alrozo.slpwallet.slp.SlpTokenId;

import java.math.BigDecimal;

/**
 * Column conversions of the wallet database: token ids and amounts are stored as text, amounts as
 * plain strings so that no digit is lost.
 */
public class TypeConverters {

    @TypeConverter
    public String tokenIdReadConverter(SlpTokenId tokenId) {
        return tokenId == null ? null : tokenId.getHex();
    }

    @TypeConverter
    public SlpTokenId tokenIdWriteConverter(String hex) {
        return hex == null ? null : new SlpTokenId(hex);
    }

    @TypeConverter
    public BigDecimal bigDecimalFromString(String value) {
        return value == null ? null : new BigDecimal(value);
    }

    @TypeConverter
    public String stringFromBigDecimal(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }
}
