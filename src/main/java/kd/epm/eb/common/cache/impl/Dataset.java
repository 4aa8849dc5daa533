/*
 * Cached dataset reduced to id and code; of maps each loaded row, in collection order, to one
 * instance.
 */
package kd.epm.eb.common.cache.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class Dataset extends BaseCache {

    private Dataset(Long id, String number) {
        super(id, number);
    }

    public static List<Dataset> of(DynamicObjectCollection datasets) {
        return datasets.stream().map(ds -> new Dataset(ds.getLong("id"), ds.getString("number")))
                .collect(Collectors.toList());
    }
}
