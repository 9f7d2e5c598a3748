/*
 * Fixed set of carrier identities: the private constructor limits instances to the four constants,
 * and each one is an anonymous subclass that overrides toString with its name and carries an int
 * code.
 */
package com.nortavan.sdk.common.network;

public class CarrierType {

    public static final CarrierType UNKNOWN = new CarrierType(99) {
        @Override
        public String toString() {
            return "UNKNOWN";
        }
    };
    public static final CarrierType CMCC =  new CarrierType(1) {
        @Override
        public String toString() {
            return "CMCC";
        }
    };
    public static final CarrierType TELECOM = new CarrierType(2) {
        @Override
        public String toString() {
            return "TELECOM";
        }
    };
    public static final CarrierType UNICOM =  new CarrierType(3) {
        @Override
        public String toString() {
            return "UNICOM";
        }
    };

    /**
     * Holds 1, 2 or 3 for a known carrier and 99 for UNKNOWN; getCarrierCode returns this value.
     */
    private int code;

    private CarrierType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

}
