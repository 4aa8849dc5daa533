/*
 * Read access to one model's cached data: the model itself, its dimensions by code or id, and a
 * member by dimension code and member code.
 */
package kd.epm.eb.common.cache;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 模型缓存：模型、维度及维度成员
 */
public interface IModelCacheHelper {

    Model getModelobj();

    Dimension getDimension(String number);

    Dimension getDimension(Long id);

    Member getMember(String dimNumber, String number);
}
