package com.duapps.ad.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the own ad server's answer.
 */
public class AdModel {
    /**
     * Starts empty, not null, until something assigns another list.
     */
    public List<AdData> adList = new ArrayList<AdData>();
    public int total;
    public int pageSize;
    public int pageIndex;
}
