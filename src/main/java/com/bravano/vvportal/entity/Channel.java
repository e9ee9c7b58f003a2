/*
 * Value object for one channel: display settings, a text field of series ids beside the resolved
 * seriesList, and cover strings, all set positionally by the constructor.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class Channel {
    public int id;
    public int type;
    public int pageLineCount;
    public String name;
    public int showType;
    public int order;
    public int showInClient;
    public String identifier;
    public String seriesIds;
    public int location;
    public ArrayList<Series> seriesList;
    public ArrayList<String> covers;
    /**
     * Four int split values, set independently of one another; the constructor applies no checks
     * or defaults.
     */
    public int topSplitPhone;
    public int topSplitPad;
    public int topSplitPadLand;
    public int insideSplit;
    public String secondName;

    /**
     * Seventeen positional arguments, many of them int, so a swapped pair compiles silently; the
     * two lists are stored as passed, not copied, and stay null if the caller passes null.
     */
    public Channel(int id, int type, int pageLineCount, String name, int showType, int order, int showInClient,
            String identifier, String seriesIds, int location, ArrayList<Series> seriesList, ArrayList<String> covers,
            int topSplitPhone, int topSplitPad, int topSplitPadLand, int insideSplit, String secondName) {
        this.id = id;
        this.type = type;
        this.pageLineCount = pageLineCount;
        this.name = name;
        this.showType = showType;
        this.order = order;
        this.showInClient = showInClient;
        this.identifier = identifier;
        this.seriesIds = seriesIds;
        this.location = location;
        this.seriesList = seriesList;
        this.covers = covers;
        this.topSplitPhone = topSplitPhone;
        this.topSplitPad = topSplitPad;
        this.topSplitPadLand = topSplitPadLand;
        this.insideSplit = insideSplit;
        this.secondName = secondName;
    }
}
