package org.tordadex.hec.genutils;

//==============================================================================
// SimObj - simulation object
//      Supports generic objects e.g. Canal, Reach, etc.
//==============================================================================

public class SimObj {
    /**
     * Must hold the exact name of a Type constant, because isReservoirType parses it with valueOf.
     */
    public String type;
    public String name;
    public String description;
    public double e;                    // easting
    public double n;                    // northing
    
    // Object types
    public enum Type {
        AggDistributionCanal,
        AggDiversionSite,
        AggReach,
        Bifurcation,
        Canal,
        Confluence,
        ControlPoint,
        DataObj,
        DiversionObject,
        GroundWaterStorage,
        InlinePower,
        InlinePump,
        LevelPowerReservoir,
        PipeJunction,
        Pipeline,
        PumpedStorage,
        Reach,
        SlopePowerReservoir,
        SnapShotObj,
        StorageReservoir,
        StreamGage,
        Thermal,
        WaterUser
    }
       
    // allTypes - return array of the types
    public static Type[] allTypes() {
        return Type.values();
    }
    
    // Return true if the object type is a reservoir
    public boolean isReservoirType() {
        // valueOf throws IllegalArgumentException for a name not in Type, and NullPointerException
        // when type is null.
        Type sType = SimObj.Type.valueOf(type);
        // Exactly these four types count as reservoirs. A new reservoir kind added to Type must
        // also be listed here.
        if (sType == Type.LevelPowerReservoir ||
            sType == Type.PumpedStorage       ||
            sType == Type.SlopePowerReservoir ||
            sType == Type.StorageReservoir      ) {
            return true;
        } else {
            return false;
        }
    }
    
} // end of class SimObj
