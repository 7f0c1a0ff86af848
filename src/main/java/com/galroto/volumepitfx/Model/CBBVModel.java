package com.galroto.volumepitfx.Model;

/**
 * A pair's current buyer, seller and total volumes and their delta, as the server sends them.
 */
public class CBBVModel {
    /**
     * Empty-string defaults mean a field the server omits reads as "" rather than null. Gson sets
     * the fields directly, so no setters are needed.
     */
    private String keyName = "";
    private String delta = "";
    private String dTotalValue = "";
    private String dSellerValue = "";
    private String dBuyerValue = "";

    public String getKeyName() {
        return keyName;
    }

    public String getDelta() {
        return delta;
    }

    public String getDTotalValue() {
        return dTotalValue;
    }

    public String getDSellerValue() {
        return dSellerValue;
    }

    public String getDBuyerValue() {
        return dBuyerValue;
    }
}
