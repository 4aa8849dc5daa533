/*
 * Finds the datasets of a model that include a given dimension and loads their id, code and name.
 * Both public queries scan every dataset of the model and test its dimension entries with a
 * predicate, one by dimension code and one by dimension id. getDatasets then turns the matching
 * rows into cached Dataset objects.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;

public class DatasetServiceHelper {

    /**
     * 模型下包含该维度的数据集
     */
    public static List<Dataset> getDatasets(DynamicObject model, String dimNumber) {
        // Matches entries by the code of their dimension, then loads only the matched datasets.
        List<Long> ids = queryDatasetIds(model.getLong("id"), entry -> dimNumber.equals(entry.getString("dimension.number")));
        return Dataset.of(loadDatasets(ids.toArray(new Long[0])));
    }

    public static List<Long> queryDatasetIds(Long modelId, Long dimId) {
        // Compares the entry's dimension id, read as a long, with the unboxed dimId.
        return queryDatasetIds(modelId, entry -> entry.getLong("dimension") == dimId);
    }

    // holdsDim：判断数据集的维度分录是否为该维度
    private static List<Long> queryDatasetIds(Long modelId, Predicate<DynamicObject> holdsDim) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject dataset : BusinessDataServiceHelper.load("eb_dataset", "id,dimensionentry.dimension",
                new QFBuilder("model", "=", modelId).toArray())) {
            for (DynamicObject entry : dataset.getDynamicObjectCollection("dimensionentry")) {
                if (holdsDim.test(entry)) {
                    ids.add(dataset.getLong("id"));
                    // Stops at the first matching entry, so a dataset is listed once even when the
                    // dimension occurs in two entries.
                    break;
                }
            }
        }
        return ids;
    }

    public static DynamicObjectCollection loadDatasets(Long[] ids) {
        // The collection holds the loaded rows in load order, with only id, number and name read.
        DynamicObjectCollection datasets = new DynamicObjectCollection();
        datasets.addAll(Arrays.asList(BusinessDataServiceHelper.load("eb_dataset", "id,number,name",
                new QFBuilder("id", "in", ids).toArray())));
        return datasets;
    }
}
