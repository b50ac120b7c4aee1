/*
 * Holds one unit ID string, set by the constructor and replaceable through the setter.
 */
package peltevel.conductorlite.Model;

public class Banner {

    String UnitID;

    public Banner(String unitID) {
        UnitID = unitID;
    }

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitID) {
        UnitID = unitID;
    }
}
