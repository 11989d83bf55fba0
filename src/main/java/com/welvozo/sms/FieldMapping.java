/*
 * Pairs a decoded field name with a type keyword and turns received text into an Integer, Long,
 * Float, Double or Boolean according to that keyword, or leaves it as the raw text for any other
 * keyword. SmsCodec.parse looks a mapping up by field code and stores the result of convertValue
 * under getName().
 */
package com.welvozo.sms;

public class FieldMapping {
    /**
     * Matched ignoring case and surrounding spaces; SmsCodes passes "", which matches no case.
     */
    private String type;
    public String name;


    public FieldMapping(String type, String name) {
        this.type = type;
        this.name = name;
    }


    /**
     * The numeric and bool cases set ret to null before parsing, so a value that fails to parse,
     * null included, yields null. For example, type "int" with "12a" gives null, and with "12"
     * gives Integer 12. "decimal" and "double" both give a Double. "bool" gives true only for
     * "true" in any case, and false for anything else.
     */
    public Object convertValue(String value) {
        Object ret = value;
        switch (type.toLowerCase().trim()) {
            case "int": {
                ret = null;
                try {
                    ret = Integer.parseInt(value);
                } catch (Exception ex) {
                    value = null;
                }
                break;
            }
            case "long": {
                ret = null;
                try {
                    ret = Long.parseLong(value);
                } catch (Exception ex) {
                    value = null;
                }
                break;
            }
            case "float": {
                ret = null;
                try {
                    ret = Float.parseFloat(value);
                } catch (Exception ex) {
                    value = null;
                }
                break;
            }
            case "decimal":
            case "double": {
                ret = null;
                try {
                    ret = Double.parseDouble(value);
                } catch (Exception ex) {
                    value = null;
                }
                break;
            }
            case "bool": {
                ret = null;
                try {
                    ret = Boolean.parseBoolean(value);
                } catch (Exception ex) {
                    value = null;
                }
                break;
            }
        }
        return ret;
    }

    public String getName() {
        return name;
    }
}
