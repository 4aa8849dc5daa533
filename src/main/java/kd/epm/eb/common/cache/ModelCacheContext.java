/*
 * Keeps one cache per model id in a static concurrent map, built in full on the first request. A
 * build loads the model row, every dimension of the model and each dimension's members, ordered by
 * level then dseq. Lookups then work only from memory through two maps over the same Dimension
 * objects. remove drops a model's entry, so the next getOrCreate rebuilds it from the database.
 */
package kd.epm.eb.common.cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.QFBuilder;

public class ModelCacheContext implements IModelCacheHelper {

    /**
     * Shared by all threads; computeIfAbsent builds a model's context once per map entry, even
     * when calls overlap.
     */
    private static final Map<Long, ModelCacheContext> CACHE = new ConcurrentHashMap<>();

    private final Model modelobj;

    /**
     * Both maps hold the same Dimension objects, keyed once by code and once by id; they are
     * filled only in the constructor.
     */
    private final Map<String, Dimension> dimsByNumber = new HashMap<>();

    private final Map<Long, Dimension> dimsById = new HashMap<>();

    // 一次读出模型、维度及各维度成员
    private ModelCacheContext(Long modelId) {
        modelobj = Model.of(BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model"));
        for (DynamicObject dim : BusinessDataServiceHelper.load("epm_dimension", "id,number,membermodel",
                new QFBuilder("model", "=", modelId).toArray())) {
            String number = dim.getString("number");
            // Members come from the entity named in the dimension's membermodel, ordered by level
            // then dseq, so parents come before children and siblings keep their order.
            DynamicObject[] rows = BusinessDataServiceHelper.load(dim.getString("membermodel"),
                    "id,number,parent,level,dseq,longnumber,isleaf,membersource",
                    new QFBuilder("dimension", "=", dim.getLong("id")).toArray(), "level,dseq");
            Dimension dimension = new Dimension(dim.getLong("id"), number,
                    Member.of(Arrays.asList(rows), SysDimensionEnum.Account.getNumber().equals(number)));
            dimsByNumber.put(number, dimension);
            dimsById.put(dimension.getId(), dimension);
        }
    }

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return CACHE.computeIfAbsent(modelId, ModelCacheContext::new);
    }

    public static void remove(Long modelId) {
        CACHE.remove(modelId);
    }

    @Override
    public Model getModelobj() {
        return modelobj;
    }

    @Override
    public Dimension getDimension(String number) {
        return dimsByNumber.get(number);
    }

    @Override
    public Dimension getDimension(Long id) {
        return dimsById.get(id);
    }

    @Override
    public Member getMember(String dimNumber, String number) {
        Dimension dimension = getDimension(dimNumber);
        // An unknown dimension code yields null rather than failing.
        return dimension == null ? null : dimension.getMember(number);
    }
}
