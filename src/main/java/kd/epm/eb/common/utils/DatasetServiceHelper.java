package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;

public class DatasetServiceHelper {

    /**
     * 模型下包含该维度的数据集
     */
    public static List<Dataset> getDatasets(DynamicObject model, String dimNumber) {
        Long modelId = model.getLong("id");
        Long dimId = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber).getId();
        return Dataset.of(loadDatasets(queryDatasetIds(modelId, dimId).toArray(new Long[0])));
    }

    public static List<Long> queryDatasetIds(Long modelId, Long dimId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject dataset : BusinessDataServiceHelper.load("eb_dataset", "id,dimensionentry.dimension",
                new QFBuilder("model", "=", modelId).toArray())) {
            for (DynamicObject entry : dataset.getDynamicObjectCollection("dimensionentry")) {
                if (entry.getLong("dimension") == dimId) {
                    ids.add(dataset.getLong("id"));
                    break;
                }
            }
        }
        return ids;
    }

    public static DynamicObjectCollection loadDatasets(Long[] ids) {
        DynamicObjectCollection datasets = new DynamicObjectCollection();
        datasets.addAll(Arrays.asList(BusinessDataServiceHelper.load("eb_dataset", "id,number,name",
                new QFBuilder("id", "in", ids).toArray())));
        return datasets;
    }
}
