/*
 * Plain holder for one cell tower reading, with toString concatenating the ids, operator, network
 * and radio types and signal strength.
 */
package cn.jiguang.commons.model;

public class CellInfoResult {

    public long cellId;
    public int lac;
    public int mcc;
    public int mnc;
    public int signalStrength;
    public String operator;
    public String operatorCode;
    public String networkType;
    public String radioType;

    @Override
    public String toString() {
        final StringBuilder SB = new StringBuilder("CellInfoResult{");
        // lac, mcc and mnc follow cellId with no separators, so cid 5, lac 12, mcc 460 and mnc 0
        // print as "cid=5124600".
        SB.append("cid=").append(cellId).append("");
        SB.append(lac).append("");
        SB.append(mcc).append("");
        SB.append(mnc).append("");
        SB.append(", operator='").append(operator).append("");
        SB.append(operatorCode).append('\'');
        SB.append(", networkType='").append(networkType).append('\'');
        SB.append(", radioType='").append(radioType).append("");
        SB.append(signalStrength).append('\'');
        SB.append('}');
        return SB.toString();
    }
}
