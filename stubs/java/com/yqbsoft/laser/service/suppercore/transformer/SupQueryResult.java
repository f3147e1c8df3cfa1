/* Stand-in for the laser framework's SupQueryResult (the maker's, not served): a page of records as the bus answers it. */
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.List;

public class SupQueryResult<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
