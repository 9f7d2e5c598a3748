package com.zenbedor.mod.user;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/**
 * A good on sale: VIP time or ad removal, with its price in fen and the points it gives.
 */
public class VipGood {

    public int gid;
    public String gname;
    public int price;
    public int score;

    /** The good a server list entry describes; null for no entry. */
    public static VipGood parseGood(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        VipGood g = new VipGood();
        // Missing or unreadable numbers become 0. A price of 600 fen is 6 yuan.
        g.gid = StringUtils.String2Int(map.get("gid"), 0);
        g.gname = StringUtils.getNotNullString(map.get("gname"));
        g.price = StringUtils.String2Int(map.get("price"), 0);
        g.score = StringUtils.String2Int(map.get("score"), 0);
        return g;
    }
}
