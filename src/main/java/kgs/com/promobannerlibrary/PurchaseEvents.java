/*
 * Holds a single indicator string, set by the constructor.
 */
package kgs.com.promobannerlibrary;

public class PurchaseEvents {

    public String indicator="";
    public PurchaseEvents(String indicator)
    {
        this.indicator=indicator;
    }
}
